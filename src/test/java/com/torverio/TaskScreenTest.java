/*
 * Runs TaskActivity2 on the server's task 1 through its tabs: details, contacts with call intents,
 * history, and files with preview and download. It also covers the report dialog with its distance
 * rule, routing on the osmdroid map and hand-off to an external navigator. GPS fixes go through
 * fixAt, which waits until the map's location overlay holds the fix; server parameters go through
 * loadSysParams. The geocoder is shadowed to find nothing and to record whether it was called on
 * the main thread. Several asserts bind recycled rows twice to check that nothing from the earlier
 * item remains.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.torverio.itm.ClientUser;
import com.torverio.itm.Report;
import com.torverio.itm.Task;
import com.torverio.rf.RFSysParams;
import com.torverio.rf.RFTaskInfo;
import com.torverio.rv.RVAdapterClientUserList;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** TaskActivity2 and its tabs on the stand-in server's task 1 (object 100, centre LAT,LON). */
@Config(shadows = TaskScreenTest.NoGeocoder.class)
public class TaskScreenTest extends AppTest {
    /**
     * The object's centre as the server returns it; latitude offsets from it set the distance, at
     * about 111 m per 0.001°.
     */
    private static final double LAT = 55.751244, LON = 37.618423;

    /** A device whose geocoder finds nothing (Robolectric's would keep the main thread 15 s, then fail). */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        /** Whether it was ever asked on the main thread, which a lookup over the network would freeze. */
        static volatile boolean askedOnMain;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // |= keeps the flag true once any call has come from the main looper.
            askedOnMain |= Looper.myLooper() == Looper.getMainLooper();
            // Returns an empty list, so no address is ever found.
            return new ArrayList<>();
        }
    }

    @Test
    public void taskCardShowsDetailsContactsHistoryAndFiles() {
        login("tech", "tech123");
        TaskActivity2 a = openTask();
        waitForText(a, "Заявка №1");
        waitForText(a, "Комментарий: Плановое ТО: проверить датчики движения");
        // The info extra passed by openTask is shown on the card.
        assertTrue(texts(a).contains("Инфо из списка"));
        // Any lookup ran off the main thread.
        assertFalse(NoGeocoder.askedOnMain);

        tab(a, 1);
        RecyclerView contacts = a.findViewById(R.id.rvClientUserList);
        // The server's task has two contacts.
        waitFor(() -> contacts.getAdapter() != null && contacts.getChildCount() == 2);
        waitForText(a, "Иванов Пётр Ильич");
        // the row's last phone is the one dialled
        contacts.getChildAt(0).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 495 123-45-67", call.getData().toString());
        // a contact without a phone, on a row that showed one, has no number to dial
        ClientUser withPhone = new ClientUser(), without = new ClientUser();
        withPhone.setPhone_type("Мобильный");
        withPhone.setPhone("+7 495 123-45-67");
        without.setGeneral("Сидоров Олег");
        // The phoneless contact's tvName is empty even though its general field is set, so nothing
        // of the first contact's row remains.
        assertEquals("", text(rebind(a, new RVAdapterClientUserList(new ArrayList<>(List.of(withPhone, without))), 0, 1), R.id.tvName));

        tab(a, 2);
        waitForText(a, "Заявка создана");

        tab(a, 3);
        RecyclerView files = a.findViewById(R.id.rvFiles);
        waitFor(() -> files.getChildCount() == 1);
        View row = files.getChildAt(0);
        // In a file row, tvObjectName holds the file name.
        assertEquals("task_1.png", ((TextView) row.findViewById(R.id.tvObjectName)).getText().toString());
        row.findViewById(R.id.iv).performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.ivImage);
        // The preview loads asynchronously, so the test waits for the drawable.
        waitFor(() -> preview.getDrawable() != null);
        ShadowDialog.getLatestDialog().dismiss();

        row.findViewById(R.id.ivDownload).performClick();
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The download URI is the server URL plus /media/upload/ and the file name.
        assertEquals(app.getURL() + "/media/upload/task_1.png",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void reportFromNearbyReachesServerAndHistory() {
        grantAll();
        login("tech", "tech123");
        // Loaded so that the server's report distance applies rather than the default.
        loadSysParams();
        TaskActivity2 a = openTask();
        fixAt(a, LAT + 0.0009, LON); // about 100 m
        // a photo left from an earlier report is not sent with this one
        FragmentTask task = (FragmentTask) a.getSupportFragmentManager().getFragments().stream()
                .filter(FragmentTask.class::isInstance).findFirst().get();
        // The photo is set on the task tab's fragment before the dialog opens; the file_list check
        // below shows it was not sent.
        task.photo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        a.findViewById(R.id.fab_add_tag).performClick();
        Dialog d = waitForDialog(R.id.idOK);
        // The fix is about 100 m away, so the distance in the toast begins with "10".
        assertTrue(lastToast().startsWith("Создайте отчет. Расстояние до объекта 10"));

        View ok = d.findViewById(R.id.idOK);
        ok.performClick();
        // Pressing OK with nothing chosen flags the status before the comment.
        assertEquals("Заполните степень исполнения", String.valueOf(((TextView) d.findViewById(R.id.tvStatusErr)).getError()));
        ((Spinner) d.findViewById(R.id.spDialogStatus)).setSelection(2);
        // Position 2 is the status the history later shows as "Выполнен".
        settle(200);
        TextView comment = d.findViewById(R.id.etDialogComment);
        ok.performClick();
        assertEquals("Введите комментарий к заявке", String.valueOf(comment.getError()));
        comment.setText("Датчики проверены");
        ok.performClick();
        // Success is reported in an AlertDialog, not in a toast.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Отчет отправлен!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // the history, loaded anew from the server, ends with the report and its status
        tab(a, 2);
        RecyclerView history = a.findViewById(R.id.rvHistory);
        waitFor(() -> history.getAdapter() != null);
        // The list is scrolled to the end so the last row, the new report, is laid out.
        history.scrollToPosition(history.getAdapter().getItemCount() - 1);
        settle(100);
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("Выполнен", "Датчики проверены")));
        TextView row = history.getChildAt(history.getChildCount() - 1).findViewById(R.id.tvObjectName);
        assertTrue(row.getText().toString(), row.getText().toString().endsWith(" Петров Иван Сергеевич")); // the report's doer
        // Task 1 still has only its one earlier file, task_1.png, so the leftover photo added
        // none.
        assertEquals(1, ObjectCardTest.read(app.getJSONApi().getTask("1")).optJSONObject("task").optJSONArray("file_list").length());
        // a log row without a transfer, bound where the report was, shows no status
        RecyclerView.Adapter<?> rows = history.getAdapter();
        // Binding row 0 onto the view last used by the report's row must clear tvContractName.
        assertEquals("", text(rebind(a, rows, rows.getItemCount() - 1, 0), R.id.tvContractName));
    }

    /** A task through a parcel keeps its fields and lists, and what follows it; a complete date of "null" is none. */
    @Test
    public void taskParcelAndNullCompleteDate() {
        Task t = new Task();
        t.comment = "Плановое ТО";
        t.id = "1";
        t.address = "г. Москва, ул. Ленина, д. 1";
        t.subtype = "(ОПС)";
        Parcel p = Parcel.obtain();
        // The string written after the task checks that reading the task consumes exactly what
        // writing it produced.
        p.writeParcelable(t, 0);
        p.writeString("next");
        // Rewinds the parcel so it is read back from the start.
        p.setDataPosition(0);
        Task r = p.readParcelable(Task.class.getClassLoader());
        assertEquals(List.of("Плановое ТО", "1", "г. Москва, ул. Ленина, д. 1", "(ОПС)"), List.of(r.comment, r.id, r.address, r.subtype));
        assertEquals("next", p.readString());
        // addReport works on the rebuilt task, so its report list exists after unparcelling.
        r.addReport(new Report());
        assertEquals(1, r.report_list.size());
        p.recycle();

        RFTaskInfo info = new RFTaskInfo();
        // The literal text "null" reads as no date.
        info.completeDate = "null";
        assertEquals("", info.getCompleteDate());
    }

    @Test
    public void reportDistanceRule() {
        grantAll();
        login("tech", "tech123");
        TaskActivity2 a = openTask();
        View add = a.findViewById(R.id.fab_add_tag);
        add.performClick();
        // With no fix yet, the report is refused by toast before any distance check.
        assertEquals("Ваши координаты еще не определены, попробуйте повторить позже!", lastToast());

        // about 280 m: beyond the default 250 m while the server's parameters are not loaded
        fixAt(a, LAT + 0.0025, LON);
        // 0.0025° is about 278 m, past the 250 m default.
        add.performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(refused).getMessage()).startsWith("Для создания отчета необходимо прибыть на объект"));
        refused.dismiss();

        // the server's SUR_REPORT_DISTANCE (300) replaces the default
        loadSysParams();
        // The fix is still about 278 m away, which is now under the server's 300.
        add.performClick();
        waitForDialog(R.id.idOK).dismiss();

        // 0 turns the rule off: allowed 5 km away
        app.sysParams = new Gson().fromJson("{\"SUR_REPORT_DISTANCE\":0}", RFSysParams.class);
        // 0.045° is about 5 km.
        fixAt(a, LAT + 0.045, LON);
        add.performClick();
        waitForDialog(R.id.idOK);
    }

    @Test
    public void routeAndDirectionsThroughRoutingStandIn() {
        grantAll();
        login("tech", "tech123");
        TaskActivity2 a = openTask();
        fixAt(a, LAT + 0.0009, LON);
        MapView map = a.findViewById(R.id.map);
        a.findViewById(R.id.fab_navigate).performClick();
        // A single Polyline means the route was drawn.
        waitFor(() -> overlays(map, Polyline.class).size() == 1);
        List<String> titles = new ArrayList<>();
        for (Marker m : overlays(map, Marker.class)) titles.add(m.getTitle());
        // The route's steps are added as markers titled "Шаг n".
        assertTrue(titles.toString(), titles.containsAll(List.of("Шаг 0", "Шаг 1")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_directions).getVisibility());

        a.findViewById(R.id.fab_directions).performClick();
        Dialog d = waitForDialog(R.id.lvDirections);
        settle(100);
        List<String> rows = viewTexts(d.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("0. Начинайте движение") && rows.contains("1. Вы прибыли"));
        // Each step row gives the distance and the time.
        assertTrue(rows.toString(), rows.contains("100 м, 0 мин"));
        d.dismiss();

        // a second press takes the route away and keeps the object's marker
        a.findViewById(R.id.fab_navigate).performClick();
        assertTrue(overlays(map, Polyline.class).isEmpty());
        // Only the object's marker is left.
        assertEquals(1, overlays(map, Marker.class).size());
    }

    @Test
    public void otherAppProviderStartsExternalNavigation() {
        // Route provider 3 hands navigation to another app instead of drawing the route.
        app.setRoute(3);
        login("tech", "tech123");
        TaskActivity2 a = openTask();
        a.findViewById(R.id.fab_navigate).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // LAT and LON are printed through Double.toString, giving "55.751244,37.618423".
        assertEquals("google.navigation:mode=d&q=" + LAT + "," + LON, nav.getData().toString());
        // The object's marker is still drawn on the map.
        assertFalse(overlays(a.findViewById(R.id.map), Marker.class).isEmpty());
    }

    /** Opens task 1 as the tasks list does and waits for the object's marker. */
    private TaskActivity2 openTask() {
        // Uses the same extras the tasks list passes.
        TaskActivity2 a = launch(TaskActivity2.class, new Intent().putExtra("id", "1")
                .putExtra("info", "Инфо из списка").putExtra("console_number", "1201"));
        // The marker appears once the task has loaded, so it marks the screen as ready.
        waitFor(() -> a.findViewById(R.id.map) != null && !overlays(a.findViewById(R.id.map), Marker.class).isEmpty());
        return a;
    }

    private void loadSysParams() {
        // Starts the load; sysParams is set when the reply arrives.
        app.getSysParams();
        waitFor(() -> app.sysParams != null);
    }

    private void tab(TaskActivity2 a, int i) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(i).select();
        // settle lets the selected tab's content load.
        settle(100);
    }

    /** A GPS fix through the location manager; the task tab polls its location overlay every 250 ms. */
    private void fixAt(TaskActivity2 a, double lat, double lon) {
        gpsFix(lat, lon);
        // Takes the first overlay of that class, since overlays keeps the map's order.
        MyLocationNewOverlay me = overlays(a.findViewById(R.id.map), MyLocationNewOverlay.class).get(0);
        // Matching the latitude makes the test wait for this fix, not an earlier one.
        waitFor(() -> me.getMyLocation() != null && me.getMyLocation().getLatitude() == lat);
        // 1000 ms covers four of the tab's 250 ms polls, so the fix reaches the tab.
        settle(1000);
    }

    private static Dialog waitForDialog(int viewId) {
        // The latest dialog must be showing and contain viewId, which tells the report and
        // directions dialogs apart from any earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static <T> List<T> overlays(View map, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // Keeps the map's overlay order.
        for (Overlay o : ((MapView) map).getOverlays()) if (cls.isInstance(o)) out.add(cls.cast(o));
        return out;
    }

    private static List<String> viewTexts(View v) {
        List<String> out = new ArrayList<>();
        // Buttons and other TextView subclasses count too.
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        // Walks the children depth-first, in layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(viewTexts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
