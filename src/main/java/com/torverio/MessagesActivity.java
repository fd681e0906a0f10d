/*
 * Shows one console's message history for a window chosen as an hour offset (dateDiff) back from
 * now, and reloads it through Retrofit into the shared state.filteredPCN list that the adapter
 * draws. The minus and plus buttons, the mode switch and the date dialog each change dateDiff,
 * then call updateDate to relabel and rfGetPCNv3 to fetch. A Timer reloads every 5 seconds, but
 * only while dateDiff is 0, and pull-to-refresh reloads after a connectivity check. rfGetPCNv3
 * lets one request run at a time through isRunning, which only hideProgress clears, 500 ms after
 * the response or failure. onDestroy cancels the timer.
 */
package com.torverio;

import static com.torverio.Constants.HOUR;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.databinding.ActivityMessagesBinding;
import com.torverio.rf.RFPCNHistory;
import com.torverio.rf.RFPCNItemH;
import com.torverio.rv.RVAdapterPCN;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesActivity extends rcActivity {
    private RVAdapterPCN rvAdapter;
    private String console_number;
    private ActivityMessagesBinding binding;
    /**
     * Counts HOUR steps back from now. It stays at 0 or above, because plus only decrements above
     * zero and the dialog only assigns it when its difference is positive.
     */
    private int dateDiff; // Смещение по времени (0 - текущий период)
    private final int delayHideProgress = 500;
    /**
     * Set by rfGetPCNv3 and cleared only in hideProgress, so timer ticks and clicks that arrive
     * during a request and the 500 ms after it are dropped.
     */
    private boolean isRunning = false; // Запущен ли процесс получения данных
    /**
     * Start of the day picked in the calendar, or 0 until one is picked. It keeps its value across
     * dialog openings.
     */
    private long selDate = 0;
    private Timer timer; // Периодическое обновление, отменяется при закрытии экрана

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMessagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary, null));
        setSupportActionBar(binding.toolbar);
        // rfGetPCNv3 parses this with Integer.parseInt, so the extra must hold a decimal integer
        // or the fetch throws NumberFormatException.
        console_number = getIntent().getStringExtra("console_number");
        getSupportActionBar().setTitle("Cообщения от объекта");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show back button
        dateDiff = 0;
        updateDate();
        // Инициализация списка
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        binding.rvMessages.setLayoutManager(llm);
        binding.rvMessages.setHasFixedSize(true);
        // Cleared before the adapter is built so entries left in the shared state from an earlier
        // screen are not shown.
        state.filteredPCN.clear();
        rvAdapter = new RVAdapterPCN(state);
        binding.rvMessages.setAdapter(rvAdapter);
        // Обработчик выбора даты
        binding.tvSelectDate.setOnClickListener(v -> {
            // The label opens the picker only in custom mode. In now mode the offset is fixed at
            // 0.
            if (binding.btnCustom.isChecked()) {
                doSelectDate(v);
            }
        });
        // Обработчики нажатий
        binding.ibMinus.setOnClickListener(v -> {
            // Goes one hour further back. Any offset above 0 is no longer the current period, so
            // now mode switches to custom.
            dateDiff++;
            updateDate();
            if (dateDiff > 0 && binding.btnNow.isChecked()) { binding.btnCustom.setChecked(true); }
            rfGetPCNv3();
        });
        binding.ibPlus.setOnClickListener(v -> {
            // At offset 0 the press does nothing, so the window never moves into the future.
            if (dateDiff > 0) {
                dateDiff--;
                updateDate();
                if (dateDiff == 0 && binding.btnCustom.isChecked()) { binding.btnNow.setChecked(true); }
                rfGetPCNv3();
            }
        });
        // Периодическое обновление данных
        doSomethingRepeatedly();
        // A swipe only fetches when the connectivity check reports a network. Otherwise
        // state.noNetwork runs.
        binding.swipe.setOnRefreshListener(() -> compositeDisposable.add(state.hasInternetConnection().
                subscribe(hasInternet -> {
                    if (hasInternet) {
                        rfGetPCNv3();
                    } else { state.noNetwork(); }
                }
        )));
        binding.sgMode.setTintColor(getResources().getColor(R.color.colorPrimary, null));
        binding.sgMode.setOnCheckedChangeListener((group, checkedId) -> {
                // Custom mode only relabels and keeps the offset. Now mode resets the offset to 0
                // and reloads.
                switch (checkedId) {
                    case R.id.btn_custom: {
                        updateDate();
                        break;
                    }
                    case R.id.btn_now: {
                        dateDiff = 0;
                        updateDate();
                        rfGetPCNv3();
                        break;
                    }
                }
        });
    }

    private void updateDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH");
        // The label drops minutes: the pattern stops at HH and ":00" is appended. At 14:25 with
        // dateDiff 3, the label ends in "11:00".
        long showDate = new Date().getTime() - HOUR * dateDiff;
        binding.tvSelectDate.setText(String.format("%s:00", format.format(showDate)));
        // The underline marks the label as tappable, which holds only in custom mode.
        if (binding.btnNow.isChecked()) {
            binding.tvSelectDate.setPaintFlags(binding.tvSelectDate.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        } else {
            binding.tvSelectDate.setPaintFlags(binding.tvSelectDate.getPaintFlags() | (Paint.UNDERLINE_TEXT_FLAG));
        }
    }
    // Диалог выбора даты
    private void doSelectDate(View view) {
        Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_date_time);
        dialog.setTitle("Выбор даты");
        CalendarView cvDT = dialog.findViewById(R.id.dt);
        // Days after today cannot be picked.
        cvDT.setMaxDate(new Date().getTime());
        // The same instant the label shows, used to preset both the calendar and the hour slider.
        long showDate = new Date().getTime() - HOUR * dateDiff;
        cvDT.setDate(showDate);
        cvDT.setOnDateChangeListener((calendarView, year, month, dayOfMonth) -> {
            // The listener's month is 0-based, as GregorianCalendar expects, so it passes straight
            // through and gives 00:00 of that day.
            Date dtSelected = new GregorianCalendar(year, month, dayOfMonth).getTime();
            selDate = dtSelected.getTime();
        });
        SeekBar sbHours = dialog.findViewById(R.id.sb_hours);
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date(showDate));
        sbHours.setProgress(calendar.get(Calendar.HOUR_OF_DAY));
        TextView tvHours = dialog.findViewById(R.id.tv_hours);
        tvHours.setText("Время (" + sbHours.getProgress() + ":00)");
        sbHours.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvHours.setText("Время (" + progress + ":00)");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Кнопки
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            // Example: if now minus selDate is 38 HOUR units and the slider is at 10, mills is 28
            // units and dateDiff becomes 28. Integer division drops any part of an hour.
            long mills = new Date().getTime() - (HOUR * sbHours.getProgress()) - selDate;
            // If no day was ever picked (selDate 0) or the result is not in the past, the offset
            // and data are left unchanged.
            if (selDate > 0 && mills > 0) {
                dateDiff = (int) (mills / HOUR);
                rfGetPCNv3();
            }
            // An offset of 0 after OK is the current period, so the screen goes back to now mode.
            if (dateDiff == 0 && binding.btnCustom.isChecked()) {
                binding.btnNow.setChecked(true);
            }
            updateDate();
            dialog.dismiss();
        });
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Cancel leaves dateDiff and selDate as they were.
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Повторялка-каруселька
    private void doSomethingRepeatedly() {
        timer = new Timer();
        // The first run has no delay, so data loads right after the screen opens, then every 5000
        // ms. TimerTask runs on the timer's own thread, so the work is posted to the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(() -> {
                        // Этот код будет выполнен в главном потоке
                        if (dateDiff == 0) {
                            rfGetPCNv3();
                        } else {
                            Utils.l("Skip autorefresh - not current period selected");
                        }
                    });
                } catch (Exception e) {
                    Utils.l("Error: " + e.getMessage());
                }
            }
        }, 0, 5000L);
    }

    private void rfGetPCNv3() {
        Utils.l("RF/getPCNv3/Start");
        if (isRunning) {
            Utils.l("RF/getPCNv3/Already running!");
            return;
        }
        isRunning = true;
        // View changes are posted to the main thread so this also works if a caller runs off it.
        runOnUiThread(() -> {
            binding.pb.setVisibility(ProgressBar.VISIBLE);
            binding.ibPlus.setEnabled(false);
            binding.ibMinus.setEnabled(false);
            binding.tvPeriod.setText("Обновление данных...");
        });
        // Используем метод с указанием только номера консоли и смещения по часам
        final int device_number = Integer.parseInt(console_number);
        // null tells the API to use the current period. Otherwise the hour offset is sent.
        final Integer period_offset = dateDiff > 0 ? dateDiff : null;
        final Call<RFPCNHistory> rqGetPCN = state.getJSONApi().getPCNv3(device_number, period_offset);
        rqGetPCN.enqueue(new Callback<RFPCNHistory>() {
            @Override
            public void onResponse(@NonNull Call<RFPCNHistory> call, @NonNull Response<RFPCNHistory> response) {
                // Убираем полоску загрузки
                binding.swipe.setRefreshing(false); // Убираем крутилку
                // Hiding is delayed 500 ms, and isRunning stays true until then, so the bar stays
                // visible briefly even on fast answers.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    hideProgress();
                }, delayHideProgress);
                Utils.l("RF/getPCNv3/" + "Got answer HTTP " + response.code());
                // Проверяем статус
                final RFPCNHistory historyAnswer = response.body();
                // The list is replaced only when the HTTP status succeeds and both the body and
                // its data are present. Otherwise the old list stays on screen.
                if (response.isSuccessful() && historyAnswer != null && historyAnswer.data != null) {
                    // Обновляем отображаемый период
                    binding.tvPeriod.setText(String.format("%s - %s",
                            Utils.niceStrDate(historyAnswer.startRange),
                            Utils.niceStrDate(historyAnswer.endRange)));
                    // Очистим списки
                    state.filteredPCN.clear();
                    // Сразу отсеиваем дубли
                    for (RFPCNItemH item : historyAnswer.data) {
                        // The device number is set before the duplicate check, so every compared
                        // item carries the same number.
                        item.deviceNumber = device_number; // Все из одного прибора
                        // The check runs against items already added, so the first copy of each
                        // duplicate is kept.
                        if (!item.contain(state.filteredPCN)) {
                            state.filteredPCN.add(item);
                        }
                    }
                    // Sorting by the natural order of RFPCNItemH and then reversing gives that
                    // order descending.
                    Collections.sort(state.filteredPCN);
                    Collections.reverse(state.filteredPCN);
                    // The whole list was rebuilt, so the adapter redraws everything.
                    rvAdapter.notifyDataSetChanged();
                } else {
                    Utils.l("RF/getPCNv3/" + "Got empty answer or error!");
                    // A null body and an unsuccessful status or missing data get separate
                    // messages, both with the HTTP code.
                    if (historyAnswer == null) {
                        state.showError("Ошибка, получен пустой ответ сервера, код ответа: " + response.raw().code());
                    } else {
                        state.showError("Ошибка, код ответа: " + response.raw().code());
                    }
                }
            }

            @Override
            public void onFailure(Call<RFPCNHistory> call, Throwable t) {
                // Ошибка, пишем в лог
                Utils.l("RF/getPCNv3/" + t.getMessage());
                // Same cleanup as onResponse, so a failed request also releases isRunning after
                // 500 ms.
                runOnUiThread(() -> {
                    binding.swipe.setRefreshing(false); // Убираем крутилку
                    new Handler(Looper.getMainLooper()).postDelayed(MessagesActivity.this::hideProgress, delayHideProgress);
                    state.showError("Ошибка: " + t.getMessage());
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so no new requests start after the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void hideProgress() { // Убираем полоску загрузки
        // The only place the request lock is released.
        isRunning = false;
        binding.pb.setVisibility(ProgressBar.INVISIBLE);
        binding.ibPlus.setEnabled(true);
        binding.ibMinus.setEnabled(true);
    }

}
