/*
 * Loads one task's details through the application repository and exposes progress, error text and
 * the result as LiveData. Nothing is filled until loadData runs: it turns progress on and clears
 * the error, and its callback stores the result, turns progress off, and sets an error message
 * when the result is null.
 */
package com.torverio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torverio.rf.RFTaskDetails

class TaskViewModel : ViewModel() {
    private val app = rcApplication.getInstance()

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean>
        get() = _progress
    private fun setProgress(value: Boolean) {
        _progress.value = value
    }

    private val _error = MutableLiveData<String>()
    val error: LiveData<String>
        get() = _error
    private fun setError(value: String) {
        _error.value = value
    }

    private val _taskDetails = MutableLiveData<RFTaskDetails>()
    val taskDetails: LiveData<RFTaskDetails>
        get() = _taskDetails
    private fun setTaskDetails(value: RFTaskDetails?) {
        _taskDetails.value = value
    }

    fun loadData(task: String) {
        setProgress(true)
        // The error is set to an empty string instead of keeping the old message, so observers
        // must read "" as meaning no error.
        setError("")
        app.repository.getTask(task) { resultTaskDetails ->
            setTaskDetails(resultTaskDetails)
            setProgress(false)
            // A null result is still stored first, so taskDetails observers also receive null when
            // loading fails.
            if (resultTaskDetails == null) setError("Ошибка при загрузке данных заявки")
        }
    }
}
