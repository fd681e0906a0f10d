/*
 * Feeds every device code from 0 to 14 through both setValue forms of itm.State and checks what
 * lands on the text and indicator views. shown builds fresh views that read "-", so an untouched
 * text can be told from a cleared one. color names the indicator's fill by comparing it with four
 * app colours. The two tables hold the expected two-loop and one-loop outputs for each code.
 */
package com.torverio;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.itm.State;

import org.junit.Test;

/** itm.State's device codes (as OfficerActivity hands them: a jamod reply's hex) on views that showed "-". */
public class StateTest extends AppTest {
    private static final String GND = "Шлейф заземлен", NONE = "Данные отсутствуют";

    /**
     * Returns the texts and indicator colours joined by "|"; a view the state never touched still
     * reads "-" or "".
     */
    private String shown(int code, boolean both) {
        TextView t1 = new TextView(app), t2 = new TextView(app);
        ImageView i1 = new ImageView(app), i2 = new ImageView(app);
        t1.setText("-");
        t2.setText("-");
        // %02x gives the code as two lowercase hex digits at the end, for example 12 as "0c".
        String reply = String.format("00 00 00 00 00 05 00 03 02 00 %02x ", code);
        if (both) {
            new State().setValue(t1, t2, i1, i2, reply);
            return t1.getText() + "|" + t2.getText() + "|" + color(i1) + "|" + color(i2);
        }
        new State().setValue(t1, i1, reply);
        return t1.getText() + "|" + color(i1);
    }

    private String color(ImageView i) {
        // No drawable means the indicator was never set, which shows as "".
        if (i.getDrawable() == null) return "";
        int c = ((ColorDrawable) i.getDrawable()).getColor();
        // Any other colour reads as "?", so an unexpected colour fails the comparison.
        return c == app.getColor(R.color.colorGround) ? "ground" : c == app.getColor(R.color.colorEnd) ? "end"
                : c == app.getColor(R.color.colorFilter) ? "filter" : c == app.getColor(R.color.colorError) ? "error" : "?";
    }

    @Test
    public void codesMapToTextAndIndicators() {
        // The table is indexed by code: 3 and 4 each set one loop's resistance, and 5 sets both.
        String[] loops = {NONE + "|-||", GND + "|" + GND + "|ground|ground", "-|-|end|end", "2,2кОм||filter|end",
                "|3,9кОм|end|filter", "2,2кОм|3,9кОм|filter|filter",
                "Состояние входа питания от батареи нормальное напряжение|-||",
                "Состояние входа питания от батареи низкое напряжение|-||", "Питание 220 В в норме|-||",
                "Отсутствует питание 220В|-||", "Пожарный шлейф заземлен|-|ground|", "-|-|end|",
                "Пожарный шлейф в норме|-|filter|", "Пожарный шлейф сработал|-|error|", NONE + "|-||"};
        // the one-loop form (F1, F2): the upper loop alone shows as empty, and 12 as the resistance
        String[] single = {NONE + "|", GND + "|ground", "-|end", "2,2кОм|filter", "|end", "2,2кОм|filter",
                "Состояние входа питания от батареи нормальное напряжение|", "Состояние входа питания от батареи низкое напряжение|",
                "Питание 220 В в норме|", "Отсутствует питание 220В|", "Пожарный шлейф заземлен|ground", "-|end",
                "7,2 кОм|filter", "Пожарный шлейф сработал|error", NONE + "|"};
        // Codes 0 and 14 both give "Данные отсутствуют".
        for (int code = 0; code <= 14; code++) {
            assertEquals("code " + code, loops[code], shown(code, true));
            assertEquals("code " + code, single[code], shown(code, false));
        }
    }
}
