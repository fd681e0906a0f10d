/*
 * Builds a screen in code with a button and a result line. Tapping the button sends a check
 * message to the server, and the reply or error then replaces the result text. The request runs
 * through RxJava on the io scheduler and is added to the activity's compositeDisposable. Both
 * outcomes are delivered on the main thread, so the TextView can be set.
 */
package com.torverio.ui.fcm_check;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverio.Constants;
import com.torverio.rcActivity;
import com.torverio.rf.RFAnswer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Notification check: asks the server to send a test push to this user's device and shows the
 * server's answer or the error.
 */
public class FcmCheckActivity extends rcActivity {
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Проверка уведомлений");

        // Converts 16dp to pixels: at density 2.0 this gives 32 px, used on all four sides.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        Button btnSend = new Button(this);
        btnSend.setText("Отправить тестовое уведомление");
        btnSend.setOnClickListener(v -> sendTestPush());
        root.addView(btnSend);

        tvResult = new TextView(this);
        root.addView(tvResult);

        setContentView(root);
    }

    private void sendTestPush() {
        // The check text ends with a space, followed here by the app version.
        String message = Constants.checkPush + state.getVersion();
        tvResult.setText("Отправка...");
        compositeDisposable.add(state.getJSONApi().fcmDTest(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAnswer,
                        error -> tvResult.setText("Ошибка: " + error.getMessage())));
    }

    private void showAnswer(RFAnswer answer) {
        // isSuccess picks the branch; on a refusal, the server's error follows the answer on a
        // second line.
        if (answer.isSuccess())
            tvResult.setText("Уведомление отправлено, ответ сервера: " + answer.getAnswer());
        else
            tvResult.setText("Ответ сервера: " + answer.getAnswer() + "\n" + answer.getError());
    }
}
