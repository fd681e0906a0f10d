/*
 * Exercises ObjectActivity's card against the test server. It covers the data, documents and
 * archive tabs, and sending refined coordinates only within 100 m of the object's centre with a
 * technician name stored. It also covers the errors for a missing centre or an unknown bind, and
 * the new-task dialog's checks and its routing of task types to doers. Each test opens the card
 * through openObject and reads the server's state back through the app's own Retrofit calls with
 * read. Two tests bind an adapter row twice to check that recycled views keep nothing of the
 * earlier item.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torverio.itm.Task;
import com.torverio.rv.RVAdapterTasksOld;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/** The object card (ObjectActivity and its three tabs) against the stand-in server. */
public class ObjectCardTest extends AppTest {

    /** Object 100 «Магазин «Ромашка»»: bind 500, console 1201, centre 55.751244,37.618423. */
    private ObjectActivity openObject(String bind) {
        login("tech", "tech123");
        grantAll();
        ObjectActivity a = launch(ObjectActivity.class, new Intent().putExtra("bind", bind).putExtra("object_id", "1201"));
        // At least two fragments means the card's tabs are attached; settle(300) then lets their
        // first loads run.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() >= 2);
        settle(300);
        return a;
    }

    /** The server's reply to one of the app's own calls, read synchronously. */
    static JSONObject read(Call<String> call) {
        try {
            // execute() runs the call on the calling thread, and the body is parsed as one JSON
            // object.
            return new JSONObject(call.execute().body());
        } catch (Exception e) {
            // Any failure, network or parse, becomes an AssertionError, so the test fails at the
            // read rather than on a null later.
            throw new AssertionError(e);
        }
    }

    private void fix(double lat, double lon) {
        gpsFix(lat, lon);
        // settle(600) gives the card time to take in the fix before the send link's visibility is
        // checked.
        settle(600);
    }

    private String center() {
        // The centre is stored as "lat,lon" under bind.object, as the asserts comparing it with
        // "55.751244,37.618423" show.
        return read(app.getJSONApi().getObject("500")).optJSONObject("bind").optJSONObject("object").optString("center");
    }

    @Test
    public void cardShowsDataDocumentsAndArchive() {
        ObjectActivity a = openObject("500");
        waitForText(a, "Название объекта: Магазин «Ромашка»");
        assertTrue(texts(a).contains("Номер на пульте: 1201"));
        waitForText(a, "plan_1201.png");

        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).select();
        waitForText(a, "2 заявки(ок)");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // Dates are computed from today, so the server's two archived tasks are dated 3 and 10
        // days back.
        waitForText(a, LocalDate.now().minusDays(3).format(f));
        assertTrue(texts(a).contains("Выполненная заявка"));
        ((RecyclerView) a.findViewById(R.id.rvHistory)).scrollToPosition(1);
        waitForText(a, LocalDate.now().minusDays(10).format(f));
    }

    @Test
    public void refinedCoordinatesSentAndReadBack() {
        ObjectActivity a = openObject("500");
        // The name is stored before the fix because sending without one only shows a toast, as the
        // next test shows.
        app.getSysPrefs().setTechName("tech");
        View send = a.findViewById(R.id.tvSendLocation);
        // The send link stays hidden until a fix arrives close enough to the centre.
        assertEquals(View.GONE, send.getVisibility());

        // The fix is about 6 m north and 5 m east of the centre (0.000056° of latitude and
        // 0.000077° of longitude at 55.75°), well inside 100 m.
        fix(55.7513, 37.6185);
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        // Sending needs confirmation, and the positive button starts the upload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastToast().equals("Уточнение координат успешно отправлено!"));
        // The server now holds the fix itself, written back in the "lat,lon" form.
        assertEquals("55.7513,37.6185", center());
    }

    @Test
    public void coordinatesSentOnlyWithin100mAndWithTechName() {
        ObjectActivity a = openObject("500");
        View send = a.findViewById(R.id.tvSendLocation);

        fix(55.7530, 37.6185); // about 200 m north
        assertEquals(View.GONE, send.getVisibility());
        // A click while the link is hidden still reaches the handler, which explains the 100 m
        // limit in a toast.
        send.performClick();
        assertEquals("Отправка уточнения координат возможна в радиусе 100 метров от объекта!", lastToast());

        fix(55.7518, 37.6185); // about 60 m: near, but no technician name stored
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        assertEquals("Логин техника не определен!", lastToast());
        // Neither click changed the server's centre.
        assertEquals("55.751244,37.618423", center());
    }

    @Test
    public void objectWithoutCentreOrUnknownBind() {
        ObjectActivity a = openObject("501");
        waitForText(a, "Название объекта: Склад «Ромашка»");
        // Object 501 has no centre, so the card loads but warns by toast.
        assertEquals("Координаты объекта не заполнены в базе!", lastToast());

        // There is no object_id extra here; the unknown bind fails on the server's side with 404.
        ObjectActivity b = launch(ObjectActivity.class, new Intent().putExtra("bind", "999"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ошибка при получении данных, код ответа сервера: 404",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed load the pager never gets an adapter, so no tabs are built.
        assertNull(((androidx.viewpager.widget.ViewPager) b.findViewById(R.id.view_pager)).getAdapter());
    }

    /** An archive row bound to a task without type, console number or day, after one with them, keeps none of them. */
    @Test
    public void archiveRowKeepsNothingOfTheTaskBefore() {
        // first fills every field the row can show, while second sets only id, name, address and
        // status, so any of first's values left on the reused view would show up.
        Task first = new Task(), second = new Task();
        first.id = "1";
        first.object_name = "Магазин «Ромашка»";
        first.address = "г. Москва, ул. Ленина, д. 1";
        first.console = "Пульт Центр";
        first.subtype = "(ОПС)";
        first.console_number = "1201";
        first.glob_day = "01.12.2026";
        first.weekday = "вт";
        second.id = "2";
        second.object_name = "Склад «Ромашка»";
        second.address = "г. Москва, ул. Мира, д. 20";
        second.status__label = "process";
        View row = rebind(app, new RVAdapterTasksOld(new ArrayList<>(List.of(first, second))), 0, 1);
        assertEquals("", text(row, R.id.tvObjectName));
        assertEquals("", text(row, R.id.tvConsoleNumber));
        assertEquals("", text(row, R.id.tvDate));
    }

    /** Tabs made without the object's data: the documents tab stays empty, a marketing task is sent with no doer. */
    @Test
    public void tabsWithoutObjectData() {
        ObjectActivity a = openObject("500");
        ObjectFragment f = new ObjectFragment();
        Bundle args = new Bundle();
        args.putString("bind", "500");
        // A bind object with no fields, so the fragment has no object data to fill doers or
        // documents from.
        args.putString("jsonstring", "{\"bind\":{}}");
        f.setArguments(args);
        // The documents fragment is added under the tag "documents" with no container, and
        // commitNow runs both adds at once so that addTag can be called straight after.
        a.getSupportFragmentManager().beginTransaction().add(new DocumentsOfObjectFragment(), "documents")
                .add(android.R.id.content, f).commitNow();
        f.addTag();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spDialogTypeTask)).setSelection(1);
        settle(100);
        ((EditText) d.findViewById(R.id.etDialogComment)).setText("Продлить договор");
        d.findViewById(R.id.idOK).performClick();
        waitFor(() -> lastToast().equals("Заявка отправлена!"));
        // optInt gives 0 both for a doer of 0 and for one left out, so this assert accepts either.
        assertEquals(0, read(app.getJSONApi().getTask("9")).optJSONObject("task").optInt("doer"));
    }

    private Dialog openNewTaskDialog(ObjectActivity a) {
        a.findViewById(R.id.fabAddTask).performClick();
        // The latest dialog is taken only once it holds idOK, so an earlier dialog is not mistaken
        // for the new-task one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.idOK) != null);
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject sendNewTask(Dialog d, int typePosition, String comment) {
        ((Spinner) d.findViewById(R.id.spDialogTypeTask)).setSelection(typePosition);
        // settle(100) lets the spinner's selection handler run before the comment is typed.
        settle(100);
        ((EditText) d.findViewById(R.id.etDialogComment)).setText(comment);
        d.findViewById(R.id.idOK).performClick();
        waitFor(() -> lastToast().equals("Заявка отправлена!"));
        // Task 9 is read back as the one just created; every send in these tests expects it there.
        return read(app.getJSONApi().getTask("9")).optJSONObject("task");
    }

    @Test
    public void newTaskForMarketingGoesToResponsibleManager() {
        ObjectActivity a = openObject("500");
        // a photo left from an earlier task is not sent with this one
        ObjectFragment card = (ObjectFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(ObjectFragment.class::isInstance).findFirst().get();
        // A 1×1 bitmap is enough to show up in file_list if it were attached.
        card.photo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        JSONObject t = sendNewTask(openNewTaskDialog(a), 1, "Продлить договор");
        // file_list is empty, so the leftover photo was dropped.
        assertEquals(0, t.optJSONArray("file_list").length());
        assertEquals(6, t.optInt("task_type"));
        // Marketing goes to doer 15 on object 100, while the repair type in the next test goes to
        // doer 13.
        assertEquals(15, t.optInt("doer"));
        assertEquals(100, t.optInt("object"));
        assertEquals("Продлить договор", t.optString("comment"));
    }

    @Test
    public void newTaskChecksTypeThenCommentAndRepairGoesToFirstEngineer() {
        ObjectActivity a = openObject("500");
        Dialog d = openNewTaskDialog(a);
        // Pressing OK with nothing chosen flags the type first and leaves the comment unchecked.
        d.findViewById(R.id.idOK).performClick();
        assertEquals("Выберите тип заявки", ((TextView) d.findViewById(R.id.tvTypeTaskErr)).getError());
        ((Spinner) d.findViewById(R.id.spDialogTypeTask)).setSelection(2);
        settle(100);
        d.findViewById(R.id.idOK).performClick();
        // With a type chosen, the comment is checked next, and the dialog stays open while either
        // is missing.
        assertEquals("Введите комментарий к заявке", ((TextView) d.findViewById(R.id.etDialogComment)).getError());
        assertTrue(d.isShowing());

        // sendNewTask selects position 2 again, which leaves the choice unchanged.
        JSONObject t = sendNewTask(d, 2, "Не работает датчик");
        assertEquals(3, t.optInt("task_type"));
        assertEquals(13, t.optInt("doer"));
        // A successful send closes the dialog.
        assertFalse(d.isShowing());
    }
}
