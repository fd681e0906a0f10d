/*
 * Hosts the main screen: a navigation drawer and toolbar around a fragment container where Tasks,
 * cabinet and search screens are swapped. Without stored authorization the user goes to the login
 * screen; otherwise rfWhoAmI asks the server who the user is, sets accessGranted from post name
 * and permissions, and opens Tasks if nothing is shown yet. Drawer handlers read accessGranted
 * before navigating. A failed check leads to rcRetryLogin, which logs in again and repeats the
 * check with errors shown. The FCM token in mSettings is registered after a successful check and
 * unregistered on logout.
 */
package com.torverio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torverio.rf.RFAnswer;
import com.torverio.evt.EventRefreshNav;
import com.torverio.rf.RFUser;
import com.torverio.ui.fcm_check.FcmCheckActivity;
import com.torverio.ui.login.LoginActivity;
import com.torverio.ui.startup.StartupActivity;
import com.torverio.ui.tasks.TasksFragment;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Главный экран, "хостящий" фрагменты
 */

public class NavigationActivity extends rcActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled from the server's user data in rfWhoAmI and passed to fragments as arguments;
     * index_of_worker receives the full name there as well.
     */
    String userName, postName, index_of_worker;
    /**
     * Numeric user id from the server, turned into a string so it can go into fragment arguments;
     * null until rfWhoAmI has a user.
     */
    private String user_id;
    /**
     * Read from stored preferences in onCreate; rcRetryLogin reads the password from preferences
     * again rather than from this field.
     */
    String password;
    /**
     * Fragment last placed in the container; rfWhoAmI opens Tasks by itself only while this is
     * still null, so a repeated check does not replace what the user chose.
     */
    private Fragment curFragment;
    /**
     * Set to false at the start of each networked rfWhoAmI pass and to true only when the post
     * name qualifies; Tasks, cabinet, search and the push test all refuse navigation while it is
     * false.
     */
    private boolean accessGranted;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Drawer header label: shows the authorization e-mail at first and the user's trimmed full
     * name once rfWhoAmI gets a non-empty one.
     */
    private TextView tvUser;
    /**
     * Stored login, copied into the tech name on granted access unless it is null or the literal
     * text null.
     */
    private String mMail;

    /**
     * Wires the toolbar, drawer toggle and header views, then branches on the stored auth flag.
     * Header label, logo and version text share the same zoom animation on click. Authorized users
     * start the server check with showErrors false, so a failed check first tries to log in again
     * instead of showing an error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        state.l("NavigationActivity.onCreate()");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        tvUser = header.findViewById(R.id.tvUser);
        if (tvUser != null) {
            tvUser.setText(state.getAuthEmail());
            tvUser.setOnClickListener(this::doAnim);
        }
        ImageView iv = header.findViewById(R.id.ivHeaderLogo);
        if (iv != null) iv.setOnClickListener(this::doAnim);
        TextView tvVer = header.findViewById(R.id.tvVersion);
        if (tvVer != null) {
            tvVer.setText(state.getVersion());
            tvVer.setOnClickListener(this::doAnim);
        }

        // SysPrefs supplies the auth flag, login and password that decide the branch below.
        SysPrefs sp = state.getSysPrefs();
        /*
         * Если пользователь не авторизован - переходим к экрану входа,
         * если авторизован - остаемся.
         */
        boolean auth = sp.getAuth();
        mMail = sp.getLogin();
        password = sp.getPassword();
        if (!auth) { // пользователь не авторизован
            Intent i = new Intent(this, LoginActivity.class);
            // Unauthorized users are routed to LoginActivity and this activity is finished so back
            // does not return to the main screen.
            finish(); // закрываем текущее окно методом finish()
            startActivity(i);
        } else {
            rfWhoAmI(false);
            // Получаем параметры
            state.getSysParams();
            // Сохранение FCM-токена

            final String fcmToken = mSettings.getString(Constants.FIREBASE_TOKEN, "");
            // A token already saved under FIREBASE_TOKEN is reused; otherwise a new one is
            // requested and saved when it arrives, because the request is asynchronous and
            // rcFcmKnock reads only the saved value.
            if (!TextUtils.isEmpty(fcmToken)) {
                state.l("Saved FCM TOKEN=" + fcmToken);
            } else {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                    state.l("New FCM TOKEN=" + token);
                    final SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString(Constants.FIREBASE_TOKEN, token);
                    editor.apply();
                });
            }
        }
    }

    /**
     * Back does not pop fragments here; it asks for confirmation and on OK closes every activity
     * of the task with finishAffinity. Cancel only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AlertDialogStyle);
        builder.setMessage("Подтвердите выход из приложения");
        builder.setTitle("Выйти");
        builder.setPositiveButton("ОК", (dialog, which) -> {
            finishAffinity();
            finish();
        });
        builder.setNegativeButton("ОТМЕНА", (dialog, which) -> {
            // действия, если нажали отмена
        });
        builder.show();
    }

    /**
     * Plays the zoomzoomsmall animation on the tapped view; it changes no state.
     */
    private void doAnim(View v) {
        Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.zoomzoomsmall);
        v.startAnimation(animAlpha);
    }

    /**
     * Shows or hides the inherited waitDialog with a please-wait message; rfWhoAmI pairs each show
     * with a hide in its callback.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // заполняем меню
        inflater.inflate(R.menu.menu_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is posted on EventBus only after the network check reports a connection; the
        // subscription is kept in compositeDisposable like the other network checks.
        final int itemId = item.getItemId();
        // кнопка обновления
        if (itemId == R.id.update) {
            // параллельно проверяем наличие Сети
            compositeDisposable.add(
                    state.hasInternetConnection().subscribe(hasNet -> {
                        if (hasNet) {
                            EventBus.getDefault().post(new EventRefreshNav());
                        } else {
                            state.noNetwork();
                        }
                    }));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces whatever is in fragment_container with a fresh TasksFragment, passing post name,
     * worker id and user id, which stay null until rfWhoAmI fills them. Without access it calls
     * state.noAccess() and leaves the current screen.
     */
    private void navigateToTasks() {
        final FragmentManager fm = getSupportFragmentManager();
        if (accessGranted) {
            toolbar.setTitle(R.string.mm_tasks);
            Fragment f = new TasksFragment();
            Bundle bundle = new Bundle();
            bundle.putString("post_name", postName);
            bundle.putString("id работника", index_of_worker);
            bundle.putString("user_id", user_id);
            f.setArguments(bundle);
            fm.beginTransaction().replace(R.id.fragment_container, f).commit();
            curFragment = f;
        } else {
            state.noAccess();
        }
    }

    /**
     * Each drawer item is handled by id; the protected screens repeat the accessGranted check,
     * while share, settings, permissions and exit work without it. For every item the drawer is
     * closed and true is returned so the item shows as selected.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        final FragmentManager fm = getSupportFragmentManager();
        if (id == R.id.nav_tasks) {
            navigateToTasks();
        } else if (id == R.id.nav_cabinet) {
            if (accessGranted) {
                toolbar.setTitle(R.string.mm_cabinet);
                // The cabinet gets the full name and post name as well as the user id.
                Fragment f = new FragmentTechnicCabinet();
                Bundle bundle = new Bundle();
                bundle.putString("full_name", userName);
                bundle.putString("post_name", postName);
                bundle.putString("user_id", user_id);
                f.setArguments(bundle);
                fm.beginTransaction().replace(R.id.fragment_container, f).commit();
                curFragment = f;
            } else {
                state.noAccess();
            }
        } else if (id == R.id.nav_search) {
            if (accessGranted) {
                toolbar.setTitle(R.string.mm_search);
                Fragment f = new SearchFragment();
                fm.beginTransaction().replace(R.id.fragment_container, f).commit();
                curFragment = f;
            } else {
                state.noAccess();
            }
        } else if (id == R.id.nav_share) {
            // Share opens the system chooser with a plain-text link to the app's store page.
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            final String shareBody = "https://play.google.com/store/apps/details?id=com.torverio";
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
        } else if (id == R.id.nav_config) {
            // Настройки
            startActivity(new Intent(this, ConfigActivity.class));
        } else if (id == R.id.nav_pushtest) {
            if (accessGranted) {
                startActivity(new Intent(this, FcmCheckActivity.class));
            } else {
                state.noAccess();
            }
        } else if (id == R.id.nav_exit) {
            // Exit asks for confirmation; on confirm it stops GPS, clears the auth flag, tech name
            // and password, unregisters the FCM token and returns to login. The stored login is
            // not cleared here.
            state.getQB(this, "Выйти", "Подтвердите выход из профиля",
                            (dialog, which) -> {

                                state.stopGPSWorker();

                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                SysPrefs sp = state.getSysPrefs();
                                sp.setAuth(false);
                                sp.setTechName("");
                                sp.setPassword("");
                                // rcFcmLogout reads the token still saved in mSettings and sends
                                // it asynchronously, so finishing the activity does not wait for
                                // the answer.
                                rcFcmLogout();
                                startActivity(i);
                                finish();
                            }
                    , null).show();
        } else if (id == R.id.nav_permissions) {
            Intent i = new Intent(this, StartupActivity.class);
            i.putExtra("manual", true);
            startActivity(i);
        } else {
            // Unknown ids are only logged, yet the drawer still closes.
            state.l("Не предусмотрена обработка раздела " + id);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /*
     * Окно с запросом включения GPS при заходе в программу.
     */
    private void buildAlertMessageNoGps() {
        // Not cancelable, so the user must choose between the system location settings and the
        // login screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage("Для работы системы необходимо включить GPS-приемник")
                .setTitle("GPS-контроль")
                .setCancelable(false)
                .setPositiveButton("Включить GPS", (dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Выйти", (dialog, id) -> {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the GPS dialog only when a location manager exists and its GPS provider is off;
     * rfWhoAmI calls it after access is granted.
     */
    private void enableGPSIfPossible() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    // Выясняем по токену, куда пускать пользователя
    private void rfWhoAmI(boolean showErrors) {
        // параллельно проверяем доступность Сети
        final Disposable disp =
                state.hasInternetConnection().subscribe(hasNet -> {
                    // Without network only state.noNetwork() is called; the server check runs only
                    // when the connection is up.
                    if (hasNet) {
                        showProgressDialog(true);
                        accessGranted = false;
                        // AtomicBoolean lets the lambda set the flag, since locals captured by a
                        // lambda must be effectively final.
                        final AtomicBoolean hasTaskPermission = new AtomicBoolean(false);
                        // The progress dialog is hidden as soon as the answer arrives, before any
                        // branching.
                        state.rfWhoAmI(success -> {
                            showProgressDialog(false);
                            // Success needs a true result, user data and an empty error list. FCM
                            // registration here may request a new token once, and GPS starts
                            // before the permission check.
                            if (success
                                    && state.rfUserData != null
                                    && state.rfUserData.getErrors().isEmpty()) {
                                // Сразу проверяем FCM-регистрацию
                                rcFcmKnock(true);
                                // Инициализируем GPS
                                state.initGPSWorker();
                                // Проверка полномочий по списку разрешений
                                final String perm = state.rfUserData.getPermissions();
                                // Permissions arrive as one comma-separated string. Each entry is
                                // trimmed and checked when there are two or more, and a single
                                // entry when it holds a permission (a dot), so "[]" is skipped.
                                if (!perm.isEmpty()) {
                                    // Worked example: a part such as ['task.view' gives
                                    // substring(2, 11) = task.view, whose text before the first
                                    // dot is task, so the task permission is set.
                                    final String[] parts = perm.split(",");
                                    for (int i = 0; i < parts.length; i++) {
                                        if (parts.length > 1 || parts[i].contains(".")) {
                                            // Если больше 1 - убираем по краям всякий мусор...
                                            final String s = parts[i];
                                            final String trimmed = s.substring(2, s.length() - 1);
                                            parts[i] = trimmed;
                                            final String first = trimmed.substring(0, trimmed.indexOf("."));
                                            if (first.equals("task")) hasTaskPermission.set(true);
                                        }
                                    }
                                }
                                // Данные пользователя
                                final RFUser user = state.rfUserData.getUser();
                                // Post name decides access: Техник and Администратор always get
                                // in, Инженер only with a task permission; any other or missing
                                // post ends in forceLogout.
                                if (user != null) {
                                    userName = user.getFullName();
                                    postName = user.getUserPostName();
                                    index_of_worker = user.getFullName();
                                    user_id = Integer.toString(user.getUserId());
                                    if (tvUser != null) {
                                        if (!TextUtils.isEmpty(userName))
                                            tvUser.setText(userName.trim());
                                    }
                                    if (postName != null) {
                                        if (postName.equals("Техник") ||
                                                postName.equals("Администратор") ||
                                                (
                                                        postName.equals("Инженер") &&
                                                                hasTaskPermission.get() && user_id != null && postName != null
                                                )) {
                                            // подстраховка для наличия e-mail
                                            if (mMail != null && !mMail.equals("null"))
                                                state.getSysPrefs().setTechName(mMail);
                                            accessGranted = true;

                                            // On the first successful check the first drawer item
                                            // is marked checked and Tasks opened; on later checks,
                                            // such as after rcRetryLogin, the current fragment
                                            // stays.
                                            if (curFragment == null) {
                                                // Если нет фрагмента
                                                final MenuItem mi = navigationView.getMenu().getItem(0);
                                                if (mi != null) mi.setChecked(true);
                                                navigateToTasks();
                                            }
                                            // GPS выдать диалог о включении
                                            enableGPSIfPossible();
                                        } else forceLogout(); // вход запрещен
                                    } else forceLogout();
                                } else {
                                    // No user object: with showErrors false a new login is tried,
                                    // and that retry calls rfWhoAmI(true), so a second failure
                                    // shows an error instead of looping.
                                    if (showErrors)
                                        state.showError("Ошибка при получении данных");
                                    else rcRetryLogin(); // пробуем перелогиниться
                                }
                            } else {
                                // Failed call: missing user data forces a logout, an empty error
                                // list gives a generic error, and server errors are shown or, on
                                // the first pass, lead to a retry of the login.
                                if (state.rfUserData == null) forceLogout();
                                else {
                                    if (state.rfUserData.getErrors().isEmpty())
                                        state.showError("Ошибка при получении данных");
                                    else {
                                        if (showErrors)
                                            state.showError(state.rfUserData.getErrors());
                                        else rcRetryLogin(); // пробуем перелогиниться
                                    }
                                }
                            }
                        });
                    } else state.noNetwork();
                });
        // The network-check subscription is kept in compositeDisposable with the others.
        compositeDisposable.add(disp);
    } // whoami

    // Принудительный выход при недостатке прав доступа
    private void forceLogout() {
        // Unlike the menu exit, this keeps the tech name; it shows the error, then clears only the
        // auth flag and password before returning to login.
        state.showError("Недостаточно прав доступа");
        // GPS tracking stops with the session, as on a normal exit.
        state.stopGPSWorker();
        rcFcmLogout();
        final SysPrefs sysPrefs = state.getSysPrefs();
        sysPrefs.setAuth(false);
        sysPrefs.setPassword(""); // забываем пароль
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    // FCM
    private void newFcmToken() {
        // Deletes the current FCM token, blanks the saved copy, then fetches and saves a new one
        // and registers it with canRequestNewToken false, so a blocked replacement is not replaced
        // again.
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
            final SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(Constants.FIREBASE_TOKEN, "");
            editor.apply();
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                state.l("New FCM TOKEN=" + token);
                editor.putString(Constants.FIREBASE_TOKEN, token);
                editor.apply();
                // регистрируем новый токен на сервере
                rcFcmKnock(false);
            });
        });
    }

    /**
     * Registers the saved token with the server together with the device id and the client type
     * tech. Only a successful answer marked blocked acts, by requesting a new token when allowed;
     * HTTP errors, empty bodies, refusals and failures are only logged. With no saved token
     * nothing is sent.
     */
    private void rcFcmKnock(boolean canRequestNewToken) {
        final String fcmToken = mSettings.getString(Constants.FIREBASE_TOKEN, "");
        if (!TextUtils.isEmpty(fcmToken)) {
            state.l("RF/fcmKnock/Token=" + fcmToken);
            // ANDROID_ID identifies the device alongside the token.
            final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            final String deviceId = Utils.ns(androidId);
            state.l("RF/fcmKnock/Device ID=" + deviceId);
            final Call<RFAnswer> call = state.getJSONApi().fcmKnock(Utils.ns(fcmToken), Utils.ns(deviceId), "tech");
            call.enqueue(new Callback<RFAnswer>() {
                @Override
                public void onResponse(@NonNull Call<RFAnswer> call, @NonNull Response<RFAnswer> response) {
                    if (response.isSuccessful()) {
                        final RFAnswer result = response.body();
                        if (result != null) {
                            if (result.isSuccess()) {
                                if (result.isBlocked()) {
                                    state.l("RF/fcmKnock/Token blocked, can request new token=" + canRequestNewToken);
                                    // Разрешаем генерировать новый (один раз)
                                    if (canRequestNewToken) {
                                        newFcmToken();
                                    }
                                } else {
                                    state.l("RF/fcmKnock/OK");
                                }
                            } else {
                                state.l("RF/fcmKnock/Answer=" + result.getAnswer() + " Error=" + result.getError());
                            }
                        } else state.l("RF/fcmKnock/Error: empty answer");
                    } else state.l("RF/fcmKnock/Error: HTTP " + response.code());
                }

                @Override
                public void onFailure(@NonNull Call<RFAnswer> call, @NonNull Throwable t) {
                    state.l("RF/fcmKnock/Fail " + t.getMessage());
                }
            });
        } else state.l("RF/fcmKnock/Token is empty!");
    }

    /**
     * Unregisters the saved token with the server; every outcome is only logged, and nothing is
     * sent when no token is saved.
     */
    private void rcFcmLogout() {
        final String fcmToken = mSettings.getString(Constants.FIREBASE_TOKEN, "");
        if (!TextUtils.isEmpty(fcmToken)) {
            state.l("RF/fcmLogout/Token=" + fcmToken);
            state.l("RF/fcmLogout/Start");
            final Call<RFAnswer> call = state.getJSONApi().fcmLogout(Utils.ns(fcmToken));
            call.enqueue(new Callback<RFAnswer>() {
                @Override
                public void onResponse(@NonNull Call<RFAnswer> call, @NonNull Response<RFAnswer> response) {
                    if (response.isSuccessful()) {
                        final RFAnswer result = response.body();
                        if (result != null && result.isSuccess())
                            state.l("RF/fcmLogout/OK");
                        else state.l("RF/fcmLogout/ERR");
                    } else state.l("RF/fcmLogout/Error: HTTP " + response.code());
                }

                @Override
                public void onFailure(@NonNull Call<RFAnswer> call, @NonNull Throwable t) {
                    state.l("RF/fcmLogout/Fail " + t.getMessage());
                }
            });
        } else state.l("RF/fcmLogout/Token is empty!");
    }

    // Повтор попытки Логина
    private void rcRetryLogin() {
        // Logs in again with the login and password stored in preferences. On success it repeats
        // rfWhoAmI with errors shown, which ends the retry chain, and reloads system parameters; a
        // failed login shows its message.
        compositeDisposable.add(state.hasInternetConnection().subscribe(hasNet -> {
            if (hasNet) {
                final SysPrefs sysPrefs = state.getSysPrefs();
                final String pass = sysPrefs.getPassword();
                final String uname = sysPrefs.getLogin();
                state.l("Start async login as " + uname);
                state.rfLogin(uname, pass, result -> {
                    state.l("Done async login, result=" + result.isSuccess + " msg=" + result.message);
                    if (result.isSuccess) {
                        rfWhoAmI(true);
                        state.getSysParams();
                    } else state.showError(result.message);
                });
            } else state.noNetwork();
        }));
    }

} // main class
