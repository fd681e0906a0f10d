package com.torverio.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.R;
import com.torverio.rf.RFLog;
import com.torverio.rf.RFReport;

import java.util.ArrayList;
import java.util.List;

// адаптер истории заявки и отчетов
public
class RVAdapterTagList extends RecyclerView.Adapter<RVAdapterTagList.TagsViewHolder> {

    /**
     * Rows show all history entries first, then all reports. Both lists are stored as given and
     * never copied.
     */
    List<RFLog> historyOfTasks; // История заявки
    List<RFReport> reportArrayList;   // Отчеты охранного подразделения

    public static
    class TagsViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView createDate;
        TextView comment;
        TextView status;

        /**
         * Здесь идет конкретизация view
         */
        TagsViewHolder(View view) {
            super(view);
            cv = view.findViewById(R.id.cv);
            createDate = view.findViewById(R.id.tvObjectName); // дата
            comment = view.findViewById(R.id.tvContractStatusName); // комментарий к заявке
            status = view.findViewById(R.id.tvContractName); // статус заявки

            // задается размер шрифта текста
            int fontsize = 15;
            // The date line (17 sp) is set larger than the comment and status (15 sp).
            int fontsizeheader = 17;
            Context c = view.getContext();

            // The two-argument getColorStateList with a null theme needs API 23 or later.
            comment.setTextColor(c.getResources().getColorStateList(R.color.colorPrimaryText,null));
            comment.setTextSize(fontsize);
            status.setTextSize(fontsize);
            createDate.setTextSize(fontsizeheader);
        }
    }

    /**
     * Конструктор
     * @param historyOfTasks история заявки
     * @param reportArrayList отчеты охранного подразделения
     */
    public
    RVAdapterTagList(List<RFLog> historyOfTasks, List<RFReport> reportArrayList) {
        // Null lists become empty ones, so getItemCount and binding never need a null check.
        if (historyOfTasks == null) {
            this.historyOfTasks = new ArrayList<>();
        } else this.historyOfTasks = historyOfTasks;

        if (reportArrayList == null) {
            this.reportArrayList = new ArrayList<>();
        } else this.reportArrayList = reportArrayList;
    }

    @Override
    public
    int getItemCount() {
        // Example: 3 history entries and 2 reports give 5 rows, and rows 3 and 4 are reports 0 and
        // 1.
        return historyOfTasks.size() + reportArrayList.size();
    }

    @Override
    public
    TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_context1, parent, false);
        return new TagsViewHolder(v);
    }

    @Override
    public
    void onBindViewHolder(TagsViewHolder holder, int position) {
//Проверка что история не пустая и если позиция меньше то выполняется условие
        if (historyOfTasks.size() != 0 && position < historyOfTasks.size()) {
            holder.createDate.setText(historyOfTasks.get(position).createDate + " " + historyOfTasks.get(position).user);

            // The transfer text is written only when both the old and the new date are set;
            // otherwise the status is cleared, so a recycled row shows nothing stale.
            if (historyOfTasks.get(position).newDate != null && historyOfTasks.get(position).oldDate != null) {
                holder.status.setText("Перенос заявки с " + historyOfTasks.get(position).oldDate + " на " + historyOfTasks.get(position).newDate);
            } else {
                holder.status.setText("");
            }

            holder.comment.setText(historyOfTasks.get(position).comment);
        }
//Проверка что отчеты охранной организации не пустые и если позиция больше или равна то выполняется условие
        if (reportArrayList.size() != 0 && position >= historyOfTasks.size()) {
            // The report index is position minus history size. For example, position 4 with 3
            // history entries binds report 1.
            holder.createDate.setText(reportArrayList.get(position - historyOfTasks.size()).createDate);
            //Если указан исполнитель
            if (reportArrayList.get(position - historyOfTasks.size()).doerFullName != null) {
                holder.createDate.setText(reportArrayList.get(position - historyOfTasks.size()).createDate + " " + reportArrayList.get(position - historyOfTasks.size()).doerFullName);
            }
            // This runs after the doer line, so when both names exist the squad name wins.
            if (reportArrayList.get(position - historyOfTasks.size()).securitySquadName != null) {
                holder.createDate.setText(reportArrayList.get(position - historyOfTasks.size()).createDate + " " + reportArrayList.get(position - historyOfTasks.size()).securitySquadName);
            }
            holder.status.setText(reportArrayList.get(position - historyOfTasks.size()).statusName);
            holder.comment.setText(reportArrayList.get(position - historyOfTasks.size()).comment);
        }
    }

    @Override
    public
    void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
