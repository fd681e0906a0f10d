/*
 * The seven filter choices held in TasksViewModel's filter state.
 */
package com.torverio.ui.tasks

enum class TaskFilter {
    ALL,
    PROCESS,
    NEW,
    TODAY,
    OBSOLETE,
    DONE,
    DOER
}
