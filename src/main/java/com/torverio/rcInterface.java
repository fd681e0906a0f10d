package com.torverio;

public interface rcInterface {

    /**
     * The argument is a boxed Boolean, so it can be null.
     */
    interface OnUplateCheckListener {
        void onUpdateChecked(Boolean haveUpdate);
    }
}
