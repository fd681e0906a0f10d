/*
 * Covers object search from NavigationActivity's drawer to ObjectsActivity's result list. A name
 * search lists both matching objects, and a row opens ObjectActivity with its bind and console
 * number. A search with no match shows a dialog whose OK closes the screen, and a server error
 * only shows a toast with an empty list. results builds the same extras the search button's intent
 * carries, and one test binds a row twice to check that nothing carries over.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.torverio.rf.RFObject;
import com.torverio.rv.RVAdapterObjects;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Object search: SearchFragment in the drawer, ObjectsActivity's results. */
public class ObjectSearchTest extends AppTest {

    /**
     * The extra keys match those on the intent the search button starts in the first test.
     */
    private ObjectsActivity results(String console, String name) {
        return launch(ObjectsActivity.class, new Intent().putExtra("console_number", console).putExtra("object__name", name));
    }

    @Test
    public void searchListsObjectsAndNoMatchShowsItsMessage() {
        login("tech", "tech123");
        grantAll();
        NavigationActivity nav = launch(NavigationActivity.class, new Intent());
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        TextView user = drawer.getHeaderView(0).findViewById(R.id.tvUser);
        // Waiting for the header name makes sure the user is loaded before the search item is
        // picked.
        waitFor(() -> user.getText().toString().equals("Петров Иван Сергеевич"));
        drawer.getMenu().performIdentifierAction(R.id.nav_search, 0);
        settle(200);
        ((EditText) nav.findViewById(R.id.etNameObject)).setText("ромашка");
        nav.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(nav).getNextStartedActivity();
        assertEquals(ObjectsActivity.class.getName(), search.getComponent().getClassName());

        // Robolectric only records the started intent, so the test launches it itself to see the
        // results.
        ObjectsActivity list = launch(ObjectsActivity.class, search);
        waitForText(list, "Склад «Ромашка»");
        assertTrue(texts(list).contains("Магазин «Ромашка»"));
        assertTrue(texts(list).contains("Номер на пульте: 1201"));
        // a row opens the object card with its bind and console number
        ((RecyclerView) list.findViewById(R.id.rvClientObjects)).getChildAt(0).performClick();
        // The card's intent carries the bind as a string and the console number under object_id.
        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(ObjectActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("500", card.getStringExtra("bind"));
        assertEquals("1201", card.getStringExtra("object_id"));

        // An empty console number, with a name that nothing matches.
        ObjectsActivity none = results("", "Нет такого");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("По заданным условиям объектов не найдено!", shadowOf(d).getMessage().toString());
        // Only pressing OK closes the screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(none::isFinishing);
    }

    /** A row bound to an object without a console number, after one with it, keeps no id of the one before. */
    @Test
    public void recycledRowKeepsNothingOfTheObjectBefore() {
        RFObject first = new RFObject(), second = new RFObject();
        // second leaves consoleNumber at the int default 0, which must show as empty, not as "0"
        // and not as first's 1201.
        first.consoleNumber = 1201;
        first.bind = 500;
        second.bind = 501;
        View row = rebind(app, new RVAdapterObjects(new ArrayList<>(List.of(first, second))), 0, 1);
        assertEquals("", text(row, R.id.tvObjectID));
        assertEquals("501", text(row, R.id.tvContractID));
    }

    @Test
    public void serverErrorIsShownAndScreenStays() {
        login("tech", "tech123");
        ObjectsActivity a = results("12x", "");
        // "12x" is not a number, so the request fails and the error text arrives as a toast.
        waitFor(() -> lastToast().equals("Номер на пульте должен быть числом"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(a.isFinishing());
        // The adapter exists but holds no rows.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rvClientObjects)).getAdapter().getItemCount());
    }
}
