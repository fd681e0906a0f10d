/*
 * Holds application-wide state and services. onCreate stores the single instance, opens the
 * MY_PREF preferences and creates the session cookie jar, which every Retrofit client here uses.
 * API calls go through a Retrofit client that is built lazily with its base URL read from
 * preferences. rfLogin fetches a token and then posts the credentials; on success it sets
 * loggedIn, which gates the periodic location upload that initGPSrx starts. The remaining members
 * are preference getters and setters for the token, URL and route choice, the osmdroid road
 * manager picked by that route, and toast, dialog, logging and bitmap helpers used by screens.
 */
package com.torverio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.torverio.rf.RFAnswer;
import com.torverio.itm.NetResult;
import com.torverio.rf.API;
import com.torverio.rf.API2;
import com.torverio.rf.AddAuthInterceptor;
import com.torverio.rf.RFLogin;
import com.torverio.rf.RFPCNItemH;
import com.torverio.rf.RFSysParams;
import com.torverio.rf.RFUserData;
import com.torverio.rf.SessionCookieJar;
import com.torverio.rf.rfInterface;
import com.torverio.svc.GPSWorker;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.osmdroid.bonuspack.routing.GraphHopperRoadManager;
import org.osmdroid.bonuspack.routing.MapQuestRoadManager;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.RoadManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class rcApplication extends Application {

    //region Variables
    public final String[] roadManagers = {"OSRM (бесплатный)", "MapQuest (коммерческий)", "GraphHopper (коммерческий)", "Другое приложение (2GIS, GoogleMaps и т.д.)"};

    // -----------------------------------------------------------------------

    // ссылка на наш класс Application
    private static rcApplication instance;

    /**
     * Public working list of RFPCNItemH entries, created empty in onCreate and not reassigned
     * anywhere in this class; other code reads and changes it directly.
     */
    public ArrayList<RFPCNItemH> filteredPCN;

    /**
     * Only a successful login POST in rfLogin sets this to true, and nothing in this class sets it
     * back to false after onCreate; rxSendLocation skips uploads while it is false.
     */
    public boolean loggedIn;

    private SharedPreferences     prefs;

    private UraganRepository repository;

    private SysPrefs sysPrefs;

    /**
     * Current user as returned by the last rfWhoAmI; it is null while that request is pending, and
     * stays null after a failed reply or an empty body.
     */
    public RFUserData rfUserData = null;

    /**
     * Last system parameters received by getSysParams; a failed or empty reply keeps the previous
     * value, so this stays null until the first good reply.
     */
    public RFSysParams sysParams = null;

    private LocationManager   locManager;
    /**
     * Newest fix delivered by SLocationListener; it is null until the first GPS update arrives,
     * and rfSendLocation treats null as nothing to send.
     */
    private Location          lastLocation;
    private boolean           initGPSdone;

    /**
     * Shared by the main Retrofit client and the login client, so cookies set during rfLogin are
     * sent on later API calls; clearCookieJar and rfLogin empty it.
     */
    public SessionCookieJar cookieJar = null;
    /**
     * Built by initRetrofit on the first getJSONApi or getJSONApi2 call, and the base URL is read
     * only then, so a later setURL does not move an already built client.
     */
    private Retrofit mRetrofit;
    //endregion

    //region Overrides
    @Override
    public void onCreate() {

        mRetrofit = null;
        initGPSdone = false;

        super.onCreate();

        // Published here, so getInstance returns null until the application object has been
        // created.
        instance = this;
        loggedIn = false;

        // The same MY_PREF file is opened by the getters and setters below and by rcFragment.
        prefs = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        filteredPCN = new ArrayList<>();

        // Must exist before initRetrofit or rfLogin run, because both hand it to OkHttp.
        cookieJar = new SessionCookieJar(this);

    }
    //endregion

    //region GPS RX
    public class SLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // Only the latest fix is kept; the timer in initGPSrx reads it, so fixes arriving
            // between two ticks overwrite each other.
            lastLocation = loc;
        }

        /**
         * Provider changes are ignored, so lastLocation keeps its old value after GPS is turned
         * off.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Starts GPS updates and a repeating upload of the newest fix at most once per process; while
     * fine location permission is missing it returns without setting initGPSdone, so it can be
     * called again after permission is granted.
     */
    public void initGPSrx() {
        if (initGPSdone)
            return;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;


        try {
            locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locManager != null) {
                SLocationListener locListener = new SLocationListener();
                // minTime is 600000 ms (ten minutes) and minDistance is 0, so updates are limited
                // by time only, not by movement.
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  600000, 0, locListener); //min distance in meters
                // Next, a timer firing every Constants.FG_GPS_PERIOD seconds calls rxSendLocation
                // on the main thread.
                l("GPS connected");
                // периодическое (каждые 10 минут) отправление координат на сервер
                Observable.interval(Constants.FG_GPS_PERIOD, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v-> rxSendLocation());
                // Later calls return at once, so the listener and the timer are set up once.
                initGPSdone = true;
            }
        }
        catch(Exception e) {
            // Any exception from the location service is only logged and leaves initGPSdone false,
            // so a later call tries the whole setup again.
            l("Error: " + e.getMessage());
        }
    }

    /**
     * Timer callback: sends lastLocation only when a tech name is stored and a login has
     * succeeded; otherwise the tick does nothing beyond the log line.
     */
    private void rxSendLocation() {
        l("rxSendLocation()");
        String techName = getSysPrefs().getTechName();
        if (TextUtils.isEmpty(techName)) return;
        if (loggedIn)
            rfSendLocation(lastLocation, techName);
    }

    /**
     * Posts one position as "tech_pos" for the given tech name; the reply is only logged, and an
     * HTTP error or network failure waits for the next tick rather than being retried.
     */
    private void rfSendLocation(Location loc, String techName) {
        if (loc == null) {
            l("RF/App/SendLocation/no location");
            return;
        }

        l("RF/App/SendLocation/lat=" + loc.getLatitude() + "&lon=" + loc.getLongitude());
        getJSONApi().sendLocation("tech_pos", techName, loc.getLatitude(), loc.getLongitude())
                .enqueue(new Callback<RFAnswer>() {
                    @Override
                    public void onResponse(Call<RFAnswer> call, Response<RFAnswer> response) {
                        if (response.isSuccessful()) {
                            RFAnswer answer = response.body();
                            if (answer != null) {
                                l("RF/App/SendLocation/Answer=" + answer.getAnswer() + " Error=" + answer.getError());
                            }
                        }
                        else
                            l("RF/App/SendLocation/" + "HTTP code " + response.code());
                    }

                    @Override
                    public void onFailure(Call<RFAnswer> call, Throwable t) {
                        l("RF/App/SendLocation/" + "Error occurred while getting request: " + t.getMessage());
                    }
                });
    }
    //endregion

    //region GPS Periodic worker
    public void initGPSWorker() {

        // Background path beside the in-process timer: GPSWorker runs every 15 minutes, the
        // shortest period WorkManager allows, and only while a network connection is up.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(GPSWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // cancelAllWork removes every WorkManager job of this app, not only an earlier GPSWorker;
        // this keeps repeated calls from stacking copies, but any other scheduled work is removed
        // as well.
        WorkManager.getInstance(this).cancelAllWork();
        WorkManager.getInstance(this).enqueue(periodicWork);
    }

    public void stopGPSWorker() {
        // Same broad cancel as in initGPSWorker: it stops every job the app has enqueued.
        WorkManager.getInstance(this).cancelAllWork();
    }
    //endregion

    //region Preferences
    public SharedPreferences getPrefs() {
        if (prefs==null)
            prefs = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        return prefs;
    }

    public SysPrefs getSysPrefs() {
        // Created once over getPrefs, so all callers share one SysPrefs backed by the MY_PREF
        // file.
        if (sysPrefs==null)
            sysPrefs = new SysPrefs(getPrefs());
        return sysPrefs;
    }

    public UraganRepository getRepository() {
        // Created on first request and then reused for the rest of the process.
        if (repository==null)
            repository = new UraganRepository();
        return repository;
    }
    //endregion

    //region Retrofit
    public void initRetrofit() {
        // Main client: 30 s connect and 60 s read limits, the shared cookie jar, and
        // AddAuthInterceptor on every request. The token fetch in rfLogin uses its own client
        // without that interceptor.
        OkHttpClient.Builder myOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(new AddAuthInterceptor(this));

        // Retrofit tries converters in order: scalars first for String and primitive bodies, then
        // Gson for the rest. The RxJava2 adapter lets API methods return RxJava types as well as
        // Calls.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())  //rx
                .client(myOkHttpClient.build())
                .build();
    }

    /**
     * Each call creates a new API proxy from the shared Retrofit, so every proxy uses the same
     * OkHttp client, cookie jar and base URL.
     */
    public API getJSONApi() {
        if (mRetrofit==null)
            initRetrofit();
        return mRetrofit.create(API.class);
    }
    /**
     * Same as getJSONApi but for the second endpoint interface, on the same client and base URL.
     */
    public API2 getJSONApi2() {
        if (mRetrofit==null)
            initRetrofit();
        return mRetrofit.create(API2.class);
    }

    public static rcApplication getInstance() {
        return instance;
    }

    /**
     * Returns the stored CSRF token, or an empty string when none is stored; rfLogin relies on
     * that empty value to detect a failed token fetch.
     */
    public String getToken() {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        String retToken = "";
        if(sPref.contains(Constants.CSRFTOKEN))
            retToken=sPref.getString(Constants.CSRFTOKEN, "");
        return retToken;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so
     * getToken sees the new value immediately.
     */
    public void setToken(String token) {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(Constants.CSRFTOKEN, token);
        ed.apply();
    }
    //endregion

    //region Misc
    public String getAuthEmail() {
        // Credentials come from SysPrefs on each call and are not cached here, so changes in
        // settings take effect on the next request.
        return getSysPrefs().getLogin();
    }

    public String getAuthPassword() {
        return getSysPrefs().getPassword();
    }

    /**
     * Assembled from fixed values, it returns "3.0.11 (24)".
     */
    public String getVersion() {
        int v = 24;  // <<<<<<<<< версия жестко зашита!
        return "3.0.11" + " (" + Integer.toString(v) + ")";
    }

    /**
     * Builds, but does not show, a cancelable yes/no question: ok is attached to "Да" and cancel
     * to "Нет", and the caller must call show().
     */
    public AlertDialog.Builder getQB(Context context, String title, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Да", ok);
        builder.setNegativeButton("Нет", cancel);
        builder.setCancelable(true);
        return builder;
    }

    /**
     * Logging helper used throughout this class: it writes the text at info level under
     * Constants.TAG.
     */
    public void l(String text) {
        Log.i(Constants.TAG, text);
    }

    // показать тост
    public void showError(String msg) {
        // Uses the application context; the overloads below take an explicit context instead.
        Toasty.error(this, msg, Toast.LENGTH_LONG).show();
    }
    public void showError(Context ctx, String msg) {
        Toasty.error(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public void showInfo(Context from, String msg) {
        Toasty.info(from, msg, Toast.LENGTH_LONG).show();
    }
    public void showInfo(String msg) {
        Toasty.info(this, msg, Toast.LENGTH_LONG).show();
    }

    public void noNetwork() {
        showError("Проверьте соединение!");
    }

    public void noLocation() {
        showError("Не удалось определить местоположение!");
    }

    public void noAccess() {
        showError("Недостаточно прав доступа!");
    }

    /**
     * Drops the session cookies only; the CSRF token stored in preferences is left untouched.
     */
    public void clearCookieJar() {
        cookieJar.clearAll();
    }

    /**
     * Scales by the smaller of the two ratios, so the longer side becomes maxImageSize and the
     * aspect ratio is kept. For example, 2000x1000 with 500 gives ratio 0.25 and 500x250, while a
     * 100x50 image with 500 is enlarged fivefold to 500x250.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, true);
    }

    /**
     * Reachability probe: a TCP connect to the PROBE_HOST:PROBE_PORT settings (Google DNS,
     * 8.8.4.4:53, by default). Runs on the io scheduler and delivers the result on the main thread.
     */
    public Single<Boolean> hasInternetConnection() {
        return Single.fromCallable(() -> {
            try {
                // Connect to the probe address (Google DNS by default) to check for connection
                int timeoutMs = 1500;
                Socket socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(
                        getPrefs().getString(Constants.PROBE_HOST, "8.8.4.4"),
                        getPrefs().getInt(Constants.PROBE_PORT, 53));

                // The 1500 ms limit keeps the check short; an unreachable host, a refused
                // connection and a timeout all end in IOException and yield false.
                socket.connect(socketAddress, timeoutMs);
                socket.close();

                return true;
            } catch (IOException e) {
                return false;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns an empty string when no URL is stored; initRetrofit and rfLogin both use this value
     * as their base URL.
     */
    public String getURL() {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        String retURL = "";
        if(sPref.contains(Constants.URL))
            retURL=sPref.getString(Constants.URL, "");
        return retURL;
    }

    /**
     * The main client picks up the new URL only when initRetrofit runs again, whereas rfLogin
     * reads it fresh on every attempt.
     */
    public void setURL(String url) {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(Constants.URL, url);
        ed.apply();
    }
    //endregion

    //region RF
    public void getSysParams() {
        // Asynchronous: sysParams is filled in later by the callback, and callers get no signal of
        // success or failure, so they can only read sysParams after the reply has arrived.
        getJSONApi().getSysParams().enqueue(new Callback<RFSysParams>() {
            @Override
            public void onResponse(Call<RFSysParams> call, Response<RFSysParams> response) {
                l("RF/GetSysParams/" + "HTTP answer=" + response.code());
                if (response.isSuccessful()) {
                    RFSysParams p = response.body();
                    if (p!=null) {
                        sysParams = p;
                    }
                }
            }
            @Override
            public void onFailure(Call<RFSysParams> call, Throwable t) {
                l("RF/GetSysParams/" + "Error occurred while getting request!");
                l(t.getMessage());
                t.printStackTrace();
            }
        });
    }

    // узнаем, кто мы
    public void rfWhoAmI(rfInterface.OnLoadedListener onWA) {
        // Cleared first so that code reading rfUserData during the request never sees a stale
        // user; the listener gets true only for a successful reply with a non-null body.
        rfUserData = null;
        getJSONApi().getUserData().enqueue(new Callback<RFUserData>() {
            @Override
            public void onResponse(Call<RFUserData> call, Response<RFUserData> response) {
                l("RF/WhoAmI/Got answer HTTP " + response.raw().code());
                if (response.isSuccessful()) {
                    rfUserData = response.body();
                    if (rfUserData!=null) {
                        if (onWA!=null)
                            onWA.onLoaded(true);
                    }
                    else
                    if (onWA!=null)
                        onWA.onLoaded(false);
                }
                else
                if (onWA!=null)
                    onWA.onLoaded(false);
            }

            @Override
            public void onFailure(Call<RFUserData> call, Throwable t) {
                l("RF/WhoAmI/Error occurred while getting request!");
                l(t.getMessage());
                t.printStackTrace();
                if (onWA!=null)
                    onWA.onLoaded(false);
            }
        });
    }

    // логинемся
    public void rfLogin(String login, String pass, rfInterface.OnLoginListener loginListener) {
        l("RF/Login/Start");
        // Each login starts from a blank token and empty cookies, so the token check below
        // reflects only this attempt.
        setToken("");
        cookieJar.clearAll();

        // это клиент для получения токена, у него другая кодировка!
        OkHttpClient.Builder myOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar);

        // Separate client with the shared cookie jar but no auth interceptor and only the scalars
        // converter, so the token page body arrives as a plain String.
        Retrofit rfTT = new Retrofit.Builder()
                .baseUrl(getURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(myOkHttpClient.build())
                .build();
        API rfAPI = rfTT.create(API.class);

        // получаем токен
        rfAPI.getLoginCookie().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success of this step is judged not by the HTTP code but by whether the CSRF
                // token preference, blanked above, now holds a value.
                l("RF/Login/" + "HTTP GET Code=" + response.raw().code());
                // если получена кука
                if (!getToken().isEmpty()) {
                    l("RF/Login/" + "GET Token OK");
                    // The second step goes through the main client, with its interceptor and Gson
                    // converter, and posts the login and password.
                    getJSONApi().postLogin(login, pass).enqueue(new Callback<RFLogin>() {
                        @Override
                        public void onResponse(Call<RFLogin> call, Response<RFLogin> response) {
                            int errCode = response.raw().code();
                            l("RF/Login/" + "HTTP POST Code=" + response.raw().code());
                            RFLogin rfAuth = response.body();
                            // A 200 with an OK body logs in. A 200 with a non-OK or empty body,
                            // and a 403, both report wrong credentials. Any other code, for
                            // example 500, reports "Ошибка 500 при проверке пароля!".
                            switch (errCode) {
                                case 200:
                                    if (rfAuth!=null && rfAuth.isOK()) {
                                        l("RF/Login/" + "Login OK");
                                        // The only place where loggedIn becomes true, and this
                                        // enables the periodic location upload.
                                        loggedIn = true;
                                        if (loginListener!=null)
                                            loginListener.onLogin(new NetResult(true, "OK"));
                                    } else {
                                        l("RF/Login/" + "Login FAILED, answer=" + (rfAuth != null ? rfAuth.getAnswer() : null));
                                        if (loginListener != null)
                                            loginListener.onLogin(new NetResult(false, "Неправильный пароль или имя пользователя!"));
                                    }
                                    break;
                                case 403:
                                    l("RF/Login/" + "Login ERROR " + errCode);
                                    if (loginListener!=null)
                                        loginListener.onLogin(new NetResult(false, "Неправильный пароль или имя пользователя!"));
                                    break;
                                default:
                                    l("RF/Login/" + "Login ERROR " + errCode);
                                    if (loginListener!=null)
                                        loginListener.onLogin(new NetResult(false, "Ошибка " + errCode + " при проверке пароля!"));
                            }
                        }

                        @Override
                        public void onFailure(Call<RFLogin> call, Throwable t) {
                            // The listener gets the error text after Utils.ss with a limit of 100,
                            // while the log line keeps the full message.
                            String shortMessage = Utils.ss(t.getMessage(), 100);
                            l("RF/Login/" + "Login POST Fail " + t.getMessage());
                            if (loginListener!=null)
                                loginListener.onLogin(new NetResult(false, "Ошибка авторизации (этап 2)\n" + shortMessage));
                        }
                    });
                } else {
                    l("RF/Login/" + "GET Token ERROR");
                    loginListener.onLogin(new NetResult(false, "Ошибка авторизации\nНе удалось получить токен"));
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                String shortMessage = Utils.ss(t.getMessage(), 100);
                l("RF/Login/" + "Login GET Fail " +  t.getMessage());
                if (loginListener!=null)
                    loginListener.onLogin(new NetResult(false, "Ошибка авторизации (этап 1)\n" + shortMessage));
            }
        });
    }
    //endregion

    //region OSM routing
    public RoadManager getRoadManager (Activity forActivity) {
        // The index from getRoute follows roadManagers: 0 is OSRM, 1 MapQuest and 2 GraphHopper,
        // while 3, the external-app choice, yields null, so callers must handle a null manager.
        switch (getRoute()) {
            case 0: return new OSRMRoadManager(forActivity);
            case 1: return new MapQuestRoadManager("YOUR_MAPQUEST_API_KEY");
            case 2: return new GraphHopperRoadManager("YOUR_GRAPHHOPPER_API_KEY", false);
            default: return null;
        }
    }

    /**
     * Reads the stored choice, defaulting to 0, and clamps it into the roadManagers range; with
     * four entries, a stored 7 becomes 3 and -2 becomes 0.
     */
    public int getRoute() {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        int route = 0;
        if (sPref.contains(Constants.ROUTE))
            route = sPref.getInt(Constants.ROUTE, 0);
        if (route>=roadManagers.length) route = roadManagers.length - 1;
        if (route<0) route = 0;
        return route;
    }

    /**
     * Stores the value without checking it; getRoute does the clamping when it reads the value
     * back.
     */
    public void setRoute(int route) {
        SharedPreferences sPref = getSharedPreferences(Constants.MY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(Constants.ROUTE, route);
        ed.apply();
    }
    //endregion

    //region Modal dialogs
    public void showModalError(Activity ctx, String errorMessage) {
        // Shorthand with no title and no button listener; the four-argument form supplies the
        // default title.
        showModalError(ctx, null, errorMessage, null);
    }
    public void showModalError(Activity ctx, String errorTitle, String errorMessage) {
        showModalError(ctx, errorTitle, errorMessage, null);
    }

    public void showModalError(Activity ctx, String errorTitle, String errorMessage, DialogInterface.OnClickListener ok) {
        // When Utils.ns of the title is empty, the dialog uses "Ошибка" as its title.
        String title = Utils.ns(errorTitle);
        if (title.isEmpty()) title = "Ошибка";
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(errorMessage);
        builder.setPositiveButton("ОК", ok);
        builder.setCancelable(true);
        // Shown at once; with a null ok listener, the "ОК" button simply closes the dialog.
        builder.show();
    }

    /**
     * Unlike showModalError, this uses the title exactly as given, with no default.
     */
    public void showModalInfo(Activity ctx, String infoTitle, String displayMessage, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(infoTitle);
        builder.setMessage(displayMessage);
        builder.setPositiveButton("ОК", ok);
        builder.setCancelable(true);
        builder.show();
    }
    //endregion

}
