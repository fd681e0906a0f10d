/*
 * Callback type that reports whether an update check found an update.
 */
package com.torverio;

public interface rcInterface {

    interface OnUpdateCheckListener {
        void onUpdateChecked(Boolean haveUpdate);
    }
}
