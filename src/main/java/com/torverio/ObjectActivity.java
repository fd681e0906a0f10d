/*
 * Shows one object on a three-tab screen (object, documents, archive), but only after the object's
 * JSON has been fetched using the bind value from the launching intent. onCreate sets up the
 * toolbar and tabs and creates the pager adapter. It then checks connectivity and calls
 * rfGetObject. That request stores the response text in objectJson, and only then attaches the
 * adapter and links tabs to pages. ViewPagerAdapter reads objectJson, bind and objectId from the
 * activity each time it builds a fragment, and passes them on as arguments. The pending call is
 * kept in objectCall so onDestroy can cancel it.
 */
package com.torverio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.torverio.databinding.ActivityObjectBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectActivity extends rcActivity {

    private ActivityObjectBinding binding;
    com.torverio.itm.Object object_java;
    private String bind;
    private String objectId;
    String objectJson;
    ViewPagerAdapter adapter;
    /** The running request, cancelled when the screen is destroyed. */
    private Call<String> objectCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityObjectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both extras are null when the launcher did not set them; bind keys the request, while
        // objectId is only forwarded to the fragments.
        bind = getIntent().getStringExtra("bind");
        objectId = getIntent().getStringExtra("object_id");

        object_java = new com.torverio.itm.Object();

        setSupportActionBar(binding.myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Объект");
        getSupportActionBar().setElevation(0);

        // Swiping is turned off, so pages change only through tab selection, which is wired up
        // after the data arrives.
        binding.viewPager.setPagingEnabled(false);
        binding.viewPager.beginFakeDrag();

        binding.tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("ОБЪЕКТ"));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("ДОКУМЕНТЫ"));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("АРХИВ"));
        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count (three here) becomes the page count, so each tab has one page; the adapter
        // is not attached yet because the fragments need objectJson first.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), binding.tabLayout.getTabCount());

        // Узнаем, есть ли у нас интернет
        compositeDisposable.add(state.hasInternetConnection()
                .subscribe(hasConnection -> {
                    if (hasConnection) rfGetObject();
                    else state.noNetwork();
                })
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Retrofit call reaches onFailure with isCanceled() true, which that callback
        // uses to skip its dialog handling.
        if (objectCall != null) objectCall.cancel();
    }

    /**
     * Toggles the wait dialog: rfGetObject shows it before enqueueing, and the response callback
     * and the non-cancelled failure path hide it.
     */
    public void showProgressDialog(boolean visibility) {
        if (visibility) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else waitDialog.dismiss();
    }

    private void rfGetObject() {
        showProgressDialog(true);

        objectCall = state.getJSONApi().getObject(bind);
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Закрываем прогресс-диалог
                showProgressDialog(false);
                Utils.l("RF/getObject/" + "Got answer HTTP " + response.code());

                String jsonString = response.body();

                // A non-2xx code ends here with a modal; the dialog was already dismissed above,
                // so this path closes it too.
                if (!response.isSuccessful()) {
                    state.showModalError(ObjectActivity.this,
                            "Ошибка при получении данных, код ответа сервера: "
                                    + response.code());
                    return;
                }

                // Проверяем содержимое
                if (TextUtils.isEmpty(jsonString)) {
                    state.showModalError(ObjectActivity.this,
                            "Ошибка при получении данных: получен пустой ответ сервера!");
                    return;
                } else {
                    Utils.l("response=" + jsonString);
                }
                // Must be set before the adapter is attached below, because getItem copies it into
                // each fragment's arguments.
                objectJson = jsonString;

                // Attaching the adapter only here means no page is built without the object JSON;
                // the page listener moves the tab indicator when the page changes, and the tab
                // listener moves the pager when a tab is tapped, keeping the two in step.
                new Handler(Looper.getMainLooper()).post(() ->
                        {
                            binding.viewPager.setAdapter(adapter);
                            binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));
                            binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    binding.viewPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });
                        }
                );
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Utils.l("RF/getObject/" + "Error: " + t.getMessage());
                // A request cancelled with its screen has nothing left to report to.
                if (call.isCanceled()) return;
                // The dismissal and the modal are run on the main thread.
                runOnUiThread(() ->
                        {
                            showProgressDialog(false);
                            state.showModalError(ObjectActivity.this,
                                    "Ошибка при получении данных:\n" + t.getMessage());
                        }
                );
            }
        });
    }

    /**
     * Builds a new fragment for each position from the activity's current field values; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the others stop
     * at started.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment returnFragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("object_id", objectId);
            bundle.putString("bind", bind);
            bundle.putString("jsonstring", objectJson);
            // Position 0 is the object tab, 1 documents and 2 archive; any other position returns
            // null, which cannot occur while the count is three.
            switch (position) {
                case 0:
                    returnFragment = new ObjectFragment();
                    returnFragment.setArguments(bundle);
                    break;
                case 1:
                    returnFragment = new DocumentsOfObjectFragment();
                    returnFragment.setArguments(bundle);
                    break;
                case 2:
                    returnFragment = new TechnicTaskDoneFragment();
                    // Архиву JSON объекта не передаётся
                    Bundle archiveBundle = new Bundle();
                    archiveBundle.putString("object_id", objectId);
                    archiveBundle.putString("bind", bind);
                    returnFragment.setArguments(archiveBundle);
                    break;
            }
            return returnFragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


}
