/*
 * Exercises MessagesActivity's event list for a panel given in console_number against the test
 * server. It covers the current hour, stepping an hour back and forward, and a chosen day and
 * hour. It also covers refreshing after another screen was destroyed, and duplicate ids and a
 * failed request. Rows are read from the RecyclerView's attached children, so only rows laid out
 * on screen count; that is why the screen is made tall. Clicks wait until ibMinus is enabled
 * again, because the arrows stay off while a request runs.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CalendarView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torverio.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Panel 1201's events as TaskActivity2 opens them; the stand-in's events lie 2-150 minutes back. */
@Config(qualifiers = "h1000dp") // a screen tall enough to show every row of an hour
public class MessagesActivityTest extends AppTest {
    private MessagesActivity open() {
        // Logs in as tech before opening panel 1201.
        login("tech", "tech123");
        return launch(MessagesActivity.class, new Intent(app, MessagesActivity.class).putExtra("console_number", "1201"));
    }

    @Test
    public void closedScreenStopsRefreshing() {
        login("tech", "tech123");
        // A screen for panel 1305 is shown until its single event appears and is then destroyed,
        // before panel 1201 is opened.
        ActivityController<MessagesActivity> other = start(MessagesActivity.class,
                new Intent(app, MessagesActivity.class).putExtra("console_number", "1305"));
        waitFor(() -> rows(other.get()).equals(List.of("Снятие с охраны")));
        other.pause().stop().destroy();

        MessagesActivity a = launch(MessagesActivity.class, new Intent(app, MessagesActivity.class).putExtra("console_number", "1201"));
        waitFor(() -> rows(a).size() == 3);
        RecyclerView rv = a.findViewById(R.id.rvMessages);
        // For 12 s the count is checked every 50 ms, so any refresh that changes the list fails
        // the test.
        long end = System.currentTimeMillis() + 12000; // more than two refresh periods
        while (System.currentTimeMillis() < end) {
            assertEquals(3, rv.getAdapter().getItemCount());
            settle(50);
        }
        assertEquals(List.of("Снятие с охраны", "Постановка на охрану", "Тревога: шлейф 3"), rows(a));
    }

    /** The listed events' messages, top to bottom. */
    private static List<String> rows(MessagesActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvMessages);
        List<String> out = new ArrayList<>();
        // getChildCount counts attached row views, not adapter items.
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(String.valueOf(((TextView) rv.getChildAt(i).findViewById(R.id.tvMessage)).getText()));
        return out;
    }

    /** Clicks once the last request is over (the arrows are off and requests dropped meanwhile). */
    private static void click(MessagesActivity a, int id) {
        // A click made while the arrows are off would be dropped, so this waits for ibMinus to
        // come back on.
        waitFor(() -> a.findViewById(R.id.ibMinus).isEnabled());
        a.findViewById(id).performClick();
    }

    @Test
    public void currentHourThenAnHourBackAndForth() {
        MessagesActivity a = open();
        waitFor(() -> rows(a).size() == 3);
        assertEquals(List.of("Снятие с охраны", "Постановка на охрану", "Тревога: шлейф 3"), rows(a));
        assertTrue(texts(a).containsAll(List.of("снятие", "постановка", "тревога")));

        // One hour back shows three older events, and the period switches to the custom button.
        click(a, R.id.ibMinus);
        waitFor(() -> rows(a).contains("Тест связи"));
        assertEquals(List.of("Восстановление сети 220В", "Неисправность сети 220В", "Тест связи"), rows(a));
        assertTrue(((RadioButton) a.findViewById(R.id.btn_custom)).isChecked());

        // Stepping forward again returns to the current hour, with btn_now checked.
        click(a, R.id.ibPlus);
        waitFor(() -> rows(a).contains("Тревога: шлейф 3"));
        assertTrue(((RadioButton) a.findViewById(R.id.btn_now)).isChecked());
    }

    @Test
    public void chosenDayAndHour() {
        MessagesActivity a = open();
        waitFor(() -> rows(a).size() == 3);
        a.findViewById(R.id.btn_custom).performClick();
        a.findViewById(R.id.tvSelectDate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Two hours before now picks an earlier hour, possibly on the previous day, which the date
        // set below follows.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -2);
        CalendarView cv = d.findViewById(R.id.dt);
        // the day tapped in the calendar (its listener, as the calendar's day picker calls it)
        CalendarView.OnDateChangeListener day = ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        day.onSelectedDayChange(cv, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((SeekBar) d.findViewById(R.id.sb_hours)).setProgress(c.get(Calendar.HOUR_OF_DAY));
        // OK is pressed only once no request is running, so the request it triggers is not
        // dropped.
        waitFor(() -> a.findViewById(R.id.ibMinus).isEnabled());
        d.findViewById(R.id.btn_ok).performClick();

        waitFor(() -> rows(a).equals(List.of("Постановка на охрану")));
        // The label shows the chosen day and hour followed by :00.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH").format(c.getTime()) + ":00",
                ((TextView) a.findViewById(R.id.tvSelectDate)).getText().toString());
    }

    @Test
    public void duplicatesDroppedNewestIdFirstAndKeptOnError() throws Exception {
        // the stand-in's data plus, in the current hour, a lower id listed last and a second 9001
        Path dir = Files.createTempDirectory("events");
        Files.createDirectories(dir.resolve("media/upload"));
        // The server's data file is read relative to the working directory, and its first event is
        // copied twice; the second copy keeps the original id.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/data.json"))).getAsJsonObject();
        JsonArray events = data.getAsJsonArray("events");
        JsonObject low = events.get(0).getAsJsonObject().deepCopy(), dup = events.get(0).getAsJsonObject().deepCopy();
        low.addProperty("id", 8999);
        low.addProperty("message_text", "Младший номер");
        dup.addProperty("message_text", "Дубль");
        events.add(low);
        events.add(dup);
        Files.writeString(dir.resolve("data.json"), data.toString());
        // The server is restarted on a free port over the new directory, and the stored URL
        // follows the new port.
        server.stop();
        server = StubServer.start(0, dir);
        app.getPrefs().edit().putString("URL", "http://127.0.0.1:" + server.port()).commit();

        MessagesActivity a = open();
        // Four rows are expected: the three events of the hour plus the lower id, while the copy
        // with the repeated id is dropped.
        waitFor(() -> rows(a).size() == 4);
        List<String> shown = List.of("Снятие с охраны", "Постановка на охрану", "Тревога: шлейф 3", "Младший номер");
        assertEquals(shown, rows(a));

        // With the server stopped, the next request fails with an error toast, and after 600 ms
        // the list must still show the same rows.
        server.stop();
        click(a, R.id.ibMinus);
        waitFor(() -> lastToast().startsWith("Ошибка: "));
        settle(600);
        assertEquals(shown, rows(a));
    }
}
