/*
 * Builds the route settings screen in code, with no layout file: a label, then a radio group with
 * one button per entry of state.roadManagers. The button at index state.getRoute() starts out
 * checked. Each later choice is written back through state.setRoute as the checked button's index.
 */
package com.torverio;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Settings: the route provider, one of rcApplication.roadManagers, stored with setRoute.
 */
public class ConfigActivity extends rcActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Настройки");

        // 16 dp converted to pixels. At density 2.0 that is 32, and the int cast drops any
        // fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView tvRoute = new TextView(this);
        tvRoute.setText("Построение маршрута");
        root.addView(tvRoute);

        // The buttons follow the order of roadManagers, so a button's position is its route.
        RadioGroup rgRoute = new RadioGroup(this);
        for (String roadManager : state.roadManagers) {
            RadioButton rb = new RadioButton(this);
            // RadioGroup.check and the listener work by view id, so each button needs its own id.
            rb.setId(View.generateViewId());
            rb.setText(roadManager);
            rgRoute.addView(rb);
        }
        // getRoute() must be from 0 to the entry count minus one. Otherwise getChildAt gives null.
        rgRoute.check(rgRoute.getChildAt(state.getRoute()).getId());
        // The listener is set after the initial check, so restoring the saved choice does not call
        // setRoute.
        rgRoute.setOnCheckedChangeListener((group, checkedId) ->
                state.setRoute(group.indexOfChild(group.findViewById(checkedId))));
        root.addView(rgRoute);

        setContentView(root);
    }
}
