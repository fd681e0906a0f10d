/*
 * Shows a list of ClientUser contacts in a RecyclerView, one card per entry with a name, phone
 * type, phone number, address and a call icon. The adapter keeps the given list by reference and
 * reads it on every count and bind, so changes to the list show only after the adapter is
 * notified. Tapping a card places a call to the number that card displays.
 */
package com.torverio.rv;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.R;
import com.torverio.itm.ClientUser;

import java.util.ArrayList;

public class RVAdapterClientUserList extends RecyclerView.Adapter<RVAdapterClientUserList.UsersViewHolder> {
    ArrayList<ClientUser> clientUsers;

    public RVAdapterClientUserList(ArrayList<ClientUser> clientUsers) {
        this.clientUsers = clientUsers;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is the number of cards.
        return clientUsers.size();
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // object_context1 is a shared layout whose view ids are reused for the contact fields, as
        // wired in UsersViewHolder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.object_context1, viewGroup, false);
        return new UsersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UsersViewHolder usersViewHolder, int i) {
        // A value left out clears its view, so a recycled row keeps nothing of another contact.
        if (clientUsers.get(i).getGeneral() != null) {
            usersViewHolder.userName.setText(clientUsers.get(i).getGeneral());
        } else {
            usersViewHolder.userName.setText("");
        }
        // Phone type and number are shown only as a pair. If either is null, both views are
        // cleared.
        if (clientUsers.get(i).phone_type != null && clientUsers.get(i).phone != null) {

            // The type gets a colon suffix, e.g. type "mobile" becomes "mobile: ".
            usersViewHolder.userPhoneType.setText(clientUsers.get(i).phone_type + ": ");
            usersViewHolder.userPhone.setText(clientUsers.get(i).phone);
        } else {
            usersViewHolder.userPhoneType.setText("");
            usersViewHolder.userPhone.setText("");
        }
        if (clientUsers.get(i).address != null) {
            usersViewHolder.userAddress.setText(clientUsers.get(i).address);
        } else {
            usersViewHolder.userAddress.setText("");
        }
        usersViewHolder.iv.setImageResource(R.drawable.call);
        // A new listener is set on each bind and replaces the one a recycled card had.
        usersViewHolder.itemView.setOnClickListener(
                view -> {
                    // The number is read from the card's view at click time, so it is the one
                    // shown; when that view was cleared the Uri is just "tel:".
                    String phone = usersViewHolder.userPhone.getText().toString();
                    // ACTION_CALL dials at once instead of opening the dialer. It needs the
                    // CALL_PHONE permission, and without it startActivity throws a
                    // SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:" + phone));
                    view.getContext().startActivity(intent);
                }
        );
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView userName;
        TextView userAddress;
        TextView userPhoneType;
        TextView userPhone;
        ImageView iv;

        /**
         * The name goes to tvObjectName, the address to tvContractStatusName, the phone type to
         * tvContractName and the number to tvName.
         */
        UsersViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            userName = itemView.findViewById(R.id.tvObjectName);
            userAddress = itemView.findViewById(R.id.tvContractStatusName);
            userPhoneType = itemView.findViewById(R.id.tvContractName);
            iv = itemView.findViewById(R.id.iv);
            userPhone = itemView.findViewById(R.id.tvName);
        }
    }
}
