/*
 * Static helpers shared by the app. They cover null and length handling for strings, lenient
 * integer parsing, logging under Constants.TAG, reading an integer list that SharedPreferences
 * stores as JSON, trimming date strings and scaling bitmaps. None of them keep state.
 */
package com.torverio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Utils {


    /**
     * Turns null into "" so callers can display or concatenate the value directly.
     */
    public static String ns(String value){
        if (value == null){
            return "";
        }

        return value;
    }


    /**
     * Truncates to textWidth-1 characters plus "...", e.g. "abcdefgh" with width 5 becomes
     * "abcd...", 7 characters long. Truncation with textWidth 0 throws.
     */
    public static String ss(String value, int textWidth){
        if (value == null){
            return "";
        }

        int length = value.length();

        if (length > textWidth){

            String result = value.substring(0, textWidth - 1);
            result += "...";

            return result;
        }

        return value;
    }


    /**
     * Returns null for null, empty or unparsable input, e.g. "12a" logs an error and gives null,
     * so callers must null-check.
     */
    public static Integer s2i(String value){
        if ((value == null) || value.isEmpty())

            return null;
        else
        {

            try
            {
                return Integer.parseInt(value);
            }
            catch(Exception e)
            {
                l("Error s2i of string " + value);
            }

            return null;
        }
    }


    public static void l(String message){
        if (message != null){

            Log.i(Constants.TAG, message);
        }
        else{

            Log.i(Constants.TAG, "Empty message");
        }
    }


    /**
     * Expects a JSON array such as "[1,2]". A missing key, empty string, invalid JSON or null
     * parse result all yield a new empty list, never null.
     */
    public static ArrayList<Integer> loadListFromSettings(SharedPreferences settings,
                                                          String settingsName){

        if (settings.contains(settingsName)){

            String jsonList = settings.getString(settingsName, "");

            if (!jsonList.isEmpty()){

                Gson gson = new Gson();

                try{

                    Type type = new TypeToken<List<Integer>>() {}.getType();
                    ArrayList<Integer> list = gson.fromJson(jsonList, type);

                    if (list != null){

                        return list;
                    }
                }
                catch (Exception e){

                    l("loadListFromSettings for key " + settingsName + " error: " + e.getMessage());
                }
            }
        }

        return new ArrayList<>();
    }


    /**
     * Keeps at most the first 16 characters, so a 19-character timestamp loses its last three; a
     * null argument throws.
     */
    public static String niceStrDate(String strDate){
        if (strDate.length() > 16){

            strDate = strDate.substring(0, 16);
        }

        return strDate;
    }


    /**
     * Scales by the smaller of the two ratios to keep the aspect ratio, e.g. 4000x2000 with max
     * 1000 gives ratio 0.25 and 1000x500. A smaller image is enlarged, e.g. 500x250 becomes
     * 1000x500.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize){
        
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height,
                true);
    }
}
