/*
 * Drives the login screen and app.login against HTTP servers. It covers the server-address dialog
 * with its fallback from https to http, and the form with a wrong and then a right password. It
 * also covers login answers served by a local HttpServer whose replies the test changes between
 * calls. The address dialog is reached through Compose semantics nodes collected from each shown
 * dialog's window. Their setText or onClick action is invoked directly, while the form uses the
 * base class helpers typeInto and clickText.
 */
package com.torverio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;

import com.sun.net.httpserver.HttpServer;
import com.torverio.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginTest extends AppTest {
    @Test
    public void serverDialogFallsBackToHttpAndStoresTheUrl() {
        // An empty stored URL counts as no address, which is what opens the dialog without a
        // click.
        app.getPrefs().edit().putString("URL", "").commit();
        launch(LoginActivity.class, new Intent());
        // no address stored: the server dialog opens by itself
        waitFor(() -> dialogNode("Введите адрес сервера") != null);
        String address = "127.0.0.1:" + server.port();
        // The label node itself takes no text, so act climbs to the field that does; the
        // AnnotatedString carries no styling spans.
        act(dialogNode("Введите адрес сервера"), true).getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                .invoke(new AnnotatedString(address, Collections.emptyList()));
        // The pause lets the typed text reach the dialog's state before OK reads it.
        settle(50);
        act(dialogNode("ОК"), false).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        // https against the plain-http stand-in fails (at the 15 s read timeout); the app asks before http
        long end = System.currentTimeMillis() + 45000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) settle(100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Не удалось подключиться по https. Использовать незащищённое соединение http?", shadowOf(ask).getMessage().toString());
        // Nothing is stored while the question is still open.
        assertEquals("", app.getURL());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getURL().equals("http://" + address));
        waitFor(() -> dialogNode("Введите адрес сервера") == null);
    }

    @Test
    public void rightPasswordOpensNavigationWrongOneStays() {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        waitForText(a, "Войти");
        typeInto(a, "Логин", "tech");
        typeInto(a, "Пароль", "tech12");
        clickText(a, "Войти");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A wrong password leaves the activity open and the auth flag off.
        assertEquals("Ошибка\nНеправильный пароль или имя пользователя!", lastToast());
        assertFalse(a.isFinishing());
        assertFalse(app.getSysPrefs().getAuth());

        typeInto(a, "Пароль", "tech123");
        clickText(a, "Войти");
        waitFor(a::isFinishing);
        // On success the next activity started is NavigationActivity, and the auth flag and login
        // are saved.
        assertEquals(NavigationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSysPrefs().getAuth());
        assertEquals("tech", app.getSysPrefs().getLogin());
    }

    /** rfLogin's answers the stand-in never gives, and the CSRF token taken from the cookie and sent back. */
    @Test
    public void loginAnswersAndTokenCapture() throws Exception {
        // Changing the array's slots between logins changes what the handler answers, since the
        // lambda reads them on each request.
        String[] reply = {"", "200", "{}"}; // csrf cookie, POST code, POST body
        List<String> posted = new ArrayList<>();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            String body = "{}";
            int code = 200;
            // A GET only hands out the cookie; a POST records the X-CSRFToken and Cookie headers
            // it carried and answers with the chosen code and body.
            if (ex.getRequestMethod().equals("GET")) {
                if (!reply[0].isEmpty()) ex.getResponseHeaders().add("Set-Cookie", reply[0] + "; Path=/");
            } else {
                posted.add(ex.getRequestHeaders().getFirst("X-CSRFToken") + " " + ex.getRequestHeaders().getFirst("Cookie"));
                code = Integer.parseInt(reply[1]);
                body = reply[2];
            }
            byte[] b = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            app.getPrefs().edit().putString("URL", "http://127.0.0.1:" + s.getAddress().getPort()).commit();
            // With no cookie, login stops before any POST and reports that no token was obtained.
            assertEquals("Ошибка авторизации\nНе удалось получить токен", login("tech", "tech123").message);
            assertTrue(posted.isEmpty());

            reply[0] = "CSRFTOKEN=tok-1"; // the name is matched in any letter case
            // A 200 answer whose answer field is error maps to the wrong-password message.
            reply[2] = "{\"answer\":\"error\"}";
            assertEquals("Неправильный пароль или имя пользователя!", login("tech", "tech123").message);
            assertEquals("tok-1", app.getToken());
            // The token goes back both in the X-CSRFToken header and as the cookie itself.
            assertEquals("tok-1 CSRFTOKEN=tok-1", posted.get(0));

            reply[1] = "500";
            // A non-200 status appears in the message, and the auth flag stays off.
            assertEquals("Ошибка 500 при проверке пароля!", login("tech", "tech123").message);
            assertFalse(app.getSysPrefs().getAuth());
        } finally {
            s.stop(0);
        }
    }

    /** The Compose node showing the text in a shown dialog's window (the login screen's dialogs are Compose ones). */
    private static SemanticsNode dialogNode(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs already dismissed, so those are skipped.
            if (!d.isShowing()) continue;
            List<SemanticsNode> all = new ArrayList<>();
            nodes(d.getWindow().getDecorView(), all);
            for (SemanticsNode n : all) {
                // Nodes without text give null; a node matches when any of its text pieces equals
                // the text exactly.
                List<AnnotatedString> t = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
                if (t != null && t.stream().anyMatch(s -> s.getText().equals(text))) return n;
            }
        }
        return null;
    }

    private static void nodes(View v, List<SemanticsNode> out) {
        // A Compose root hands over its unmerged semantics tree, so each text stays its own node;
        // plain views are then walked child by child.
        if (v instanceof ViewRootForTest) nodes(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) nodes(((ViewGroup) v).getChildAt(i), out);
    }

    private static void nodes(SemanticsNode n, List<SemanticsNode> out) {
        out.add(n);
        for (SemanticsNode c : n.getChildren()) nodes(c, out);
    }

    /** The node itself or its nearest ancestor that takes text (setText) or clicks. */
    private static SemanticsNode act(SemanticsNode n, boolean setText) {
        SemanticsPropertyKey<?> key = setText ? SemanticsActions.INSTANCE.getSetText() : SemanticsActions.INSTANCE.getOnClick();
        while (!n.getConfig().contains(key)) n = n.getParent();
        return n;
    }
}
