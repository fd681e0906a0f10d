package com.torverio.ui.tasks;

/**
 * Status filters of TechnicTaskFragment's list.
 */
public enum EnumTypeTask {
    TYPE_TASK_ALL,
    TYPE_TASK_PROCESS,
    TYPE_TASK_NEW,
    TYPE_TASK_TODAY,
    TYPE_TASK_EXPIRED
}
