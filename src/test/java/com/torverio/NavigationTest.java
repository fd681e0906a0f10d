/*
 * Drives NavigationActivity through its access gate. A user whose post is refused is sent back to
 * LoginActivity with the stored auth and password cleared. An admitted user lands on TasksFragment
 * with the full name in the drawer header, and logging out clears auth but keeps the login. A
 * local HttpServer replays crafted who-am-I replies to pin which post and permission combinations
 * pass, and whether GPSWorker work stays queued. The static drawer helper is also used by
 * PushTest.
 */
package com.torverio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.torverio.svc.GPSWorker;
import com.torverio.ui.login.LoginActivity;
import com.torverio.ui.tasks.TasksFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NavigationTest extends AppTest {
    @Test
    public void gateAdmitsTechShowsNameRefusesOtherPostsAndLogoutClearsAuth() {
        login("buh", "buh123");
        NavigationActivity refused = launch(NavigationActivity.class, new Intent());
        // The refusal is checked only once the activity is finishing, because the toast and the
        // cleared prefs are asserted right after.
        waitFor(refused::isFinishing);
        assertEquals("Недостаточно прав доступа", lastToast());
        assertFalse(app.getSysPrefs().getAuth());
        assertEquals("", app.getSysPrefs().getPassword());
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        login("tech", "tech123");
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        waitFor(() -> admitted(a));
        assertEquals("Петров Иван Сергеевич", header(a).getText().toString());
        drawer(a, R.id.nav_exit);
        // Exit asks for confirmation first, and pressing the positive button is what triggers the
        // logout; settle(50) lets the resulting work run before the prefs are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(a.isFinishing());
        assertFalse(app.getSysPrefs().getAuth());
        assertEquals("", app.getSysPrefs().getPassword());
        // The login survives logout while the password goes, so these asserts tell the two prefs
        // apart.
        assertEquals("tech", app.getSysPrefs().getLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileFromTheDrawerShowsTheUsersData() {
        login("tech", "tech123");
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        waitFor(() -> admitted(a));
        drawer(a, R.id.nav_cabinet);
        waitFor(() -> a.findViewById(R.id.tvFullName) != null && text(a, R.id.tvFullName).equals("Петров Иван Сергеевич"));
        assertEquals("Техник", text(a, R.id.tvPostName));
        assertEquals("+7 901 234-56-78", text(a, R.id.tvPhone));
        assertEquals("tech@torverio.test", text(a, R.id.tvEmail));
        assertEquals("г. Москва, ул. Садовая, д. 1", text(a, R.id.tvAddress));
        assertEquals("tech", text(a, R.id.tvLogin));
    }

    /** A stored auth without a session (the app restarted): who-am-I answers with errors, the app logs in again silently. */
    @Test
    public void storedAuthWithoutSessionLogsInAgainSilently() {
        // Writing the three prefs directly, without login(), leaves auth stored from an earlier
        // run.
        app.getSysPrefs().setLogin("engineer");
        app.getSysPrefs().setPassword("eng123");
        app.getSysPrefs().setAuth(true);
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        // an engineer with two task.* entries is admitted
        waitFor(() -> admitted(a));
        assertEquals("Кузнецов Олег Викторович", header(a).getText().toString());
    }

    /** Who-am-I replies the stand-in never gives: the permission list and the posts, and a failed reply. */
    @Test
    public void whoAmIAccessRules() throws Exception {
        // A one-element array, so the handler lambda, which may only capture effectively final
        // variables, sees the reply each case sets.
        String[] person = {""};
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress() when the URL pref is written.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            // Only the person endpoint gets a 200, and only while a reply is set; every other
            // path, and the empty case, answers 500 with "{}".
            boolean who = ex.getRequestURI().getPath().equals("/system/sentry_user/ajax/person/") && !person[0].isEmpty();
            byte[] b = (who ? person[0] : "{}").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(who ? 200 : 500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            // commit() writes synchronously, so the activity launched below already reads this
            // server's URL.
            app.getPrefs().edit().putString("URL", "http://127.0.0.1:" + s.getAddress().getPort()).commit();
            // Each row is post name, the permission list as the server sends it (a string, not a
            // JSON array), and whether the user should be admitted. "Администратор" passes with no
            // permissions at all, while an engineer needs a task.* entry.
            String[][] cases = {
                    {"Инженер", "['task.add_task']", "true"}, // a single entry counts too
                    {"Инженер", "[]", "false"},
                    {"Инженер", "['client.view_client', 'finance.view_bill']", "false"},
                    {"Администратор", "", "true"},
                    {"", "", "false"}, // HTTP 500
            };
            for (String[] c : cases) {
                // An empty post leaves person[0] empty, which makes the handler answer 500.
                person[0] = c[0].isEmpty() ? "" : "{\"errors\":\"\",\"permissions\":\"" + c[1] + "\",\"user\":{\"id\":1,\"user_id\":1,"
                        + "\"is_active\":1,\"user_post\":1,\"user_post__name\":\"" + c[0] + "\",\"full__name\":\"Иванов\",\"username\":\"x\"}}";
                // This is set again on each pass because a refusal clears it, as the first test
                // shows.
                app.getSysPrefs().setAuth(true);
                NavigationActivity a = launch(NavigationActivity.class, new Intent());
                // The wait accepts either outcome, so a refused case doesn't time out waiting for
                // TasksFragment.
                waitFor(() -> admitted(a) || a.isFinishing());
                assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), admitted(a));
                // The stored auth must follow the verdict: kept when admitted, cleared when
                // refused.
                assertEquals(Boolean.parseBoolean(c[2]), app.getSysPrefs().getAuth());
                if (!c[0].isEmpty()) // tracking ends with a forced-out user's session
                    assertEquals(Boolean.parseBoolean(c[2]), WorkManager.getInstance(app).getWorkInfosByTag(GPSWorker.class.getName()).get()
                            .stream().anyMatch(w -> !w.getState().isFinished()));
            }
        } finally {
            // stop(0) in finally frees the port even when an assertion fails mid-loop.
            s.stop(0);
        }
    }

    /**
     * Admission is recognised by TasksFragment occupying fragment_container, not by any flag.
     */
    static boolean admitted(NavigationActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TasksFragment;
    }

    /**
     * Package-private and static so PushTest can log out through the same drawer item; settle(50)
     * gives the item's handler time to run.
     */
    static void drawer(NavigationActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(50);
    }

    /**
     * The header's tvUser is where the tests expect the signed-in user's full name.
     */
    private static TextView header(NavigationActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvUser);
    }

    private static String text(NavigationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
