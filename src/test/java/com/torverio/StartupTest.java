/*
 * Follows StartupActivity's permission screen. With permissions missing it waits, and once they
 * are granted and the screen resumes it moves to LoginActivity and records that setup is done. In
 * manual mode it never moves on by itself and only closes on its continue button.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torverio.ui.login.LoginActivity;
import com.torverio.ui.startup.StartupActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTest {
    @Test
    public void permissionsScreenMovesOnToLoginOnceGranted() {
        ActivityController<StartupActivity> c = start(StartupActivity.class, new Intent());
        StartupActivity a = c.get();
        waitForText(a, "Разрешения");
        // Nothing is started while permissions are missing.
        assertNull(shadowOf(a).getNextStartedActivity());

        grantAll();
        // The grant is only noticed on resume, so the controller pauses and resumes the activity.
        c.pause().resume();
        waitFor(() -> a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSysPrefs().getPermissionsSetupDone());
    }

    @Test
    public void manualReviewJustCloses() {
        grantAll();
        StartupActivity a = launch(StartupActivity.class, new Intent().putExtra("manual", true));
        waitForText(a, "Продолжить");
        // manual mode never moves on by itself: the continue button closes the screen
        settle(1500);
        assertTrue(!a.isFinishing());
        clickText(a, "Продолжить");
        assertTrue(a.isFinishing());
        // Closing in manual mode starts no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
