/*
 * Shows the messages in the application's filteredPCN list, one card each with the message text,
 * date and time, and a level label. The adapter holds no list of its own; it reads
 * state.filteredPCN on every count and bind. The list is therefore shared with rcApplication, and
 * changes to it must be followed by a notify call so that counts and positions agree. Each
 * alertLevel picks a label and a background and text color pair, which is applied to the whole
 * card.
 */
package com.torverio.rv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.databinding.ItemMessageBinding;
import com.torverio.rcApplication;
import com.torverio.rf.RFPCNItemH;

public class RVAdapterPCN extends RecyclerView.Adapter<RVAdapterPCN.MessagesViewHolder> {
    rcApplication state;

    public RVAdapterPCN(rcApplication state) {
        this.state = state;
    }

    @Override
    public int getItemCount() {
        // The count follows filteredPCN as it stands at each call.
        return state.filteredPCN.size();
    }

    @NonNull
    @Override
    public MessagesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // View binding inflates item_message and gives the holder typed access to its views.
        return new MessagesViewHolder(ItemMessageBinding
                .inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MessagesViewHolder messagesViewHolder, int i) {
        RFPCNItemH rfpcnItem = state.filteredPCN.get(i);

        int colorBack;
        int colorText;
        messagesViewHolder.binding.tvMessage.setText(rfpcnItem.messageText);
        // Date and time are joined with one space, e.g. date "A" and time "B" give "A B".
        messagesViewHolder.binding.tvDatetime.setText(String.format("%s %s", rfpcnItem.date, rfpcnItem.time));
        // Only levels 1, 2, 3, 4, 6, 9 and 11 have their own label and colors; any other value,
        // including 0, 5 or a negative, falls to the default white card with black text.
        switch (rfpcnItem.alertLevel) {
            case 1:
                messagesViewHolder.binding.tvLevel.setText("постановка");
                colorBack = Color.BLUE;
                colorText = Color.WHITE;
                break;
            case 2:
                messagesViewHolder.binding.tvLevel.setText("предупреждение");
                colorBack = 0xFFFDC42B;
                colorText = Color.BLACK;
                break;
            case 3:
                messagesViewHolder.binding.tvLevel.setText("снятие");
                colorBack = 0xFF336633;
                colorText = Color.WHITE;
                break;
            case 4:
                messagesViewHolder.binding.tvLevel.setText("инфо");
                colorBack = 0xFF808080;
                colorText = Color.WHITE;
                break;
            case 6:
                messagesViewHolder.binding.tvLevel.setText("контроль");
                colorBack = 0xFFFADC0E;
                colorText = 0xFF333333;
                break;
            case 9:
                messagesViewHolder.binding.tvLevel.setText("тревога");
                colorBack = Color.RED;
                colorText = Color.WHITE;
                break;
            case 11:
                messagesViewHolder.binding.tvLevel.setText("проверка ТК");
                colorBack = 0xFF9EEC26;
                colorText = Color.YELLOW;
                break;
            default:
                messagesViewHolder.binding.tvLevel.setText("служебные");
                colorBack = Color.WHITE;
                colorText = Color.BLACK;
                break;

        }
        // Every bind sets the same pair on all three texts and on the card, so a recycled card
        // never keeps an earlier level's colors.
        messagesViewHolder.binding.tvLevel.setBackgroundColor(colorBack);
        messagesViewHolder.binding.tvLevel.setTextColor(colorText);
        messagesViewHolder.binding.tvMessage.setBackgroundColor(colorBack);
        messagesViewHolder.binding.tvMessage.setTextColor(colorText);
        messagesViewHolder.binding.tvDatetime.setBackgroundColor(colorBack);
        messagesViewHolder.binding.tvDatetime.setTextColor(colorText);
        messagesViewHolder.binding.cv.setBackgroundColor(colorBack);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class MessagesViewHolder extends RecyclerView.ViewHolder {
        /**
         * The binding is kept so that onBindViewHolder reaches the row's views without
         * findViewById.
         */
        private final ItemMessageBinding binding;

        MessagesViewHolder(ItemMessageBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }
}
