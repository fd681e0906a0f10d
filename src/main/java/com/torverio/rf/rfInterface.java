/*
 * Callback interfaces: one receives a NetResult after login, and the other receives a Boolean when
 * loading finishes.
 */
package com.torverio.rf;

import com.torverio.itm.NetResult;

public interface rfInterface {

    interface OnLoginListener {
        void onLogin(NetResult result);
    }
    interface OnLoadedListener {
        void onLoaded(Boolean result);
    }

}
