/*
 * Lists RFObject entries as cards that show a name, console number, bind value and guard subtypes,
 * and opens ObjectActivity when a card is tapped. The click handler reads the object id and bind
 * back from the card's own text views. Whatever onBindViewHolder wrote there, including empty text
 * for zero values, is what ObjectActivity receives as string extras. The adapter keeps the list by
 * reference and reads it on each count and bind.
 */
package com.torverio.rv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.ObjectActivity;
import com.torverio.R;
import com.torverio.rf.RFObject;
import com.torverio.rf.RFSubtype;

import java.util.ArrayList;

public class RVAdapterObjects extends RecyclerView.Adapter<RVAdapterObjects.ObjectsViewHolder> {
    ArrayList<RFObject> objects;

    public RVAdapterObjects(ArrayList<RFObject> objects) {
        this.objects = objects;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @NonNull
    @Override
    public ObjectsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.objects_context, viewGroup, false);
        return new ObjectsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ObjectsViewHolder objectsViewHolder, int position) {
        // For a null entry no text is set, but the click listener below is still attached.
        RFObject rfObject = objects.get(position);
        if (rfObject != null) {
            objectsViewHolder.objectName.setText(rfObject.getName());
            // consoleNumber 0 means no console number. The status text and objectID are then
            // cleared.
            if(rfObject.consoleNumber!=0) {
                objectsViewHolder.contractStatusName.setText("Номер на пульте: " + rfObject.consoleNumber);
                // The same number is also kept in objectID as bare text, which the click handler
                // sends as object_id; e.g. console number 42 shows the label with 42 and stores
                // "42".
                objectsViewHolder.objectID.setText(Integer.toString(rfObject.consoleNumber));
            }else {
                objectsViewHolder.contractStatusName.setText("");
                objectsViewHolder.objectID.setText("");
            }
            // A bind of 0 counts as absent and leaves contractID empty, so the intent then carries
            // an empty bind.
            if (rfObject.bind!=0){
                objectsViewHolder.contractID.setText(Integer.toString(rfObject.bind));
            }else objectsViewHolder.contractID.setText("");
            // Subtype names are joined with "+", e.g. names A, B, C give "A+B+C" inside the
            // parentheses; an empty list gives empty parentheses.
            if (rfObject.subtypeList!=null){
                String result = "";
                for (RFSubtype subtype : rfObject.subtypeList) {
                    result = result.isEmpty()? subtype.getName() : result+"+"+ subtype.getName();
                }
                objectsViewHolder.contractName.setText("Подтип охраны: (" + result + ")");
            } else objectsViewHolder.contractName.setText("");
        }

        objectsViewHolder.itemView.setOnClickListener(
                view -> {
                    // Both values are read at click time from this card's views, not from the
                    // list, so they match what the card shows.
                    String objectID = objectsViewHolder.objectID.getText().toString();
                    String bind = objectsViewHolder.contractID.getText().toString();
                    // The holder's context comes from the item view, and it both builds the intent
                    // and starts the activity.
                    Intent intentObjectActivity = new Intent(objectsViewHolder.ctx, ObjectActivity.class);
                    intentObjectActivity.putExtra("bind", bind);
                    intentObjectActivity.putExtra("object_id", objectID);
                    objectsViewHolder.ctx.startActivity(intentObjectActivity);
                }
        );
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class ObjectsViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView objectName;
        TextView objectID;
        TextView contractName;
        TextView contractID;
        TextView contractStatusName;
        Context ctx;

        ObjectsViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            objectName = itemView.findViewById(R.id.tvObjectName);
            objectID = itemView.findViewById(R.id.tvObjectID);
            contractName = itemView.findViewById(R.id.tvContractName);
            contractID = itemView.findViewById(R.id.tvContractID);
            contractStatusName = itemView.findViewById(R.id.tvContractStatusName);
            ctx = itemView.getContext();
            // Colors are set once per holder instead of on each bind because every card uses the
            // same ones; getColor with a theme argument needs API 23 or later.
            contractID.setTextColor(ctx.getResources().getColor(R.color.colorText, null));
            objectID.setTextColor(ctx.getResources().getColor(R.color.colorText, null));
            contractStatusName.setTextColor(ctx.getResources().getColor(R.color.colorPrimaryText, null));
            contractName.setTextColor(ctx.getResources().getColor(R.color.colorPrimaryText, null));
            objectName.setTextColor(ctx.getResources().getColor(R.color.colorPrimaryText, null));
        }
    }
}
