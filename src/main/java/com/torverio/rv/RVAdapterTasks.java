/*
 * Binds a list of RFTask records to cards inflated from object_context, one card per list entry,
 * and opens TaskActivity2 when a card is tapped. The adapter uses the caller's list directly, so
 * its size and entries decide what RecyclerView shows. Holders are reused between positions, so
 * onBindViewHolder rewrites the texts, colours and typefaces it touches on each bind. The holder
 * looks up its views once, at creation. The click handler later reads the id, console number and
 * type text back from those views rather than from the task object.
 */
package com.torverio.rv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.R;
import com.torverio.TaskActivity2;
import com.torverio.Utils;
import com.torverio.rf.RFSubtypeList;
import com.torverio.rf.RFTask;

import java.util.ArrayList;

/**
 * Адаптер списка заявок
 */
public
class RVAdapterTasks extends RecyclerView.Adapter<RVAdapterTasks.TasksViewHolder> {

    /**
     * Holds one card's view lookups so that a bind only sets values; the field names do not match
     * the layout ids they point to, so the comments on the lookups tell which view shows what.
     */
    public static
    class TasksViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView taskTypeName;
        TextView taskID;
        TextView address;
        TextView complete_date;
        TextView tvDate;
        ImageView iv;
        TextView object_name;
        TextView tvNumberConsole;

        TasksViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            taskTypeName = itemView.findViewById(R.id.tvObjectName);
            taskID = itemView.findViewById(R.id.tvObjectID);
            address = itemView.findViewById(R.id.tvContractName); //название объекта
            complete_date = itemView.findViewById(R.id.tvContractID); //дата выполнения заявки
            tvDate = itemView.findViewById(R.id.tvDate);//дата или статус заявки
            iv = itemView.findViewById(R.id.iv); //иконка статуса заявки
            object_name = itemView.findViewById(R.id.tvContractStatusName); //адрес объекта
            tvNumberConsole = itemView.findViewById(R.id.tvConsoleNumber);

            Context c = itemView.getContext();
            complete_date.setTextColor(c.getResources().getColorStateList(R.color.colorSecondaryText,null));
        }
    }

    /**
     * The caller's list, used as given; a null entry in it is allowed and hides its row.
     */
    ArrayList<RFTask> tasks;

    public
    RVAdapterTasks(ArrayList<RFTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public
    TasksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_context, parent, false);
        return new TasksViewHolder(v);
    }

    @Override
    public
    int getItemCount() { return tasks.size();}


    @Override
    public
    void onBindViewHolder(final TasksViewHolder taskViewHolder, int position) {

        // A null entry binds nothing and returns early, its row hidden so that no earlier task
        // stays on it to be tapped.
        final RFTask task = tasks.get(position);
        taskViewHolder.itemView.setVisibility( task == null ? View.GONE : View.VISIBLE );
        // тут надо более подробно выяснить - почему такое может быть
        if( task == null ) return;

        // The concatenation turns the id into text, and the click handler later sends this text as
        // the "id" extra.
        taskViewHolder.taskID.setText( "" + task.id );
        taskViewHolder.address.setText( task.objectName );
        if( task.isCompleteDatePresent() ) {
            taskViewHolder.complete_date.setText( task.getCompleteDate() );
        } else {
            // A missing completion date shows as this placeholder mask, so the row does not keep a
            // date from an earlier bind.
            taskViewHolder.complete_date.setText( "__.__.____" );
        }
        taskViewHolder.object_name.setText( task.address );

        // сначала добавляем тип работы
        String taskTypeName = Utils.ns( task.console );
        // Subtype names are joined with "+" inside parentheses, skipping empty names, and the
        // group is appended only if some name was kept; names "A", "" and "B" give "(A+B)", while
        // all-empty names give "()" and nothing is added.
        if( null!=task.subtypeList && task.subtypeList.size()>0 ) {
            // добавляем подтип работ
            String subtypes = "(";
            // addPlus stays false until the first non-empty name is written, so no "+" comes
            // before it.
            boolean addPlus = false;
            for (RFSubtypeList subtype : task.subtypeList) {
                String subtypeName = subtype.getName();
                if (!TextUtils.isEmpty(subtypeName)) {
                    if (addPlus) subtypes += "+";
                    subtypes += subtypeName;
                    addPlus = true;
                }
            }
            subtypes += ")";
            if (!subtypes.equals("()")) taskTypeName += " " + subtypes;
        }
        // Trimming drops the leading space left when the console text is empty and subtypes were
        // appended, e.g. " (A)" becomes "(A)".
        taskTypeName = taskTypeName.trim();
        taskViewHolder.taskTypeName.setText( taskTypeName );

        // The console number is written only when it is positive, and cleared otherwise.
        if(task.consoleNumber > 0)
            taskViewHolder.tvNumberConsole.setText("" +task.consoleNumber );
        else
            taskViewHolder.tvNumberConsole.setText("");

        // The completion date is tvDate's default, and the status switch below replaces it with a
        // phrase for expired, done and today tasks; the white background undoes the yellow or pink
        // set on an earlier bind of this holder.
        taskViewHolder.tvDate.setText(task.getCompleteDate());
        taskViewHolder.complete_date.setBackgroundColor(Color.WHITE);

        //проверка для выбора нужной иконки для каждой заявки
        if (task.statusLabel != null) {
            // Each known label picks an icon; "new" also marks the completion date yellow, and any
            // other non-null label gets the error icon.
            switch (task.statusLabel) {
                case "expired":
                    taskViewHolder.iv.setImageResource(R.drawable.expired);
                    taskViewHolder.tvDate.setText("Просроченная заявка");
                    break;
                case "process":
                    taskViewHolder.iv.setImageResource(R.drawable.process);
                    break;
                case "new":
                    taskViewHolder.iv.setImageResource(R.drawable.new1);
                    taskViewHolder.complete_date.setBackgroundColor(Color.YELLOW);
                    break;
                case "done":
                    taskViewHolder.iv.setImageResource(R.drawable.ok);
                    taskViewHolder.tvDate.setText("Выполненная заявка");
                    break;
                case "today":
                    taskViewHolder.iv.setImageResource(R.drawable.ic_today_24);
                    taskViewHolder.tvDate.setText("Сегодняшняя заявка");
                    break;
                default:
                    taskViewHolder.iv.setImageResource(R.drawable.ic_error_24);
            }
        }

        // The underline is applied once tvDate holds its final text, so it spans the whole date or
        // status phrase from the first character to the last.
        taskViewHolder.tvDate.setTextSize(20);
        String udata = taskViewHolder.tvDate.getText().toString();
        SpannableString content = new SpannableString(udata);
        content.setSpan(new UnderlineSpan(), 0, udata.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        taskViewHolder.tvDate.setText(content);

        // colorId first holds the pink colour for the date background and then the BOLD style; a
        // viewed task keeps NORMAL, so both date views lose bold text from an earlier bind.
        int colorId = Typeface.NORMAL;
// дополнительный цвет - непросмотренная заявка
        if( !task.isViewed() ) {
            colorId = Color.rgb( 255,136,136 );
            taskViewHolder.complete_date.setBackgroundColor( colorId );
            colorId = Typeface.BOLD;
        }
        taskViewHolder.tvDate.setTypeface(null, colorId );
        taskViewHolder.complete_date.setTypeface(null, colorId );

        //обработчик нажатий
        taskViewHolder.itemView.setOnClickListener(v -> {
            // Values are read from the holder's views at tap time, so they belong to the task last
            // bound here; info joins console number and type text with a space, e.g. "12 Type
            // (A+B)", and starts with a space when no console number is shown.
            String id = taskViewHolder.taskID.getText().toString();
            String consoleNumber = taskViewHolder.tvNumberConsole.getText().toString();
            String info = consoleNumber + " " + taskViewHolder.taskTypeName.getText().toString();
            Intent intent = new Intent(v.getContext(), TaskActivity2.class);
            intent.putExtra("id", id);
            intent.putExtra("info", info);
            intent.putExtra("console_number", consoleNumber);
            v.getContext().startActivity(intent);
        });

    }

    @Override
    public
    void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
