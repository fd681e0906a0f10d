/*
 * Shows one task in four tabs (request, responsible people, history and documents) from a task
 * fetched from the server by the id given in the launching intent. onCreate reads the intent
 * extras, builds the tabs and the pager adapter, and starts rfGetTask only when a connection is
 * reported. rfGetTask parses the JSON reply into the shared Task field and only then attaches the
 * adapter and links tab selection to the pager, because the second tab reads fields of that Task
 * when it is created. The options menu opens related screens and passes on the same id, info and
 * console number extras.
 */
package com.torverio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.torverio.itm.File;
import com.torverio.itm.HistoryOfTask;
import com.torverio.itm.Report;
import com.torverio.itm.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The String fields hold what the intent supplied and what the parsed reply set, and fragments and
 * menu actions read them later, so they are filled before any tab or menu screen uses them.
 */
public class TaskActivity2 extends rcActivity  {
    String infoTask;
    String idtask;
    Toolbar toolbar;
    String console_number;
    String idDialogDoerUser;
    /**
     * Parallel lists in which index i of the ids matches index i of the names; rfGetTask recreates
     * both as empty lists on every reply before the initiator lookup reads them.
     */
    ArrayList<String> idInitiators;
    String nameDialogDoerUser;
    ArrayList<String> nameInitiators;
    ArrayList<File> files;
    /**
     * Stays null until a reply arrives, and getItem for the second tab dereferences it, which is
     * why the adapter is attached to the pager only inside onResponse.
     */
    Task object_java;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;
    rcViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task2);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0);
        // The three extras are read under the same keys that the messages menu action later
        // forwards, so that screen gets the task exactly as this one received it.
        console_number = getIntent().getStringExtra("console_number");
        infoTask = getIntent().getStringExtra("info");
        idtask = getIntent().getStringExtra("id");
        // The fetch runs only when the check reports a connection. The disposable is kept in
        // compositeDisposable, and the request itself is enqueued, so onResponse runs after the
        // call returns and relies on viewPager and adapter, which the rest of onCreate assigns.
        compositeDisposable.add(state.hasInternetConnection()
                .subscribe(connected -> {if (connected) {rfGetTask();}else{state.noNetwork();}}));
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        viewPager. setPagingEnabled(false);
        // Paging is switched off on the custom pager and a fake drag is begun, so moving between
        // pages is left to the tab listener added in onResponse.
        viewPager.beginFakeDrag();
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The order of these four tabs must match the positions 0 to 3 handled in
        // ViewPagerAdapter.getItem, since a tab's position is passed straight to setCurrentItem.
        tabLayout.addTab(tabLayout.newTab().setText("ЗАЯВКА"));
        tabLayout.addTab(tabLayout.newTab().setText("ОТВЕТСВЕННЫЕ ЛИЦА"));
        tabLayout.addTab(tabLayout.newTab().setText("ИСТОРИЯ ЗАЯВКИ"));
        tabLayout.addTab(tabLayout.newTab().setText("ДОКУМЕНТЫ"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Created after the four addTab calls so getTabCount returns 4. It is not attached here,
        // because the second page needs object_java, which exists only after the reply is parsed.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
    }

    /**
     * Pairs with rfGetTask, which shows the dialog before the request and hides it in both
     * onResponse and onFailure, so each path that shows it also dismisses it.
     */
    public void showProgressDialog(boolean show) {
        if (show) {
            setWaitText("Подождите...");
            waitDialog.show();
        }else{
            waitDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.wifi) {
            // Opens OfficerActivity without extras, so that screen does not receive the current
            // task.
            Intent intentPlan = new Intent(TaskActivity2.this, OfficerActivity.class);
            startActivity(intentPlan);
            return true;
        }
        if (id == R.id.messages) {
            Intent chat = new Intent(TaskActivity2.this, MessagesActivity.class);
            chat.putExtra("info", infoTask);
            chat.putExtra("id", idtask);
            chat.putExtra("console_number", console_number);
            startActivity(chat);

            return true;
        }
        if (id == R.id.object) {
            // the task may not be loaded yet
            if (object_java != null && object_java.bind != null) {
                // The bind value comes from the parsed reply, while the object id sent is the
                // console number taken from the launching intent, not the one in the reply.
                Intent intentObject = new Intent(TaskActivity2.this, ObjectActivity.class);
                intentObject.putExtra("bind", object_java.bind);
                intentObject.putExtra("object_id", console_number);
                startActivity(intentObject);
            } else {
                Toast.makeText(TaskActivity2.this, "Данная функция просмотра объекта будет доступна на следующих версиях сервера", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);

    }//onOptionsItemSelected

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a new fragment per position with arguments taken from the activity's fields at the
     * moment the page is requested. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible
     * page is resumed.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 2 and 3 need only intent data, but position 1 reads initiator, contract
            // and object from object_java, so it must not be asked for before a reply has been
            // parsed.
            switch (position) {
                case 0:
                    FragmentTask tabTask = new FragmentTask();
                    Bundle bundleTask = new Bundle();
                    bundleTask.putString("info", infoTask);
                    tabTask.setArguments(bundleTask);
                    return tabTask;
                case 1:
                    FragmentClientUsers tabStaff = new FragmentClientUsers();
                    Bundle bundleStaff = new Bundle();
                    bundleStaff.putString("initiator", object_java.initiator);
                    bundleStaff.putString("contract", object_java.contract);
                    bundleStaff.putString("object", object_java.object);
                    tabStaff.setArguments(bundleStaff);
                    return tabStaff;
                case 2:
                    FragmentHistoryOfTask tabHist = new FragmentHistoryOfTask();
                    Bundle bundleHist = new Bundle();
                    bundleHist.putString("idtask", idtask);
                    tabHist.setArguments(bundleHist);
                    return tabHist;
                case 3:

                    FragmentPhotoTask tabPhoto = new FragmentPhotoTask();
                    Bundle bundlePhoto = new Bundle();
                    bundlePhoto.putString("idtask", idtask);
                    tabPhoto.setArguments(bundlePhoto);
                    return tabPhoto;
                default:
                    // Not reached while getCount returns the four tabs added in onCreate, because
                    // the pager asks only for positions 0 to 3.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

    }

    /**
     * Fetches the task by idtask, fills object_java from the task object of the JSON reply, and
     * then attaches the adapter. A non-success code or an empty body shows a modal error and
     * leaves the pager without an adapter.
     */
    private void rfGetTask() {
        showProgressDialog(true);
        state.getJSONApi().getTask(
                idtask)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The dialog is dismissed before any checks, so it closes for success,
                        // error codes and empty bodies alike.
                        showProgressDialog(false);
                        Utils.l("RF/getTask/" + "Got answer HTTP " + response.code());
                        String response_string;
                        response_string = response.body();
                        if (response.isSuccessful()) {
                            if (!TextUtils.isEmpty(response_string)) {
                                Utils.l("response=" + response_string);
                                // A new Task replaces any earlier one and is filled key by key. A
                                // missing key just leaves that field unset, so a reply of
                                // {"task":{"id":"5"}} yields a Task with only its id set.
                                object_java = new Task();
                                try {
                                    JSONObject jsonRootObject = new JSONObject(response_string);
                                    JSONObject task = jsonRootObject.getJSONObject("task");
                                    // These start as empty arrays so the variables are never null.
                                    // The loops below still check has() again, so a task without
                                    // log_list or report_list adds no history or reports.
                                    JSONArray log_list = new JSONArray();
                                    JSONArray report_list = new JSONArray();
                                    if (task.has("log_list")) {
                                        log_list = task.getJSONArray("log_list");
                                    }
                                    if (task.has("report_list")) {
                                        report_list = task.getJSONArray("report_list");
                                    }

                                    // Created fresh on each reply, so a repeated fetch does not
                                    // keep entries from an earlier one.
                                    idInitiators = new ArrayList<>();
                                    nameInitiators = new ArrayList<>();
                                    files = new ArrayList<>();

                                    if (task.has("file_list")) {
                                        JSONArray file_list = task.getJSONArray("file_list");
                                        // Each entry becomes one File with only the keys it
                                        // contains. For example {"id":"7","file_name":"a.jpg"}
                                        // gives a File with an id and a name, with file and
                                        // description left unset. A non-object entry throws
                                        // JSONException and stops the rest of the parsing.
                                        for (int j = 0; j < file_list.length(); j++) {
                                            JSONObject file_number = file_list.getJSONObject(j);
                                            File file = new File();
                                            if (file_number.has("file_name")) file.setFile_name(file_number.getString("file_name"));
                                            if (file_number.has("id")) file.setId(file_number.getString("id"));
                                            if (file_number.has("file")) file.setFile(file_number.getString("file"));
                                            if (file_number.has("description")) file.setDescription(file_number.getString("description"));
                                            files.add(file);
                                        }

                                    }

                                    // The list is handed to the Task even when file_list is
                                    // absent, in which case it is empty.
                                    object_java.setFiles(files);


                                    if (task.has("report_list")) {
                                        // Reports are appended in the order the server lists them,
                                        // one Report per array element.
                                        for (int i = 0; i < report_list.length(); i++) {
                                            Report report = new Report();
                                            JSONObject report_number = report_list.getJSONObject(i);
                                            if (report_number.has("status")) report.setStatus(report_number.getString("status"));
                                            if (report_number.has("comment")) report.setComment(report_number.getString("comment"));
                                            if (report_number.has("create_date")) report.setCreate_date(report_number.getString("create_date"));
                                            if (report_number.has("doer__full_name")) report.setDoer__full_name(report_number.getString("doer__full_name"));
                                            if (report_number.has("doer")) report.setDoer(report_number.getString("doer"));
                                            if (report_number.has("security_squad")) report.setSecurity_squad(report_number.getString("security_squad"));
                                            if (report_number.has("security_squad__name")) report.setSecurity_squad__name(report_number.getString("security_squad__name"));
                                            if (report_number.has("time")) report.setTime(report_number.getString("time"));
                                            if (report_number.has("id")) report.setId(report_number.getString("id"));
                                            if (report_number.has("status__label")) report.setStatus__label(report_number.getString("status__label"));
                                            if (report_number.has("status__name")) report.setStatus__name(report_number.getString("status__name"));

                                            object_java.addReport(report);


                                        }

                                    }


                                    if (task.has("log_list")) {
                                        // History entries are appended in the server's order
                                        // through addHistoryOfTask, so the history tab receives
                                        // them in that same order.
                                        for (int a = 0; a < log_list.length(); a++) {
                                            HistoryOfTask hist = new HistoryOfTask();
                                            JSONObject log_number = log_list.getJSONObject(a);
                                            if (log_number.has("comment")) hist.setComment(log_number.getString("comment"));
                                            if (log_number.has("create_date")) hist.setCreate_date(log_number.getString("create_date"));
                                            if (log_number.has("new_date")) hist.setNew_date(log_number.getString("new_date"));
                                            if (log_number.has("old_date")) hist.setOld_date(log_number.getString("old_date"));
                                            if (log_number.has("user")) hist.setUser(log_number.getString("user"));
                                            if (log_number.has("time")) hist.setTime(log_number.getString("time"));
                                            if (log_number.has("id")) hist.setId(log_number.getString("id"));
                                            object_java.addHistoryOfTask(hist);


                                        }
                                    }


                                    if (task.has("status__label")) object_java.setStatus__label(task.getString("status__label"));
                                    if (task.has("create_date")) object_java.setCreate_date(task.getString("create_date"));
                                    if (task.has("task_type__name")) object_java.setTask_type__name(task.getString("task_type__name"));
                                    if (task.has("status_name")) object_java.setTask_type(task.getString("status_name"));
                                    if (task.has("create_user")) object_java.setCreate_user(task.getString("create_user"));
                                    if (task.has("contract")) object_java.setContract(task.getString("contract"));
                                    if (task.has("id")) object_java.setId(task.getString("id"));
                                    if (task.has("object_map_yandex")) object_java.setObject_map_yandex(task.getString("object_map_yandex"));
                                    if (task.has("task_type")) object_java.setTask_type(task.getString("task_type"));
                                    if (task.has("create_user__full_name")) object_java.setCreate_user__full_name(task.getString("create_user__full_name"));
                                    if (task.has("client__name")) object_java.setClient__name(task.getString("client__name"));
                                    if (task.has("console_number")) object_java.setConsole_number(task.getString("console_number"));
                                    // The doer id and full name are stored both in the Task and in
                                    // the separate idDialogDoerUser and nameDialogDoerUser fields.
                                    if (task.has("doer")) {
                                        object_java.setDoer(task.getString("doer"));
                                        idDialogDoerUser = task.getString("doer");
                                    }
                                    if (task.has("status__label")) object_java.setStatus__label(task.getString("status__label"));
                                    if (task.has("status_id")) object_java.setStatus_id(task.getString("status_id"));
                                    if (task.has("doer__full_name")) {
                                        object_java.setDoer__full_name(task.getString("doer__full_name"));
                                        nameDialogDoerUser = task.getString("doer__full_name");
                                    }
                                    if (task.has("object")) object_java.setObject(task.getString("object"));
                                    if (task.has("warden")) object_java.setWarden(task.getString("warden"));
                                    if (task.has("address")) object_java.setAddress(task.getString("address"));
                                    if (task.has("complete_date")) object_java.setComplete_date(task.getString("complete_date"));
                                    if (task.has("bind")) object_java.setBind(task.getString("bind"));
                                    if (task.has("warden__full_name")) object_java.setWarden__full_name(task.getString("warden__full_name"));
                                    if (task.has("object__name")) object_java.setObject_name(task.getString("object__name"));
                                    if (task.has("client")) object_java.setClient(task.getString("client"));
                                    if (task.has("comment")) object_java.setComment(task.getString("comment"));
                                    if (task.has("initiator_other")) object_java.setInitiator_other(task.getString("initiator_other"));
                                    // The initiator id is compared with each stored id, and on a
                                    // match the name at the same index becomes the initiator text.
                                    // With both lists empty the loop runs zero times and only the
                                    // raw id is set.
                                    if (task.has("initiator")) {
                                        for (int i = 0; i < idInitiators.size(); i++) {
                                            if (idInitiators.get(i).equals(task.getString("initiator"))) {
                                                object_java.setInitiator_text(nameInitiators.get(i));
                                            }
                                        }

                                        object_java.setInitiator(task.getString("initiator"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    state.showError("Ошибка: " + e.getMessage());
                                }


                                // Attaching the adapter is what first creates pages; it is done
                                // only here, after object_java exists.
                                viewPager.setAdapter(adapter);
                                // The page listener moves the tab indicator when the page changes,
                                // and the tab listener below moves the pager when a tab is picked,
                                // keeping the two in step in both directions.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        // The tab position doubles as the page index, which relies
                                        // on the tab order set in onCreate.
                                        viewPager.setCurrentItem(tab.getPosition());
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {
                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {
                                    }

                                });

                            } else {
                                state.showModalError(TaskActivity2.this, "Ошибка при получении данных: получен пустой ответ сервера!");
                            }
                        } else {
                            // The HTTP status code is shown to the user, and the pager stays
                            // without an adapter, so no tab content appears.
                            state.showModalError(TaskActivity2.this, "Ошибка при получении данных, код ответа сервера: " + response.code());
                        }
                    };

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Utils.l("RF/getTask/" + "Error: " + t.getMessage());
                        // The dialog dismissal and the error are posted through runOnUiThread
                        // because both touch views. The message includes the throwable's text
                        // after a line break.
                        runOnUiThread(() -> {
                            showProgressDialog(false);
                            state.showModalError(TaskActivity2.this,"Ошибка при получении данных:\n" + t.getMessage());
                        });
                    }

                })

        ;
    }

}
