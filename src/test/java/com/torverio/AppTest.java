package com.torverio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.recyclerview.widget.RecyclerView;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;
import com.torverio.itm.NetResult;
import com.torverio.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host would: the manifest's application and providers, the stand-in server on a
 * free port of 127.0.0.1 with the app's settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected rcApplication app;

    @Before
    public void startApp() throws ClassNotFoundException {
        // Retrofit answers on Android's main thread only when it sees Android's VM (read once, when
        // its Platform class loads); OkHttp, which reads the same property, keeps its JVM platform
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // frames every 16 ms of the clock, which alone moves it: an endless animation (a progress
        // spinner) would otherwise move the clock itself and never let the looper go idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        app = ApplicationProvider.getApplicationContext();
        app.getPrefs().edit()
                .putString("URL", "http://127.0.0.1:" + server.port())
                .putString(Constants.PROBE_HOST, "127.0.0.1")
                .putInt(Constants.PROBE_PORT, server.port())
                .commit();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torverio.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torverio.com.squareup.picasso");
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void stopApp() {
        // Compose keeps the main thread's Choreographer across tests: close the screens and let
        // their last frame run, so that no frame is left pending for the next test
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        settle(100);
        server.stop();
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Signs in through rcApplication.rfLogin and stores the auth as the login screen does. */
    protected NetResult login(String user, String password) {
        AtomicReference<NetResult> result = new AtomicReference<>();
        app.rfLogin(user, password, result::set);
        waitFor(() -> result.get() != null);
        if (result.get().isSuccess) {
            SysPrefs prefs = app.getSysPrefs();
            prefs.setLogin(user);
            prefs.setPassword(password);
            prefs.setAuth(true);
        }
        return result.get();
    }

    /** A GPS fix, as the device's location manager would report it. */
    protected void gpsFix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** Lets the main looper and real time run (the network and Compose's delays) until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(50);
        }
    }

    protected static void settle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        c.setup();
        settle(50);
        return c;
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /** Waits until the activity shows the text somewhere (views or Compose). */
    protected static void waitForText(Activity a, String text) {
        try {
            waitFor(() -> texts(a).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(a));
        }
    }

    /** One row of the adapter bound to the given positions in turn, as a recycled row is; returns its view. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static View rebind(Context c, RecyclerView.Adapter ad, int... positions) {
        RecyclerView.ViewHolder h = ad.onCreateViewHolder(new FrameLayout(c), 0);
        for (int p : positions) ad.onBindViewHolder(h, p);
        return h.itemView;
    }

    /** The text of a view inside the row. */
    protected static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    protected static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the Compose node that shows the text (or its nearest clickable ancestor). */
    protected static void clickText(Activity a, String text) {
        SemanticsNode n = node(a, text);
        while (n != null && !n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) n = n.getParent();
        if (n == null) throw new AssertionError("nothing clickable shows \"" + text + "\"");
        if (n.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled())) throw new AssertionError("\"" + text + "\" is disabled");
        n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        settle(50);
    }

    /** Types into the Compose text field whose label or text is the given one. */
    protected static void typeInto(Activity a, String label, String value) {
        SemanticsNode n = node(a, label);
        while (n != null && !n.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) n = n.getParent();
        if (n == null) throw new AssertionError("no text field \"" + label + "\"");
        n.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(value, java.util.Collections.emptyList()));
        settle(50);
    }

    private static SemanticsNode node(Activity a, String text) {
        List<SemanticsNode> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" in " + texts(a));
        return found.get(0);
    }

    private static void find(View v, String text, List<SemanticsNode> found) {
        if (v instanceof ViewRootForTest) ((ViewRootForTest) v).measureAndLayoutForTest();
        if (v instanceof ViewRootForTest) find(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text, found);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private static void find(SemanticsNode node, String text, List<SemanticsNode> found) {
        List<AnnotatedString> t = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        AnnotatedString e = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
        if (t != null) for (AnnotatedString s : t) if (s.getText().equals(text)) found.add(node);
        if (e != null && e.getText().equals(text)) found.add(node);
        for (SemanticsNode child : node.getChildren()) find(child, text, found);
    }

    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof ViewRootForTest) {
            // Robolectric never draws, and Compose lays out changed content (a lazy list's items) when drawn
            ((ViewRootForTest) v).measureAndLayoutForTest();
            collect(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        } else if (v instanceof TextView && v.isShown()) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void collect(SemanticsNode node, List<String> out) {
        List<AnnotatedString> t = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (t != null) for (AnnotatedString s : t) out.add(s.getText());
        for (SemanticsNode child : node.getChildren()) collect(child, out);
    }
}
