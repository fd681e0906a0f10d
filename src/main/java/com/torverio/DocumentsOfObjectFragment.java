/*
 * Reads a JSON string passed in the "jsonstring" argument, turns the "file_list" array inside its
 * "bind" object into File items, and shows them as a vertical list through RVAdapterFileOld.
 * onCreate must run before onCreateView because it stores the string that onCreateView parses. The
 * adapter also gets the server URL from settings plus the settings and state objects. When no
 * items result, the inflated layout is returned with its list left empty.
 */
package com.torverio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.itm.File;
import com.torverio.rv.RVAdapterFileOld;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsOfObjectFragment extends rcFragment {

    /**
     * Stays null when the fragment has no arguments or the bundle has no "jsonstring" key.
     */
    private String json_string;
    /**
     * Null until parsing reaches "bind"; an empty list when "bind" has no "file_list".
     */
    ArrayList<File> files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            json_string = getArguments().getString("jsonstring", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_photo_task, container, false);

        // Разбираем строку, полученную из аргументов
        try {
            // Throws JSONException if the string or its "bind" is missing. files then stays null
            // and an empty view is returned.
            JSONObject bind = (new JSONObject(Utils.ns(json_string))).getJSONObject("bind");
            // Готовим массив
            files = new ArrayList<>();
            // Разбираем json и вносим его в массив
            if (bind.has("file_list")) {
                JSONArray fl = bind.getJSONArray("file_list");

                // Every entry becomes one File, even one with none of the four keys; a missing key
                // just leaves that field unset.
                for (int i=0; i<fl.length(); i++){
                    JSONObject file_json = fl.getJSONObject(i);
                    File cur_file = new File();

                    // Имя файла
                    if (file_json.has("file_name"))
                        cur_file.setFile_name(file_json.getString("file_name"));

                    // id документа
                    if (file_json.has("id"))
                        cur_file.setId(file_json.getString("id"));

                    // Путь к файлу
                    if (file_json.has("file"))
                        cur_file.setFile(file_json.getString("file"));

                    // Описание
                    if (file_json.has("description"))
                        cur_file.setDescription(file_json.getString("description"));
                    files.add(cur_file);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the failure stay in files and are still shown. For example, if
            // entry 3 of 5 is not an object, getJSONObject throws and files holds two items.
            e.printStackTrace();
        }

        // Проверяем, есть ли у нас вообще файлы
        if (files == null || files.size() == 0)
            return view;

        // The list is looked up in the freshly inflated view rather than the activity, because
        // that view is not attached yet when onCreateView runs.
        RecyclerView rv = view.findViewById(R.id.rvFiles);
        rv.setNestedScrollingEnabled(false);
        // Null if no server address was ever stored; it is passed on unchanged.
        String url = mSettings.getString(Constants.URL, null);
        RVAdapterFileOld adapter = new RVAdapterFileOld(files, url, mSettings, state);
        rv.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        return view;
    }
}
