/*
 * Binds a list of Task records to the same object_context cards as RVAdapterTasks and opens
 * TaskActivity2 on tap with the same three extras. A Task text field counts as missing when it is
 * null or equal to the text "null". Each text view is rewritten on every bind, and an empty string
 * stands in for a missing value, so a reused holder does not keep another task's text. The click
 * handler reads id, console number and type text back from the bound views.
 */
package com.torverio.rv;

import android.content.Context;
import android.content.Intent;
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
import com.torverio.itm.Task;

import java.util.ArrayList;

/**
 * Прежний адаптер списка заявок
 */
public
class RVAdapterTasksOld extends RecyclerView.Adapter<RVAdapterTasksOld.TasksViewHolder> {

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
            object_name = itemView.findViewById(R.id.tvContractStatusName); //адрес, тип работ и комментарий
            tvNumberConsole = itemView.findViewById(R.id.tvConsoleNumber);

            Context c = itemView.getContext();
            complete_date.setTextColor(c.getResources().getColorStateList(R.color.colorSecondaryText,null));
        }
    }

    /**
     * The caller's list, used as given; its size is the item count.
     */
    ArrayList<Task> tasks;

    public
    RVAdapterTasksOld(ArrayList<Task> tasks) {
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

        Task task = tasks.get(position);

        // The id becomes text through toString, and the tap handler sends that text as the "id"
        // extra.
        taskViewHolder.taskID.setText( task.id.toString() );
        // Fields here may hold the literal text "null", so they are compared against it as well as
        // checked for null. A value left out clears its view, so a recycled row shows nothing
        // stale.
        if (task.object_name != null && !task.object_name.equals("null")) {
            taskViewHolder.address.setText( task.object_name );
        } else {
            taskViewHolder.address.setText("");
        }
        if (task.isCompleteDatePresent())  taskViewHolder.complete_date.setText( task.getCompleteDate() );
        else taskViewHolder.complete_date.setText("");
        // The object view gathers address, work type name and comment, each after a blank line;
        // address "A", no type and comment "C" give "A", an empty line, then "C", and a missing
        // address leaves the text starting with the blank line.
        String objectText = (task.address != null && !task.address.equals("null")) ? task.address : "";

        if (!TextUtils.isEmpty(task.task_type__name) && !task.task_type__name.equals("null")){
            objectText += "\n\n" + task.task_type__name;}

        // The comment is only checked for emptiness, not compared with the text "null".
        if (!TextUtils.isEmpty(task.comment)){
            objectText += "\n\n" + task.comment;}

        taskViewHolder.object_name.setText(objectText);

        // Console and subtype are shown together, after a leading space, only when both are
        // present; otherwise the view is cleared, which also empties the type part of the info
        // extra.
        if (task.console != null && !task.console.equals("null") && task.subtype != null && !task.subtype.equals("null")) {
            taskViewHolder.taskTypeName.setText(" " +task.console + " " +task.subtype);
        } else {
            taskViewHolder.taskTypeName.setText("");
        }
        if (task.console_number != null && !task.console_number.equals("null")) {
            taskViewHolder.tvNumberConsole.setText(task.console_number);
        } else {
            taskViewHolder.tvNumberConsole.setText("");
        }

        //проверка для выбора нужной иконки для каждой заявки
        if (task.status__label != null) {
            // Labels other than these four, and a null label, leave the icon view as it was.
            switch (task.status__label) {
                case "expired":
                    taskViewHolder.iv.setImageResource(R.drawable.expired);
                    break;
                case "process":
                    taskViewHolder.iv.setImageResource(R.drawable.process);
                    break;
                case "new":
                    taskViewHolder.iv.setImageResource(R.drawable.new1);
                    break;
                case "done":
                    taskViewHolder.iv.setImageResource(R.drawable.ok);
                    break;
            }
        }

        //вывод даты заявки, если она известна
        if (task.glob_day != null && task.weekday != null) {
            taskViewHolder.tvDate.setTextSize(20);
            taskViewHolder.tvDate.setText(task.glob_day + "    " + task.weekday);
            // The text is read back so that the span covers exactly what was set, from index 0 to
            // its length.
            String udata = taskViewHolder.tvDate.getText().toString();
            SpannableString content = new SpannableString(udata);
            content.setSpan(new UnderlineSpan(), 0, udata.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            taskViewHolder.tvDate.setText(content);

            //проверка для вывода нужного сообщения о статусе завки (Просроченные заявки)
        } else if ("expired".equals(task.status__label)) {
            taskViewHolder.tvDate.setText("Просроченная заявка");
            taskViewHolder.tvDate.setTextSize(20);
            String udata = taskViewHolder.tvDate.getText().toString();
            SpannableString content = new SpannableString(udata);
            content.setSpan(new UnderlineSpan(), 0, udata.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            taskViewHolder.tvDate.setText(content);

            //проверка для вывода нужного сообщения о статусе завки (done)
        } else if ("done".equals(task.status__label)) {
            taskViewHolder.tvDate.setText("Выполненная заявка");
            taskViewHolder.tvDate.setTextSize(20);
            String udata = taskViewHolder.tvDate.getText().toString();
            SpannableString content = new SpannableString(udata);
            content.setSpan(new UnderlineSpan(), 0, udata.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            taskViewHolder.tvDate.setText(content);
        } else {
            taskViewHolder.tvDate.setText("");
        }

        //обработчик нажатий
        taskViewHolder.itemView.setOnClickListener(v -> {
            // Values come from the views at tap time; info is the console number, a space, then
            // the type text, which itself starts with a space, so console number "7", console "X"
            // and subtype "Y" give "7  X Y".
            String id = taskViewHolder.taskID.getText().toString();
            String info = taskViewHolder.tvNumberConsole.getText().toString() + " " + taskViewHolder.taskTypeName.getText().toString();
            Intent intent = new Intent(v.getContext(), TaskActivity2.class);
            intent.putExtra("id", id);
            intent.putExtra("info", info);
            intent.putExtra("console_number", taskViewHolder.tvNumberConsole.getText().toString());
            v.getContext().startActivity(intent);
        });

    }

    @Override
    public
    void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
