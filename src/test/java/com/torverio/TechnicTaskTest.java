/*
 * Tests for TechnicTaskFragment, placed in NavigationActivity's fragment container with a post
 * name, a worker and a user id as arguments, checked by reading the object ids of the rvHistory
 * rows. The filter button cycles through the task sets and reports each one in a toast. A refresh
 * event sent without a session shows the server's error, and one adapter test rebinds a row from
 * one task to another.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.evt.EventRefreshNav;
import com.torverio.rf.RFTask;
import com.torverio.rv.RVAdapterTasks;
import com.torverio.ui.tasks.TasksFragment;
import com.torverio.ui.tasks.TechnicTaskFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ui.tasks.TechnicTaskFragment, which nothing opens: hosted in NavigationActivity's container with the
 * arguments NavigationActivity gives its tasks fragment.
 */
@Config(qualifiers = "w411dp-h2000dp") // tall enough for every row to be laid out
public class TechnicTaskTest extends AppTest {

    private NavigationActivity show(String post, String worker, String userId) {
        login("tech", "tech123");
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        // Waits until the activity has shown its own TasksFragment so that the replace below is
        // not overtaken by the activity's initial transaction.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TasksFragment);
        Bundle b = new Bundle();
        b.putString("post_name", post);
        b.putString("id работника", worker);
        b.putString("user_id", userId);
        Fragment f = new TechnicTaskFragment();
        f.setArguments(b);
        // commitNow applies the replace synchronously, so the fragment's views exist when show()
        // returns.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commitNow();
        return a;
    }

    private static List<String> ids(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvHistory);
        List<String> out = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, in child order, which gives the
        // on-screen order.
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvObjectID)).getText().toString());
        return out;
    }

    private static void assertIds(Activity a, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // Polls until the loaded rows match and, on timeout, repeats the check with
            // assertEquals for a readable failure.
            waitFor(() -> ids(a).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, ids(a));
        }
    }

    @Test
    public void technicianSeesOwnOpenTasksAndFilterButtonNarrows() {
        NavigationActivity a = show("Техник", "Петров Иван Сергеевич", "101");
        // statuses 1 and 2 whose doer is the technician; done tasks 3 and 7 and engineer's 6 are left out
        assertIds(a, "1", "2", "4", "5", "8");
        // The toast names the active filter, here the starting one that shows every task.
        assertEquals("Показаны все заявки", lastToast());

        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        assertIds(a, "5");
        assertEquals("Показаны сегодняшние заявки", lastToast());
    }

    @Test
    public void engineerSeesEveryDoerFilterCyclesAndErrorShown() {
        NavigationActivity a = show("Инженер", "Кузнецов Олег Викторович", "103");
        assertIds(a, "1", "2", "4", "5", "6", "8");

        // ALL -> TODAY -> PROCESS -> NEW -> EXPIRED -> ALL
        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        // The first click moves to today's tasks.
        assertIds(a, "5");
        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        // Next come tasks in progress.
        assertIds(a, "2");
        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        // Then new tasks, including the engineer's task 6.
        assertIds(a, "1", "6");
        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        // Then overdue tasks, 4 and 8.
        assertIds(a, "4", "8");
        assertEquals("Показаны просроченные заявки", lastToast());
        a.findViewById(R.id.filterTypeOfTaskFAB).performClick();
        // The fifth click returns to the full list.
        assertIds(a, "1", "2", "4", "5", "6", "8");

        app.clearCookieJar(); // no session: the refresh is refused
        // Posting the refresh event makes the fragment reload, and without cookies the server
        // answers 403, which is shown as a toast.
        EventBus.getDefault().post(new EventRefreshNav());
        waitFor(() -> lastToast().equals("Ошибка 403"));
    }

    /** A row bound to a task without a console number, after one with it, keeps no number of the one before. */
    @Test
    public void recycledRowKeepsNothingOfTheTaskBefore() {
        // first has console number 1201 and second's is left unset, so the row rebound to second
        // should show an empty console number rather than 1201.
        RFTask first = new RFTask(), second = new RFTask();
        first.id = 1;
        first.consoleNumber = 1201;
        second.id = 2;
        View row = rebind(app, new RVAdapterTasks(new ArrayList<>(List.of(first, second))), 0, 1);
        assertEquals("2", text(row, R.id.tvObjectID));
        assertEquals("", text(row, R.id.tvConsoleNumber));
    }
}
