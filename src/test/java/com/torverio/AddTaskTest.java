/*
 * Drives the new-task screen against the server's data. Each case signs in as the technician,
 * opens the screen for an object and waits until both spinners have adapters, meaning the task
 * types and users have arrived. One case checks the loaded lists, the empty-comment refusal and a
 * sent task read back from the server. Another feeds a camera result with no Intent, and the last
 * checks the order of the field checks and that a server refusal keeps the screen open.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The new-task screen AddTaskActivity, opened with the object's id (sent as its bind). */
public class AddTaskTest extends AppTest {

    private AddTaskActivity open(String id) {
        // Signing in first puts the stored auth in place before the activity starts its loads.
        login("tech", "tech123");
        AddTaskActivity a = launch(AddTaskActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> spinner(a, R.id.spTypeTask).getAdapter() != null && spinner(a, R.id.spDoer).getAdapter() != null);
        return a;
    }

    private static Spinner spinner(AddTaskActivity a, int id) {
        return a.findViewById(id);
    }

    private static void choose(AddTaskActivity a, int id, String label) {
        Spinner s = spinner(a, id);
        // There is no break: with a repeated label the last match is selected, and with none the
        // selection stays as it was.
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (s.getAdapter().getItem(i).toString().equals(label)) s.setSelection(i);
        // Lets the spinner's selection callbacks run on the main looper.
        settle(100);
    }

    private static String error(AddTaskActivity a, int id) {
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // value.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    @Test
    public void typesAndUsersLoadedEmptyCommentRefusedTaskSent() {
        AddTaskActivity a = open("500");
        assertEquals(5, spinner(a, R.id.spTypeTask).getAdapter().getCount());
        assertEquals("<не выбран>", spinner(a, R.id.spDoer).getAdapter().getItem(0).toString());
        // Six doer entries: the placeholder at position 0 plus five users.
        assertEquals(6, spinner(a, R.id.spDoer).getAdapter().getCount());

        choose(a, R.id.spTypeTask, "Устранение неисправностей");
        choose(a, R.id.spDoer, "Кузнецов Олег Викторович (Инженер)");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("Введите текст заявки", error(a, R.id.etDialogComment));

        ((EditText) a.findViewById(R.id.etDialogComment)).setText("Заменить аккумулятор");
        a.findViewById(R.id.btnOk).performClick();
        waitFor(a::isFinishing);
        assertEquals("Заявка отправлена!", lastToast());
        // The new task is expected under id 9, with object 100 even though the screen was opened
        // with 500, the type stored as 3 and the doer as 13.
        JSONObject t = ObjectCardTest.read(app.getJSONApi().getTask("9")).optJSONObject("task");
        assertEquals(100, t.optInt("object"));
        assertEquals(3, t.optInt("task_type"));
        assertEquals(13, t.optInt("doer"));
        assertEquals("Заменить аккумулятор", t.optString("comment"));
    }

    /** The camera writes the photo into the given file and answers with no Intent: the photo is taken. */
    @Test
    public void cameraAnswerWithoutIntentTakesThePhoto() throws Exception {
        AddTaskActivity a = open("500");
        File photo = new ViewModelProvider(a).get(AddTaskViewModel.class).createImageFile();
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result arrives under request code 8176 with RESULT_OK and no Intent; the visible
        // btnClear below is how the accepted photo shows.
        a.onActivityResult(8176, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnClear).getVisibility());
    }

    @Test
    public void fieldsCheckedInOrderAndServerRefusalKeepsScreen() {
        AddTaskActivity a = open("999");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("Выберите тип заявки", error(a, R.id.tvTypeTaskErr));

        choose(a, R.id.spTypeTask, "Монтаж");
        ((EditText) a.findViewById(R.id.etDialogComment)).setText("Монтаж датчика");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("Выберите исполнителя", error(a, R.id.tvDoerErr));

        choose(a, R.id.spDoer, "Петров Иван Сергеевич (Техник)");
        a.findViewById(R.id.btnOk).performClick();
        waitFor(() -> lastToast().equals("Ошибка: Объект не найден"));
        // Object 999 passes the screen's own checks, but the server refuses it, so the activity
        // must not finish.
        assertFalse(a.isFinishing());
    }
}
