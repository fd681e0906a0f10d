/*
 * Checks the push path against the test server, which records each push it sends in server.pushes.
 * FcmCheckActivity's button asks for a test push and shows the reply, which fails until a token is
 * registered for the user. After login, a stored blocked token is replaced by a newly registered
 * one, and logout unregisters it. pushReaches asks the server for a test push to tell whether a
 * token is registered.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverio.ui.fcm_check.FcmCheckActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTest {
    @Test
    public void checkScreenShowsTheServersAnswer() throws Exception {
        login("tech", "tech123");
        FcmCheckActivity a = launch(FcmCheckActivity.class, new Intent());
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the layout root is what triggers the test push.
        root.getChildAt(0).performClick();
        waitForText(a, "Ответ сервера: error\nno registered token");

        // execute() registers the token synchronously, before the second try.
        app.getJSONApi().fcmKnock("token-18", "device-18", "tech").execute();
        root.getChildAt(0).performClick();
        waitForText(a, "Уведомление отправлено, ответ сервера: success");
        // The message is Constants.checkPush followed by the app version.
        assertEquals(Constants.checkPush + app.getVersion(), server.pushes.get(0).get("message").getAsString());
        assertEquals("token-18", server.pushes.get(0).get("token").getAsString());
    }

    /** The knock after login with a blocked token gets a new one registered; logging out unregisters it. */
    @Test
    public void blockedTokenIsReplacedAndLogoutUnregistersIt() {
        app.getPrefs().edit().putString("FIREBASE_TOKEN", "blocked-token-1").commit();
        login("tech", "tech123");
        NavigationActivity a = launch(NavigationActivity.class, new Intent());
        waitFor(() -> pushReaches(a));
        String token = app.getPrefs().getString("FIREBASE_TOKEN", "");
        // The token in prefs after login must be the one the last push went to, so the blocked one
        // was replaced.
        assertEquals(token, server.pushes.get(server.pushes.size() - 1).get("token").getAsString());

        NavigationTest.drawer(a, R.id.nav_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !pushReaches(a));
    }

    /** Whether a test push finds a registered token of the signed-in user. */
    private boolean pushReaches(NavigationActivity a) {
        // blockingGet waits for the reply on the calling thread; isSuccess turns false once no
        // token is registered.
        return app.getJSONApi().fcmDTest("check").blockingGet().isSuccess();
    }
}
