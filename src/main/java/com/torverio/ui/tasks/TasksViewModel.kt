/*
 * Holds the task screen's state as read-only StateFlows over private mutable ones. loadData checks
 * connectivity, then loads the last month of tasks in viewModelScope and publishes them. An empty
 * progress or error caption means that dialog is hidden.
 */
package com.torverio.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torverio.rcApplication
import com.torverio.rf.RFTask

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TasksViewModel : ViewModel() {

    /**
     * Lazy, so the application instance is first fetched when loadData needs it.
     */
    private val app: rcApplication by lazy { rcApplication.getInstance() }

    /**
     * Rises after each successful load, so observers see a change even when the new list equals
     * the old one.
     */
    private val _refresh = MutableStateFlow(0)
    val refresh = _refresh.asStateFlow()

    private val _ownTasks = MutableStateFlow(true)
    val ownTasks = _ownTasks.asStateFlow()
    fun setOwnTasks(value: Boolean) {
_ownTasks.value = value
    }

    //диалог ожидания
    private val _progress = MutableStateFlow("")
    val progress = _progress.asStateFlow()
    private fun dismissProgressDialog() {
        _progress.value = ""
    }
    private fun showProgressDialog(caption: String) {
        _progress.value = caption
    }

    //диалог ошибки
    private val _error = MutableStateFlow("")
    val error = _error.asStateFlow()
    private fun dismissError() {
        _error.value = ""
    }
    private fun showError(caption: String) {
        _error.value = caption
    }

    //фильтр
    private val _filter = MutableStateFlow(TaskFilter.ALL)
    val filter = _filter.asStateFlow()
    fun setFilter(value: TaskFilter) {
        _filter.value = value
    }

    //список заданий
    private val _tasks = MutableStateFlow<List<RFTask>?>(null)
    val tasks = _tasks.asStateFlow()

    //обновить данные
    fun loadData() {
        dismissError()
        showProgressDialog("Проверка связи")
        // The callback runs once the check emits; a false result skips the coroutine.
        app.hasInternetConnection().subscribe { success ->
            if (success) {
                viewModelScope.launch {
                    try {
                        // Clearing first keeps the list null while the request runs and after it
                        // fails.
                        _tasks.value = null
                        showProgressDialog("Загрузка данных")
                        // The own-tasks toggle becomes 0, or -1 when off, as loadTasks' last
                        // argument.
                        val own = if (_ownTasks.value) 0 else -1
                        val start: Calendar = Calendar.getInstance()
                        start.time = Date()
                        // The range runs from one calendar month back to today; Calendar clamps a
                        // day past the end of the shorter previous month to that month's last day.
                        start.add(Calendar.MONTH, -1)
                        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                        val dateFrom = sdf.format(start.time)
                        val dateTo = sdf.format(Date())
                        val resp = app.jsonApi2.loadTasks(app.token, app.authEmail, app.authPassword, dateFrom, dateTo, own)
                        // A null response leaves the list null.
                        _tasks.value  = resp?.taskList
                        _refresh.value += 1
                    } catch (e: Exception) {
                        showError("Ошибка при загрузке данных:\n$e")
                    }
                    // Runs after both success and failure, so the progress dialog always closes.
                    dismissProgressDialog()
                }
            } else {
                dismissProgressDialog()
                showError("Проверьте соединение!")
            }
        }
    }

}
