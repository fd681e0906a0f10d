/*
 * Shows a task list as a Compose view inside a fragment, with a horizontally scrolling row of
 * filter buttons and cards for tasks. The filter state and data loading live in a TasksViewModel
 * shared at activity scope; buttons write the filter with setFilter and read it back as state to
 * highlight themselves. Loading is requested on view creation, on resume, from the two refresh
 * callbacks and on EventRefreshNav events received over EventBus while the fragment is started.
 * openTask hands a task's id, console number and a summary string to TaskActivity2 as intent
 * extras.
 */
package com.torverio.ui.tasks

import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.torverio.R
import com.torverio.TaskActivity2
import com.torverio.Utils
import com.torverio.evt.EventRefreshNav
import com.torverio.ext.logTag
import com.torverio.rf.RFTask
import com.torverio.ui.theme.UraganTheme
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TasksFragment : Fragment() {

    val TAG = logTag(this)

    /**
     * activityViewModels returns the instance owned by the host activity, so other fragments of
     * that activity share the same filter and data.
     */
    val viewModel: TasksViewModel by activityViewModels()

    private var userId: String? = null
    private var postName: String? = null
    /**
     * Set from the fragment arguments in onCreate, and null when there are no arguments or the key
     * is absent.
     */
    var indexOfWorker: String? = null

    @Composable
    private fun FilterButton(
        text: String,
        filter: TaskFilter
    ) {
        // Because the filter state is collected here, each button recomposes when the filter
        // changes, and only a button whose filter equals the current one gets the secondary
        // colours.
        val currentFilter by viewModel.filter.collectAsState()
        val colors = if (currentFilter == filter)
            ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.secondary)
        else
            ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)

        // Цвет текста кнопки зависит от активного фильтра
        val contentColor = if (currentFilter == filter) MaterialTheme.colors.onSecondary else MaterialTheme.colors.onPrimary
        // A click only updates the view-model filter, and the highlight then follows from the
        // recomposition.
        Button(
            onClick = { viewModel.setFilter(filter) },
            shape = RoundedCornerShape(20.dp),
            colors = colors,
            content = {FilterButtonLabel(text, contentColor)}

        )
    }

    @Composable
    fun FilterTask() {
        // Состояние прокрутки
        val scrollState = rememberScrollState()
        // The row scrolls horizontally, so all seven buttons stay reachable whatever the screen
        // width.
        Row(
            modifier = Modifier
                .horizontalScroll(scrollState)   // <-- включает горизонтальную прокрутку
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            FilterButton("\u0412\u0441\u0435 \u0437\u0430\u044f\u0432\u043a\u0438", TaskFilter.ALL)
            FilterButton("\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043d\u044b\u0435", TaskFilter.DONE)
            FilterButton("\u0412 \u043f\u0440\u043e\u0446\u0435\u0441\u0441\u0435", TaskFilter.PROCESS)
            FilterButton("\u041d\u043e\u0432\u044b\u0435", TaskFilter.NEW)
            FilterButton("\u0421\u0435\u0433\u043e\u0434\u043d\u044f\u0448\u043d\u0438\u0435", TaskFilter.TODAY)
            FilterButton("\u041f\u0440\u043e\u0441\u0440\u043e\u0447\u0435\u043d\u043d\u044b\u0435", TaskFilter.OBSOLETE)
            FilterButton("\u0418\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c", TaskFilter.DOER)
        }
    }

    fun openTask(task: RFTask) {
        // activity is null when the fragment is detached, and in that case the call does nothing.
        activity?.let { act ->
            val i = android.content.Intent(
                act,
                TaskActivity2::class.java
            )
            // The extras are put as strings, so the receiving activity must read them with string
            // getters.
            i.putExtra("id", task.id.toString())
            i.putExtra("console_number", task.consoleNumber.toString())
            // The info extra is the console number, a space, then task.extendedInfo().
            i.putExtra("info", "${task.consoleNumber} ${task.extendedInfo()}")
            act.startActivity(i)
        }
    }

    @Composable
    fun EventCard(
        task: RFTask,
        onClick: () -> Unit
    ) {
        // The card elevation is read from a dimension resource rather than a fixed dp value.
        val shadow = dimensionResource(id = R.dimen.appbar_shadow_compose)
        //карточка на все экраны
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            elevation = shadow,
        ) {
            //содержимое карты
            EventCardContent(task)
        }

    }

    /**
     * Both refresh paths call the same view-model load that onResume and EventRefreshNav use.
     */
    fun onPullToRefreshTasks() {
        viewModel.loadData()
    }

    fun onReloadFromEmptyList() {
        viewModel.loadData()
    }

    override fun onCreateView(inflater: android.view.LayoutInflater,
                     container: android.view.ViewGroup?,
                     savedInstanceState: Bundle?): android.view.View {
        // Подгружаем данные
        viewModel.loadData()
        // TasksSurfaceContent receives the fragment itself, which gives it access to public
        // members such as FilterTask, EventCard, openTask and the refresh callbacks.
        return ComposeView(requireContext()).apply {
            setContent {
                // darkTheme is fixed to false, so the screen stays light whatever the system
                // setting is.
                UraganTheme(darkTheme = false) {
                    TasksSurfaceContent(this@TasksFragment)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so these fields are filled before the UI is built.
        arguments?.apply {
            indexOfWorker = getString("id \u0440\u0430\u0431\u043e\u0442\u043d\u0438\u043a\u0430", null)
            postName = getString("post_name", null)
            userId = getString("user_id", null)
        }
    }

    override fun onStart() {
        super.onStart()
        // Регистрируем fragment в списке Evenbus'а
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the registration in onStart, so events are handled only while
     * the fragment is started, and the same subscriber is never registered twice, which EventBus
     * rejects.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Loading again on resume refreshes the list when the user comes back from TaskActivity2.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadData()
    }

    /**
     * With the default thread mode, EventBus delivers the event on the posting thread, so loadData
     * is called from whichever thread posted EventRefreshNav.
     */
    @Subscribe
    fun onEvent(event: EventRefreshNav) {
        Utils.l("TasksFragment - EventRefreshNav " + event)
        viewModel.loadData()
    }
}
