package com.torverio.rf;

/**
 * Status icon and caption of a task, as RFTask.getExtendedStatus gives them.
 */
public class TaskStatus {
    private final int iconRes;
    private final String text;

    public TaskStatus(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
