/*
 * Fills a ListView row for each RoadNode of a route, showing its step number, its instruction
 * text, its length and duration text, and an icon chosen from its maneuver type. getView reuses
 * the row it is passed and inflates list_directions only when there is none. Each call then sets
 * every shown view, so a recycled row keeps nothing from the node it showed before.
 */
package com.torverio.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.R;
import com.torverio.rcApplication;

import java.util.List;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadNode;

public class DirAdapter extends ArrayAdapter<RoadNode> {
    rcApplication state;
    List<RoadNode> items;

    public DirAdapter(Context context, rcApplication state, List<RoadNode> objects) {
        // Resource id 0 is passed because getView inflates its own layout; getItem reads from the
        // list given here.
        super(context, 0, objects);
        items = objects;
        this.state = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoadNode item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_directions, parent, false);
        }

        TextView v1 = convertView.findViewById(R.id.vtext1);
        TextView v2 = convertView.findViewById(R.id.vtext2);
        ImageView vimg = convertView.findViewById(R.id.vimg);

        String mInstructions = item.mInstructions;

        // A null or empty instruction falls back to a fixed continue text.
        if (mInstructions == null || mInstructions.isEmpty()) mInstructions = "Продолжайте движение";

        // The first row always gets the fixed start text, which replaces any instruction the node
        // has.
        if (position == 0) mInstructions = "Начинайте движение";

        // osmdroid bonuspack formats the length and duration; a null result becomes empty so the
        // trim below cannot fail.
        String dur = Road.getLengthDurationText(getContext(), item.mLength, item.mDuration);
        if (dur == null || dur.isEmpty()) dur = "";
        // Each listed maneuver code picks its own drawable. Any other code gets ic_empty, which
        // also clears an icon left on a recycled row.
        switch (item.mManeuverType) {
            case 3:
                vimg.setImageResource(R.drawable.ic_slight_left);
                break;
            case 5:
                vimg.setImageResource(R.drawable.ic_sharp_left);
                break;
            case 4:
                vimg.setImageResource(R.drawable.ic_turn_left);
                break;
            case 8:
                vimg.setImageResource(R.drawable.ic_sharp_right);
                break;
            case 7:
                vimg.setImageResource(R.drawable.ic_turn_right);
                break;
            case 6:
                vimg.setImageResource(R.drawable.ic_slight_right);
                break;
            case 1:
                vimg.setImageResource(R.drawable.ic_continue);
                break;
            case 24:
                vimg.setImageResource(R.drawable.ic_arrived);
                break;
            default:
                vimg.setImageResource(R.drawable.ic_empty);
                break;
        }
        // Positions start at zero, so the first row reads "0. " followed by the start text; trim
        // drops spaces around the instruction.
        v1.setText(position + ". " + mInstructions.trim());
        v2.setText(dur.trim());
        return convertView;
    }
}
