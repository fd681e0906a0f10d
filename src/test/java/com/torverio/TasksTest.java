/*
 * Robolectric tests that sign in as the technician, open NavigationActivity and compare the task
 * list on screen with expected sequences of day headers and task captions, each date computed
 * relative to today. shown() reduces the screen's texts to captions, the empty-list message and
 * the dates that head a caption, and assertShown polls that list until it matches. The tests also
 * toggle the bottom bar's switch, tap filter chips, open a task, and break the server's
 * reachability and session to check the error and retry texts.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The tasks list (ui/tasks/TasksFragment in NavigationActivity), its filters and its grouping by day. */
@Config(qualifiers = "w411dp-h3000dp") // tall enough for the whole list to be composed
public class TasksTest extends AppTest {

    /**
     * The result has the dd.MM.yyyy form that shown() accepts as a header; Calendar.add carries
     * into the next month or year, so day(3) on the 30th of a 30-day month gives the 3rd of the
     * next month.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(c.getTime());
    }

    /**
     * The session from login() is what lets the list load; the controller is returned so a test
     * can drive the activity's lifecycle.
     */
    private ActivityController<NavigationActivity> openTasks() {
        login("tech", "tech123");
        return start(NavigationActivity.class, new Intent());
    }

    /** The day headers and the cards' captions in screen order (a card's own date is left out). */
    private static List<String> shown(Activity a) {
        List<String> t = texts(a), out = new ArrayList<>();
        for (int i = 0; i < t.size(); i++) {
            String s = t.get(i);
            // "аявка №" leaves out the first letter so it matches both "Заявка №2" and
            // "Сегодняшняя заявка №5"; a date counts only when the next text is a caption, so a
            // card's own date, which follows its caption, is dropped.
            if (s.contains("аявка №") || s.equals("Список пуст")) out.add(s);
            else if (s.matches("\\d\\d\\.\\d\\d\\.\\d{4}") && i + 1 < t.size() && t.get(i + 1).contains("аявка №")) out.add(s);
        }
        return out;
    }

    private static void assertShown(Activity a, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // Polls because the list loads asynchronously; waitFor throws AssertionError once it
            // gives up.
            waitFor(() -> shown(a).equals(want));
        } catch (AssertionError e) {
            // Repeats the comparison with assertEquals so a failure shows the expected and actual
            // lists side by side.
            assertEquals(want, shown(a));
        }
    }

    @Test
    public void lastMonthByDayNarrowedByChipAndOpened() {
        NavigationActivity a = openTasks().get();
        // Days run from the latest to the earliest, each header followed by that day's tasks.
        assertShown(a, day(3), "Новая заявка №1", day(0), "Сегодняшняя заявка №5", day(-1), "Заявка №2",
                day(-2), "Просроченная заявка №4", day(-3), "Выполненная заявка №3");

        // The "В процессе" chip leaves only task 2, still under its own day header.
        clickText(a, "В процессе");
        assertShown(a, day(-1), "Заявка №2");

        clickText(a, "Заявка №2");
        // The click starts TaskActivity2, and the intent is checked for the task's id, console
        // number and info line.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskActivity2.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("id"));
        assertEquals("1202", i.getStringExtra("console_number"));
        assertEquals("1202 Пульт Центр (ОПС)", i.getStringExtra("info"));
    }

    @Test
    public void sameDayGroupedAndFiltersByLabelAndDoer() throws Exception {
        login("tech", "tech123");
        // a second task of tech's due today: its 00:00 and task 5's 18:00 are one day
        app.getJSONApi().postTag("502", day(0), "3", "13", "11", "", "0", "", null).execute();
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        // Tasks 5 and 9 sit under a single day(0) header even though their times differ, so
        // grouping is by calendar day.
        assertShown(a, day(3), "Новая заявка №1", day(0), "Сегодняшняя заявка №5", "Сегодняшняя заявка №9", day(-1), "Заявка №2",
                day(-2), "Просроченная заявка №4", day(-3), "Выполненная заявка №3");

        // "only mine" off: everyone's tasks, task 6 is the engineer's and task 7 the manager's
        clickSwitch(a.getWindow().getDecorView());
        assertShown(a, day(3), "Новая заявка №1", day(1), "Новая заявка №6", day(0), "Сегодняшняя заявка №5", "Сегодняшняя заявка №9",
                day(-1), "Заявка №2", day(-2), "Просроченная заявка №4", day(-3), "Выполненная заявка №3", day(-10), "Выполненная заявка №7");
        // Filtering by "Исполнитель" gives back exactly the list from before the switch was turned
        // off.
        clickText(a, "Исполнитель");
        assertShown(a, day(3), "Новая заявка №1", day(0), "Сегодняшняя заявка №5", "Сегодняшняя заявка №9", day(-1), "Заявка №2",
                day(-2), "Просроченная заявка №4", day(-3), "Выполненная заявка №3");
        clickText(a, "Выполненные");
        assertShown(a, day(-3), "Выполненная заявка №3", day(-10), "Выполненная заявка №7");
        // Each chip selects its own set rather than narrowing the previous one: "Сегодняшние"
        // after "Выполненные" shows today's open tasks, not an empty intersection.
        clickText(a, "Сегодняшние");
        assertShown(a, day(0), "Сегодняшняя заявка №5", "Сегодняшняя заявка №9");
        clickText(a, "Просроченные");
        assertShown(a, day(-2), "Просроченная заявка №4");
        clickText(a, "Новые");
        assertShown(a, day(3), "Новая заявка №1", day(1), "Новая заявка №6");
    }

    @Test
    public void loadErrorsShownAndRetried() throws Exception {
        ActivityController<NavigationActivity> c = openTasks();
        NavigationActivity a = c.get();
        waitForText(a, "Заявка №2");

        int closed;
        // Binding port 0 and closing the socket at once yields a port with no listener, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        app.getPrefs().edit().putInt(Constants.PROBE_PORT, closed).commit();
        // Pausing and resuming makes the fragment reload, and the refused probe shows the
        // connection message.
        c.pause().resume();
        waitForText(a, "Проверьте соединение!");

        app.getPrefs().edit().putInt(Constants.PROBE_PORT, server.port()).commit();
        app.clearCookieJar(); // no session: the server refuses the list
        clickText(a, "Повторить");
        waitForText(a, "Ошибка при загрузке данных");

        // Signing in again restores the session, so the next retry loads the list.
        login("tech", "tech123");
        clickText(a, "Повторить");
        waitForText(a, "Заявка №2");
    }

    /** Clicks the first switch (the bottom bar's "only mine"). */
    private static boolean clickSwitch(View v) {
        // A Compose host view exposes its semantics; the unmerged tree is searched so the switch's
        // own node is found, then child views are tried, stopping at the first hit.
        if (v instanceof ViewRootForTest && clickSwitch(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode()))
            return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickSwitch(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean clickSwitch(SemanticsNode n) {
        // Only toggleable nodes carry a toggleable state, so the depth-first search clicks the
        // first one by invoking its onClick action directly.
        if (n.getConfig().contains(SemanticsProperties.INSTANCE.getToggleableState())) {
            n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
            settle(50);
            return true;
        }
        for (SemanticsNode child : n.getChildren()) if (clickSwitch(child)) return true;
        return false;
    }
}
