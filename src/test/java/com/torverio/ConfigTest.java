/*
 * Checks that the route option picked among ConfigActivity's radio buttons decides what
 * app.getRoadManager returns. It also checks that a stored Constants.ROUTE value outside the
 * options is pulled back to the nearest end. Buttons are located by their visible text through a
 * recursive walk of the activity's view tree.
 */
package com.torverio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.osmdroid.bonuspack.routing.GraphHopperRoadManager;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;

public class ConfigTest extends AppTest {
    @Test
    public void chosenRouteProviderIsTheOneGetRoadManagerUses() {
        ConfigActivity a = launch(ConfigActivity.class, new Intent());
        assertTrue(radio(a, "OSRM (бесплатный)").isChecked());
        radio(a, "GraphHopper (коммерческий)").performClick();
        assertTrue(app.getRoadManager(a) instanceof GraphHopperRoadManager);
        radio(a, "Другое приложение (2GIS, GoogleMaps и т.д.)").performClick();
        // The third option gives no road manager at all, so callers get null.
        assertNull(app.getRoadManager(a));
    }

    @Test
    public void storedRouteOutOfRangeIsClamped() {
        // 7 lies above the last of the three options and -2 below the first; the screen and
        // getRoadManager must treat them as the third option and OSRM respectively.
        app.getPrefs().edit().putInt(Constants.ROUTE, 7).commit();
        ConfigActivity a = launch(ConfigActivity.class, new Intent());
        assertTrue(radio(a, "Другое приложение (2GIS, GoogleMaps и т.д.)").isChecked());
        assertNull(app.getRoadManager(a));

        app.getPrefs().edit().putInt(Constants.ROUTE, -2).commit();
        ConfigActivity b = launch(ConfigActivity.class, new Intent());
        assertTrue(radio(b, "OSRM (бесплатный)").isChecked());
        assertTrue(app.getRoadManager(b) instanceof OSRMRoadManager);
    }

    private static RadioButton radio(ConfigActivity a, String text) {
        RadioButton rb = find(a.getWindow().getDecorView(), text);
        // Listing every text on the screen in the failure shows which labels exist when a caption
        // no longer matches.
        if (rb == null) throw new AssertionError("no \"" + text + "\" in " + texts(a));
        return rb;
    }

    private static RadioButton find(View v, String text) {
        // Depth-first in child order, so the first matching button wins; contentEquals compares
        // only the characters of the CharSequence, so styled text still matches.
        if (v instanceof RadioButton && text.contentEquals(((RadioButton) v).getText())) return (RadioButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton rb = find(((ViewGroup) v).getChildAt(i), text);
                if (rb != null) return rb;
            }
        return null;
    }
}
