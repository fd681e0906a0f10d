/*
 * Checks both ways the app reports the device position to the server: GPSWorker run by
 * WorkManager, and the periodic report set up by app.initGPSrx. Fixes are fed in through
 * Robolectric's LocationManager shadow, and what arrived is read from server.positions. The second
 * test replaces RxJava's computation scheduler with a TestScheduler so that ten minutes pass on
 * demand. It resets the plugins afterwards.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.torverio.svc.GPSWorker;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** Location reports: svc.GPSWorker (rcApplication.initGPSWorker) and rcApplication's 10-minute report. */
public class LocationReportTest extends AppTest {

    /** A GPS fix taken at the given second of the device's clock (the 10-minute updates are throttled by it). */
    private static Location fix(double lat, double lon, long at) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Only elapsed realtime carries the given second, so a fix at 1200 lies 1200 s after one
        // at 0; the wall-clock time is simply now.
        l.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(at));
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private LocationManager lm() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first recorded report is checked: tech name, coordinates within 1e-6 degrees, and
     * user 11.
     */
    private void assertSent(double lat, double lon) {
        JsonObject p = server.positions.get(0);
        assertEquals("tech@torverio.test", p.get("tech_name").getAsString());
        assertEquals(lat, p.get("lat").getAsDouble(), 1e-6);
        assertEquals(lon, p.get("lon").getAsDouble(), 1e-6);
        assertEquals(11, p.get("user").getAsInt());
    }

    @Test
    public void workerSendsLastGpsFixWithTechName() throws Exception {
        grantAll();
        login("tech", "tech123");
        app.getSysPrefs().setTechName("tech@torverio.test"); // as NavigationActivity stores it once admitted
        // The fix is placed as the last known GPS location, not delivered to listeners, so this
        // test sees only what the worker reads from that slot.
        shadowOf(lm()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(55.7558, 37.6173, 1200));
        // WorkManager on this test's app, its constraints driven by the test
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        app.initGPSWorker();
        // The worker is looked up by the tag equal to its class name; get(0) takes the first work
        // with that tag.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag(GPSWorker.class.getName()).get().get(0);
        // The test driver holds constrained work until told its constraints are met, so nothing
        // can be sent before this call.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId()); // the network is up
        waitFor(() -> !server.positions.isEmpty());
        assertSent(55.7558, 37.6173);
    }

    @Test
    public void tenMinuteReportSendsLatestFixOnlyWhenLoggedInWithTechName() {
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now fire only inside advanceTimeBy, and io work runs
        // at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            grantAll();
            app.getSysPrefs().setTechName("tech@torverio.test");
            app.initGPSrx(); // at startup, before the login
            // The final count of exactly one report shows that a second initGPSrx does not start a
            // second timer.
            app.initGPSrx(); // again, as after the permission is granted: still one report a tick
            shadowOf(lm()).simulateLocation(fix(55.70, 37.50, 0));
            // 600 s is one full tick; with no login, nothing may be sent.
            clock.advanceTimeBy(600, TimeUnit.SECONDS);
            settle(300);
            assertTrue("not logged in", server.positions.isEmpty());

            login("tech", "tech123");
            // Logged in but with an empty tech name, the tick must still send nothing.
            app.getSysPrefs().setTechName("");
            clock.advanceTimeBy(600, TimeUnit.SECONDS);
            settle(300);
            assertTrue("no tech name", server.positions.isEmpty());

            app.getSysPrefs().setTechName("tech@torverio.test");
            // This fix at 1200 s replaces the one at 0 as the latest, and it is the one expected
            // at the server.
            shadowOf(lm()).simulateLocation(fix(55.7558, 37.6173, 1200));
            // 599 s is one second short of the next tick, which then fires on the following single
            // second.
            clock.advanceTimeBy(599, TimeUnit.SECONDS);
            settle(300);
            assertTrue("before the tenth minute", server.positions.isEmpty());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            waitFor(() -> !server.positions.isEmpty());
            assertSent(55.7558, 37.6173);
            // A pause before counting leaves time for any duplicate report to arrive.
            settle(300);
            assertEquals(1, server.positions.size());
        } finally {
            // Resetting in finally restores the real schedulers for later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
