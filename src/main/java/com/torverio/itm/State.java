/*
 * Decodes a device state code from the end of a status string and shows it on caller-supplied
 * views as text and as a color resource set through setImageResource. The code is the two hex
 * characters just before the string's last character. The int constants group zone codes (1–5),
 * power codes (6–9) and fire-zone codes (10–13), and each case writes a fixed label or resistance
 * text and a color. One setValue overload drives two text/image pairs and the other a single pair;
 * neither keeps state, and each writes only to the views its case names.
 */
package com.torverio.itm;

import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.R;

public class State {

    // Охранные зоны (шлейфы) и питание
    final int ZONE_STATE_GND = 1;
    final String ZONE_STATE_GND_STR = "Шлейф заземлен";
    final int ZONE_STATE_BREAK = 2;
    final String ZONE_STATE_BREAK_STR = "Разрыв";
    final int ZONE_STATE_ONE = 3;
    final String ZONE_STATE_ONE_STR = "Подключен младший шлейф";
    final int ZONE_STATE_TWO = 4;
    final String ZONE_STATE_TWO_STR = "Подключен старший шлейф";
    final int ZONE_STATE_ONE_TWO = 5;
    final String ZONE_STATE_ONE_TWO_STR = "Подключены оба шлейфа";
    /**
     * In both overloads, codes 6–9 change only txt1 and leave the other text view and the images
     * as they were before the call.
     */
    final int POWER_STATE_NORMAL = 6;
    final String POWER_STATE_NORMAL_STR = "Состояние входа питания от батареи нормальное напряжение";
    final int POWER_STATE_LOW = 7;
    final String POWER_STATE_LOW_STR = "Состояние входа питания от батареи низкое напряжение";
    final int TRANS_STATE_NORMAL = 8;
    final String TRANS_STATE_NORMAL_STR = "Питание 220 В в норме";
    final int TRANS_STATE_NO = 9;
    final String TRANS_STATE_NO_STR = "Отсутствует питание 220В";

    // ПОЖАРНАЯ
    final int FZONE_STATE_GND = 10;
    final String FZONE_STATE_GND_STR = "Пожарный шлейф заземлен";
    final int FZONE_STATE_BREAK = 11;
    final String FZONE_STATE_BREAK_STR = "Пожарный шлейф разрыв";
    final int FZONE_STATE_OK = 12;
    final String FZONE_STATE_OK_STR = "Пожарный шлейф в норме";
    final int FZONE_STATE_FIRE = 13;
    final String FZONE_STATE_FIRE_STR = "Пожарный шлейф сработал";

    public State() {
    }

    /**
     * Drives two text/image pairs. For codes 3–5, pair one carries the 2,2кОм label and pair two
     * the 3,9кОм label. Each image gets colorFilter when its label is shown and colorEnd when its
     * text is cleared.
     */
    public void setValue(TextView txt1, TextView txt2, ImageView img1, ImageView img2, String s) {
            // Takes the two characters just before the last one, removes spaces and reads the rest
            // as hex. For s = "FF 05 " (length 6), substring(3, 5) is "05", which gives 5
            // (ZONE_STATE_ONE_TWO); "FF 0C;" gives "0C", which is 12. A null s, a string shorter
            // than 3 characters, or a pair that is blank or not hex throws an exception that
            // leaves this method uncaught.
            int state = Integer.parseInt(s.substring(s.length() - 3, s.length() - 1).replace(" ", ""), 16);
            switch (state) {
                case ZONE_STATE_GND:
                    txt1.setText(ZONE_STATE_GND_STR);
                    txt2.setText(ZONE_STATE_GND_STR);
                    img1.setImageResource(R.color.colorGround);
                    img2.setImageResource(R.color.colorGround);
                    break;
                // Break codes set only the images, so both text views keep whatever they showed
                // before; FZONE_STATE_BREAK below likewise leaves txt1 untouched.
                case ZONE_STATE_BREAK:
                    img1.setImageResource(R.color.colorEnd);
                    img2.setImageResource(R.color.colorEnd);
                    break;
                case ZONE_STATE_ONE:
                    txt1.setText("2,2кОм");
                    txt2.setText("");
                    img1.setImageResource(R.color.colorFilter);
                    img2.setImageResource(R.color.colorEnd);
                    break;
                case ZONE_STATE_TWO:
                    txt2.setText("3,9кОм");
                    txt1.setText("");
                    img1.setImageResource(R.color.colorEnd);
                    img2.setImageResource(R.color.colorFilter);
                    break;
                case ZONE_STATE_ONE_TWO:
                    txt1.setText("2,2кОм");
                    txt2.setText("3,9кОм");
                    img1.setImageResource(R.color.colorFilter);
                    img2.setImageResource(R.color.colorFilter);
                    break;
                case POWER_STATE_NORMAL:
                    txt1.setText(POWER_STATE_NORMAL_STR);
                    break;
                case POWER_STATE_LOW:
                    txt1.setText(POWER_STATE_LOW_STR);
                    break;
                case TRANS_STATE_NORMAL:
                    txt1.setText(TRANS_STATE_NORMAL_STR);
                    break;
                case TRANS_STATE_NO:
                    txt1.setText(TRANS_STATE_NO_STR);
                    break;
                case FZONE_STATE_GND:
                    txt1.setText(FZONE_STATE_GND_STR);
                    img1.setImageResource(R.color.colorGround);
                    break;
                case FZONE_STATE_BREAK:
                    img1.setImageResource(R.color.colorEnd);
                    break;
                case FZONE_STATE_OK:
                    txt1.setText(FZONE_STATE_OK_STR);
                    img1.setImageResource(R.color.colorFilter);
                    break;
                case FZONE_STATE_FIRE:
                    txt1.setText(FZONE_STATE_FIRE_STR);
                    img1.setImageResource(R.color.colorError);
                    break;
                // Codes outside 1–13, including 0 from a pair such as "00", write the no-data text
                // to txt1 only and leave the images unchanged.
                default:
                    txt1.setText("Данные отсутствуют");
                    break;
        }
    }

    // повторяющий метод - оверлод на два элемента по картинке и тексту
    public void setValue(TextView txt1, ImageView img1, String s) {
        // Parses the code the same way as the four-view overload, with the same exceptions for
        // null, short, blank or non-hex input.
        int state = Integer.parseInt(s.substring(s.length() - 3, s.length() - 1).replace(" ", ""), 16);
        switch (state) {
            case ZONE_STATE_GND:
                txt1.setText(ZONE_STATE_GND_STR);
                img1.setImageResource(R.color.colorGround);
                break;
            case ZONE_STATE_BREAK:
                img1.setImageResource(R.color.colorEnd);
                break;
            case ZONE_STATE_ONE:
                txt1.setText("2,2кОм");
                img1.setImageResource(R.color.colorFilter);
                break;
            case ZONE_STATE_TWO:
                txt1.setText("");
                img1.setImageResource(R.color.colorEnd);
                break;
            case ZONE_STATE_ONE_TWO:
                txt1.setText("2,2кОм");
                img1.setImageResource(R.color.colorFilter);
                break;
            case POWER_STATE_NORMAL:
                txt1.setText(POWER_STATE_NORMAL_STR);
                break;
            case POWER_STATE_LOW:
                txt1.setText(POWER_STATE_LOW_STR);
                break;
            case TRANS_STATE_NORMAL:
                txt1.setText(TRANS_STATE_NORMAL_STR);
                break;
            case TRANS_STATE_NO:
                txt1.setText(TRANS_STATE_NO_STR);
                break;
            case FZONE_STATE_GND:
                txt1.setText(FZONE_STATE_GND_STR);
                img1.setImageResource(R.color.colorGround);
                break;
            case FZONE_STATE_BREAK:
                img1.setImageResource(R.color.colorEnd);
                break;
            // The four-view overload shows FZONE_STATE_OK_STR for this code, but this one shows a
            // resistance label. Every other case writes the same values to txt1 and img1 as the
            // four-view version.
            case FZONE_STATE_OK:
                txt1.setText("7,2 кОм");
                img1.setImageResource(R.color.colorFilter);
                break;
            case FZONE_STATE_FIRE:
                txt1.setText(FZONE_STATE_FIRE_STR);
                img1.setImageResource(R.color.colorError);
                break;
            default:
                txt1.setText("Данные отсутствуют");
                break;
        }
    }

}
