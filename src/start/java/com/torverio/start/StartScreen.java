/*
 * Prepares the app's settings, starts the launcher screen and captures what it shows. The
 * preferences are written and committed first, so the providers and the screen read the local
 * server and device addresses. The screen is then built through its whole lifecycle and given
 * about two seconds to settle. Finally its text is printed from both classic views and Compose
 * semantics, and the screen is drawn into a PNG.
 */
package com.torverio.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;
import com.torverio.Constants;
import com.torverio.rcApplication;
import com.torverio.ui.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of the start: Android would start the manifest's content providers and then the
 * launcher activity; this does the same under Robolectric, prints the texts the screen shows and writes
 * its picture to target/start.png. Not a test: surefire's patterns don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // Set by Start; without it, parseInt below throws NumberFormatException.
        String port = System.getProperty("stub.server.port");
        SharedPreferences.Editor ed = rcApplication.getInstance().getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE).edit();
        ed.putString(Constants.URL, "http://127.0.0.1:" + port);
        ed.putString(Constants.PROBE_HOST, "127.0.0.1").putInt(Constants.PROBE_PORT, Integer.parseInt(port));
        ed.putString(Constants.MODBUS_HOST, "127.0.0.1")
                .putInt(Constants.MODBUS_PORT, Integer.parseInt(System.getProperty("stub.device.port")));
        // commit writes synchronously, so the values are in place before the providers and the
        // activity read them.
        ed.commit();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.torverio.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torverio.com.squareup.picasso");

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Compose's delay() runs on real time: let time pass both ways while the screen settles
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            // Twenty rounds of 100 ms move both clocks forward by about two seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    private static void printTexts(View v) {
        // A Compose root prints its semantics texts; the ViewGroup check below still walks its
        // child views.
        if (v instanceof ViewRootForTest) {
            printTexts(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode());
        } else if (v instanceof TextView && v.isShown()) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void printTexts(SemanticsNode node) {
        // The unmerged tree yields each Text node separately. Nodes without a Text property get
        // null and print nothing, and a node with several entries prints one line for each.
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (texts != null) for (AnnotatedString t : texts) System.out.println(t.getText());
        for (SemanticsNode child : node.getChildren()) printTexts(child);
    }
}
