/*
 * Shows one guarded site on an osmdroid map from a JSON package passed in the fragment arguments,
 * and tracks how close the technician is to it. onCreateView parses the package into object_java,
 * fills the text fields, drops a marker at objectLocation and starts a 250 ms timer that reads the
 * GPS fix and flips isNear. When near, the technician can send the current coordinates for the
 * bind. A separate dialog files a task of a chosen type with a comment and an optional camera
 * photo. The recipient is either the responsible manager from the package or the first active
 * engineer fetched by rfGetUsers.
 */
package com.torverio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.torverio.rf.RFAnswer;
import com.torverio.databinding.FragmentObjectBinding;
import com.torverio.itm.ObjectCostList;
import com.torverio.itm.TagOfObject;
import com.torverio.rf.RFTagResult;
import com.torverio.rf.RFUser;
import com.torverio.rf.RFUsers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map and task screen for a single bind; its view state lives in b between onCreateView and
 * onDestroyView, when b is set back to null.
 */
public class ObjectFragment extends rcFragment {
    /**
     * Bind id from the arguments, kept as a string; the coordinate update parses it with
     * Integer.parseInt, and rfAddTag sends it unchanged.
     */
    String bind;
    /**
     * Request code that onActivityResult matches to tell the camera result apart from other
     * results.
     */
    private static final int REQUEST_TAKE_PHOTO = 8176; //Ad-hoc
    private FragmentObjectBinding b;
    private GeoPoint currentLocation;
    private GeoPoint objectLocation;
    com.torverio.itm.Object object_java;
    private MyLocationNewOverlay locationOverlay;
    /**
     * Each emission ends every timer subscribed with takeUntil(stopTrigger) at that moment; a
     * PublishSubject does not replay, so later subscribers are not affected.
     */
    private final PublishSubject<Boolean> stopTrigger = PublishSubject.create();
    /**
     * Bitmaps for the location overlay's person and direction icons; onNearFarChanged picks one of
     * them by isNear.
     */
    private Bitmap iconNear;
    private Bitmap iconFar;
    /**
     * True while the last GPS fix lies within Constants.nearDistanceMeters of objectLocation; it
     * gates the send-coordinates action.
     */
    private boolean isNear = false;
    /**
     * Ids, as strings, of active users whose post is "Инженер", filled by rfGetUsers; rfAddTag
     * uses only the first entry.
     */
    private ArrayList<String> idWardenUsers = new ArrayList<>();
    private String parString;
    /**
     * Spinner labels; each index lines up with id_obj, so index 1 yields type "6" and index 2
     * yields "3".
     */
    private String[] dt_obj = {"<не выбран>", "В отдел маркетинга", "Устранение неисправностей"};
    /**
     * Task type ids sent to the server; the empty id at index 0 makes the dialog's OK button
     * reject the placeholder entry.
     */
    private String[] id_obj = {"", "6", "3"};
    /**
     * Type id of the spinner entry chosen in the open dialog; rfAddTag reads it both as the type
     * and to pick the recipient.
     */
    private String curTypeTask = "";
    //Камера
    private String currentPhotoPath;
    /**
     * Scaled photo from the last successful capture; rfAddTag treats non-null as "attach the file
     * at currentPhotoPath".
     */
    Bitmap photo;
    /**
     * File name set by createImageFile and sent as the multipart file name; currentPhotoPath holds
     * the full path to the same file.
     */
    private String currentPhotoName;
    /**
     * Views of the most recently opened task dialog; onActivityResult and rfAddTag reach them
     * through these fields after addTag returns.
     */
    TextView etDialogComment;
    TextView tvImage;
    Button ivCamera;

    public ObjectFragment() {
        // Required empty public constructor
    }


    /**
     * Reads the bind id and the raw JSON package before the view exists, so onCreateView can parse
     * parString right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Т.к. данный фрагмент принимает информацию с ПЦО, и в этом пакете уже приехали все данные, нам не нужно самим
        // вытаскивать объект из сервера, сделаем конструктор и сами можем распарить его тут
        if (getArguments() != null) {
            // Both values stay null when no arguments were given; onCreateView then skips the
            // whole parse and only shows the map and location.
            bind = getArguments().getString("bind");
            parString = getArguments().getString("jsonstring");

        }

        // В настройках MapOSM мы задаем сохранение конфигов между сессиями, локальный Merge рисовки.
        Context ctx = getContext();
        // osmdroid needs its configuration loaded and a user agent set before the map view starts
        // fetching tiles, so this runs before onCreateView.
        Configuration.getInstance().load(ctx, mSettings);
        Configuration.getInstance().setUserAgentValue("com.torverio");
        // КОНЕЦ СТАНДАРТНОГО АРКАСА


    }

    /**
     * Builds the map, wires the buttons, fills the GUI from parString and starts the location
     * timer; the steps must run in this order, because later ones read overlays and icons set up
     * by earlier ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        b = FragmentObjectBinding.inflate(inflater, container, false);
        LinearLayout llroot = b.getRoot();

        // Started first so that idWardenUsers is likely filled by the time the task dialog sends a
        // type "3" task.
        rfGetUsers();
        // БЛОК НАСТРОЙКИ КАРТ.

        //Собсна настройка карты.
        b.map.setTileSource(TileSourceFactory.MAPNIK);

        b.map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);

        b.map.setMultiTouchControls(true);
        b.map.setMinZoomLevel(1.0);
        // Lets the user zoom two levels past Constants.ZOOM, the level that setCenter settles on.
        b.map.setMaxZoomLevel(Constants.ZOOM + 2);

        //Попробуем добавить кастомный маркер с отображением точности
        locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), b.map);

        // BEGIN СТАТИЧНЫЕ ЭЛЕМЕНТЫ КАРТЫ

        // ПОКАЗ МЕСТОПОЛОЖЕНИЯ
        locationOverlay.enableMyLocation();

        // Both icons must be loaded before onNearFarChanged, which hands them to locationOverlay;
        // called earlier, it would pass null bitmaps.
        isNear = false;
        iconNear = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.marker_cluster, null)).getBitmap();
        iconFar = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.car_green, null)).getBitmap();

        // Applies the "far" look and hides the send-coordinates action until the timer finds a fix
        // close to the object.
        onNearFarChanged();
        locationOverlay.setDrawAccuracyEnabled(true);
        b.map.getOverlays().add(locationOverlay);

        CompassOverlay compassOverlay = new CompassOverlay(getContext(), new InternalCompassOrientationProvider(getContext()), b.map);
        compassOverlay.enableCompass();

        b.map.getOverlays().add(compassOverlay);

        RotationGestureOverlay rotationGestureOverlay = new RotationGestureOverlay(b.map);
        rotationGestureOverlay.setEnabled(true);
        b.map.getOverlays().add(rotationGestureOverlay);

        b.map.invalidate();

        // END СТАТИЧНЫЕ ЭЛЕМЕНТЫ КАРТЫ
        // КОНЕЦ БЛОКА НАСТРОЙКИ КАРТ.

        b.fabFullscreen.setOnClickListener(this::doFullscreen);
        //Отправить задачу
        b.fabAddTask.setOnClickListener(v -> {
            // Sends only after the connectivity check emits true; the subscription is held in
            // compositeDisposable with the fragment's other network calls.
            compositeDisposable.add(state.hasInternetConnection().subscribe(online -> {
                if (online) {
                    addTag();
                } else
                    state.noNetwork();
            }));

        });
        //Отправка уточненных координат объекта (доступна только рядом с объектом)
        b.tvSendLocation.setOnClickListener(v -> {
            // The guards run in order: distance, then a present fix, then a known technician
            // login; any failure shows an error and sends nothing.
            if (!isNear) {
                state.showError("Отправка уточнения координат возможна в радиусе 100 метров от объекта!");
                return;
            }

            // Copied to a local so the null check and the read below use the same reference.
            MyLocationNewOverlay tmp = locationOverlay;
            if (tmp == null) return;
            GeoPoint gp = tmp.getMyLocation();
            if (gp == null) {
                state.showError("Координаты еще не определены, попробуйте еще раз!");
                return;
            }

            String login = state.getSysPrefs().getTechName();
            if (Utils.ns(login).isEmpty()) {
                state.showError("Логин техника не определен!");
                return;
            }

            // Longitude comes first, e.g. longitude 37.6 and latitude 55.7 give "37.6,55.7".
            String lonlat = gp.getLongitude() + "," + gp.getLatitude();

            // The pattern has no locale argument, so the time in the comment is formatted with the
            // device's default locale.
            String nowDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            String comment = "Уточнение координат техником от " + nowDateTime;

            // Nothing is sent until the user confirms; the confirm handler parses bind with
            // Integer.parseInt, which throws if bind is null or not an integer.
            state.getQB(getActivity(), "Объект", "Отправить уточненные координаты объекта?",
                    (dialog, which) -> rfSendBindInfo(Integer.parseInt(bind), login, lonlat, comment),
                    null).show();
        });

        //Секция БЛОКОВ прилетевших пакетов ПЦО
        if (parString != null) {

            // Expected shape: bind holds object, cost_list.current, workflow_list.core,
            // subtype_list and the console and charge fields; every optional key is checked with
            // has() before it is read.
            try {
                JSONObject mainObject = new JSONObject(parString);
                // A missing "bind" key makes get throw JSONException. That exception, or one from
                // any getString/getJSONObject below, abandons the rest of the parse at the catch,
                // which shows the error; later fields and GUI text stay unset.
                JSONObject dtbind = (JSONObject) mainObject.get("bind");
                if (dtbind != null) {
                    if (dtbind.has("object")) {
                        // object_java is created only when "bind" has an "object" entry; without
                        // it no field is filled, no marker is placed and object_java keeps its
                        // prior value.
                        object_java = new com.torverio.itm.Object();
                        JSONObject dtObject = dtbind.getJSONObject("object");
                        // The current cost is stored only when all three levels (cost_list,
                        // current, cost_value) are present.
                        if (dtbind.has("cost_list")) {
                            JSONObject dt_cur = dtbind.getJSONObject("cost_list");
                            if (dt_cur.has("current")) {
                                JSONObject dt_curc = dt_cur.getJSONObject("current");
                                if (dt_curc.has("cost_value")) {
                                    ObjectCostList ocl = new ObjectCostList();
                                    ocl.setCost_value(dt_curc.getString("cost_value"));
                                    object_java.setCurrentCost(ocl);
                                }
                            }
                        }

                        if (dtbind.has("workflow_list")) {
                            JSONObject dthistory = dtbind.getJSONObject("workflow_list");
                            if (dthistory.has("core")) {
                                JSONArray dtcore = dthistory.getJSONArray("core");

                                for (int i = 0; i < dtcore.length(); i++) {
                                    JSONObject oneobj = dtcore.getJSONObject(i);
                                    if (oneobj.has("name")) {
                                        // Every core entry named "Ответственный менеджер"
                                        // overwrites the id, so the last match wins; a matching
                                        // entry without "sentry_user_id" throws and ends the
                                        // parse.
                                        if (oneobj.get("name").equals("Ответственный менеджер")) {
                                            object_java.setId_sentry_user(oneobj.getString("sentry_user_id"));
                                        }
                                    }
                                }
                            }
                        }

                        if (dtObject != null) {
                            if (dtObject.has("status")) {
                                object_java.setStatus(dtObject.getString("status"));
                            }
                            if (dtObject.has("center")) {
                                object_java.setCenter(dtObject.getString("center"));
                            }

                            // The tag list is set only when "subtype_list" exists; every entry
                            // must have "id" and "name", or getString throws and the parse stops.
                            ArrayList<TagOfObject> tag = new ArrayList<>();
                            if (dtbind.has("subtype_list")) {
                                JSONArray dttag = dtbind.getJSONArray("subtype_list");
                                for (int i = 0; i < dttag.length(); i++) {
                                    TagOfObject oneobj = new TagOfObject();
                                    oneobj.id = dttag.getJSONObject(i).getString("id");
                                    oneobj.name = dttag.getJSONObject(i).getString("name");
                                    tag.add(oneobj);
                                }
                                object_java.setTagOfObjects(tag);
                            }
                            if (dtObject.has("security_squad__name")) {
                                object_java.setSecurity_squad_name(dtObject.getString("security_squad__name"));
                            }
                            if (dtbind.has("charge_month_day")) {
                                object_java.setCharge_day(dtbind.getString("charge_month_day"));
                            }
                            if (dtbind.has("bind")) {
                                object_java.setBind(dtbind.getString("bind"));
                            }
                            if (dtbind.has("charge_month__name")) {
                                object_java.setCharge_month(dtbind.getString("charge_month__name"));
                            }
                            if (dtbind.has("console__name")) {
                                object_java.setConsole_name(dtbind.getString("console__name"));
                            }
                            if (dtbind.has("console_number")) {
                                object_java.setConsole_number(dtbind.getString("console_number"));
                            }
                            if (dtObject.has("connect_cost")) {
                                object_java.setConnect_cost(dtObject.getString("connect_cost"));
                            }
                            if (dtObject.has("ovd_status")) {
                                object_java.setOvd_status(dtObject.getString("ovd_status"));
                            }
                            if (dtObject.has("referer_user__full_name")) {
                                object_java.setReferer_user__full_name(dtObject.getString("referer_user__full_name"));
                            }
                            if (dtObject.has("referer_type__name")) {
                                object_java.setReferer_type_name(dtObject.getString("referer_type__name"));
                            }
                            if (dtObject.has("password")) {
                                object_java.setPassword(dtObject.getString("password"));
                            }
                            if (dtObject.has("occupation")) {
                                object_java.setOccupation(dtObject.getString("occupation"));
                            }
                            if (dtObject.has("name")) {
                                object_java.setName(dtObject.getString("name"));
                            }
                            if (dtObject.has("comment")) {
                                object_java.setComment(dtObject.getString("comment"));
                            }
                            if (dtObject.has("status_name")) {
                                object_java.setStatus_name(dtObject.getString("status_name"));
                            }
                            if (dtObject.has("address")) {
                                JSONObject dtAddress = dtObject.getJSONObject("address");
                                if (dtAddress.has("string_")) {
                                    object_java.setAddress_string(dtAddress.getString("string_"));
                                }
                            }
                        }

                        //Блок проставления значений в GUI//

                        //Если адрес не пуст, то записываем его в адрес GUI
                        if (object_java.address_string != null) {
                            // Fields whose value never arrived keep whatever the layout shows;
                            // each label is prefixed only when its value is non-null.
                            b.etAddressObject.setText(object_java.address_string);
                        }

                        //Если имя объекта не пусто, то записываем его в нужные gui-поля
                        if (object_java.name != null) {
                            b.etNameObject.setText("Название объекта: " + object_java.name);
                        }

                        if (object_java.console_number != null) {
                            b.etovdStatusName.setText("Номер на пульте: " + object_java.console_number);
                        }

                        if (object_java.console_name != null) {
                            b.etObjectConsoleName.setText("Пульт: " + object_java.console_name);
                        }

                        if (object_java.occupation != null) {
                            b.etObjectOccupation.setText("Вид деятельности: " + object_java.occupation);
                        }

                        if (object_java.tagOfObjects != null) {
                            // Joins the subtype names with "+" inside brackets, e.g. names "A" and
                            // "B" give "Подтип охраны: (A+B)" and an empty list gives "Подтип
                            // охраны: ()".
                            String list = "Подтип охраны: (";
                            for (int i = 0; i < object_java.tagOfObjects.size(); i++) {
                                list = list + object_java.tagOfObjects.get(i).name;
                                if (i != object_java.tagOfObjects.size() - 1) {
                                    list = list + "+";
                                }
                            }
                            list = list + ")";
                            b.tvTypeSecurity.setText(list);
                        } else {
                            b.tvTypeSecurity.setText("");
                        }

                        //Выставляем КООРДИНАТЫ ПОЛУЧЕННЫЕ с БАЗЫ
                        objectLocation = object_java.getGeoPoint();
                        // objectLocation is derived from object_java's center; when it is null,
                        // the error message depends on whether center was empty or just could not
                        // be used.
                        if (objectLocation != null) {
                            Marker tmpMarker_last = new Marker(b.map);
                            tmpMarker_last.setPosition(objectLocation);
                            tmpMarker_last.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                            tmpMarker_last.setIcon(getResources().getDrawable(R.drawable.house, null));
                            tmpMarker_last.setTitle(Utils.ns(object_java.name));
                            b.map.getOverlays().add(tmpMarker_last);
                            b.map.invalidate();
                            setCenter(objectLocation);
                        } else if (Utils.ns(object_java.center).isEmpty()) {
                            state.showError("Координаты объекта не заполнены в базе!");
                        } else {
                            state.showError("Координаты объекта заполнены некорректно (" + Utils.ns(object_java.center) + ")!");
                        }
                    }

                }
            } catch (JSONException e) {
                // The catch leaves object_java and the GUI partly filled up to the failing key;
                // the map and timer setup below still run.
                e.printStackTrace();
                state.showError("Ошибка разбора данных объекта: " + e.getMessage());
            }
        }
        //Конец секции БЛОКОВ прилетевших пакетов ПЦО

        //Таймер на проверку местоположения
        stopTrigger.onNext(true);
        // Polls the fix every 250 ms on the main thread so that getLocation can touch the map and
        // views; the subscription ends on the next stopTrigger emission or when
        // compositeDisposable is cleared.
        compositeDisposable.add(Observable.interval(250, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(stopTrigger)
                .subscribe(aLong -> getLocation()));

        return llroot;
    }

    /**
     * Swaps the overlay icons and shows or hides the send-coordinates action to match isNear; it
     * must run on the main thread because it changes views.
     */
    private void onNearFarChanged() {
        if (isNear) {
            locationOverlay.setPersonIcon(iconNear);
            locationOverlay.setDirectionArrow(iconNear, iconNear);
            b.tvSendLocation.setVisibility(View.VISIBLE);
        } else {
            locationOverlay.setPersonIcon(iconFar);
            locationOverlay.setDirectionArrow(iconFar, iconFar);
            b.tvSendLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Called on each timer tick; stores the latest fix, zooms once on the first fix, and updates
     * isNear when the object's position is known.
     */
    private void getLocation() {
        MyLocationNewOverlay tmp = locationOverlay;
        if (tmp == null) return;

        GeoPoint gp = tmp.getMyLocation();
        if (gp != null) {
            // currentLocation is null only until the first fix, so smartZoom runs once per view,
            // framing both the technician and the object.
            if (currentLocation == null) smartZoom(gp);
            currentLocation = gp;

            // БЛОК РАССТОЯНИЯ ОТ ТОЧКИ
            if (objectLocation != null && gp != null) {
                // osmdroid returns the great-circle distance in meters; it is compared to
                // Constants.nearDistanceMeters below.
                double distance = gp.distanceToAsDouble(objectLocation);
                state.l("Distance=" + distance);
                boolean nowNear = distance <= Constants.nearDistanceMeters;                    //TODO Брать из настроек

                // onNearFarChanged runs on every tick with a known object, not only when the state
                // flips, so the icons and visibility are reapplied each time.
                if (nowNear != isNear) {
                    isNear = nowNear;
                }
                onNearFarChanged();
            }
            // КОНЕЦ БЛОКА РАССТОЯНИЯ ОТ ТОЧКИ
        }
    }

    /**
     * Frames the fix and the object together when both are known; with only one of them, it
     * centers on that point instead; with neither, it does nothing.
     */
    private void smartZoom(GeoPoint gp) {
        if (b == null || b.map == null) return;

        if (gp != null && objectLocation != null) {
            state.l("Smart zoom");
            List<GeoPoint> gps = new ArrayList<>();
            gps.add(gp);
            gps.add(objectLocation);
            IMapController mapController = b.map.getController();
            BoundingBox bb = BoundingBox.fromGeoPoints(gps);

            // Fits the box with no animation; the delayed step below then zooms out one level,
            // leaving space around the two points.
            b.map.zoomToBoundingBox(bb, false);
            // Runs 500 ms later on the main looper; if the view has been destroyed in the
            // meantime, b is null and the resulting exception is swallowed.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    b.map.invalidate();
                    mapController.zoomOut();
                } catch (Exception ignored) {
                }
            }, 500);
        } else if (gp == null && objectLocation != null)
            setCenter(objectLocation);
        else if (gp != null && objectLocation == null)
            setCenter(gp);
    }

    /**
     * Centers on gp and leaves the zoom at Constants.ZOOM; it stops any animation and panning
     * still running before the final zoom is set.
     */
    private void setCenter(GeoPoint gp) {
        if (b == null || b.map == null || gp == null) return;
        state.l(gp.getLatitude() + " " + gp.getLongitude());
        IMapController mapController = b.map.getController();
        mapController.setZoom(Constants.ZOOM - 1);
        mapController.setCenter(gp);
        mapController.stopAnimation(true);
        mapController.stopPanning();
        mapController.setZoom(Constants.ZOOM);
    }

    /**
     * Toggles the card b.cv: fades it out if visible, otherwise fades it in, and swaps the button
     * icon to match.
     */
    private void doFullscreen(View v) {
        if (b.cv.getVisibility() == View.VISIBLE) {
            // Hide
            hideList();
        } else {
            // Show
            showList();
        }
    }

    private void hideList() {
        b.cv.animate().setDuration(250).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only once the fade ends, so the card stays VISIBLE, and a
                        // tap still counts as "visible", during the 250 ms fade.
                        b.cv.setVisibility(View.GONE);
                    }
                });
        b.fabFullscreen.setImageResource(R.drawable.ic_full_off);
    }

    private void showList() {

        // Made visible before the fade starts, since a GONE view would not show the alpha
        // animation.
        b.cv.setVisibility(View.VISIBLE);
        // setListener replaces the hide listener on the view's shared animator, so a fade-out's
        // GONE step does not fire after this fade-in.
        b.cv.animate().setDuration(250).alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        b.cv.setVisibility(View.VISIBLE);
                    }
                });
        b.fabFullscreen.setImageResource(R.drawable.ic_full_on);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the location timer before the binding is dropped, so a later tick does not run
        // getLocation against a null b.
        stopTrigger.onNext(true);
        b = null;                           //Вся эта байда используется для FragmentBinding
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map overlays need these resume and pause calls to start and stop their sensors; b is
        // non-null here because onCreateView runs before onResume.
        b.map.onResume(); //needed for compass, my location overlays
    }

    @Override
    public void onPause() {
        super.onPause();
        b.map.onPause();  //needed for compass, my location overlays
    }

    //Getting users, collecting IDs of active users with post "Инженер"
    @SuppressLint("CheckResult")
    private void rfGetUsers() {
        // Fetches all users and rebuilds idWardenUsers from those whose post is exactly "Инженер"
        // and whose isActive is above zero; the progress dialog stays up until either callback
        // runs.
        compositeDisposable.add(state.hasInternetConnection().subscribe(online -> {
            if (online) {
                showProgressDialog(true);
                state.getJSONApi().getUsers()
                        .enqueue(new Callback<RFUsers>() {
                            @Override
                            public void onResponse(Call<RFUsers> call, Response<RFUsers> response) {
                                showProgressDialog(false);
                                state.l("RF/getUsers/Got answer HTTP " + response.raw().code());
                                RFUsers res = response.body();
                                if (!response.isSuccessful() || res == null) {
                                    state.l("RF/getUsers/Got empty answer or error!");
                                } else {
                                    // Cleared only on a usable response, so repeated calls do not
                                    // duplicate ids, while a failed call keeps the earlier list.
                                    idWardenUsers.clear();
                                    if (res != null && res.userList != null) {
                                        for (RFUser u : res.userList) {
                                            if (Utils.ns(u.userPostName).equals("Инженер") && u.isActive > 0) {
                                                idWardenUsers.add(Integer.toString(u.id));
                                                Utils.l("Add warder user " + u.fullName + " id=" + u.id);
                                            }
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<RFUsers> call, Throwable t) {
                                showProgressDialog(false);
                                state.l("RF/getUsers/Error occurred while getting request!");
                                state.l(t.getMessage());
                                t.printStackTrace();
                            }
                        });
            } else state.noNetwork();
        }));

    }

    //Send bind information to backend server

    @SuppressLint("CheckResult")
    private void rfSendBindInfo(int bind, String login, String lonlat, String comment) {
        // Posts the coordinate update for the bind under the "bindinfo" action, and reports the
        // result to the user through the shared state helpers.
        compositeDisposable.add(state.hasInternetConnection().subscribe(online -> {
            if (online) {
                state.getJSONApi().sendBindInfo("bindinfo", bind, login, lonlat, comment)
                        .enqueue(new Callback<RFAnswer>() {
                            @Override
                            public void onResponse(Call<RFAnswer> call, Response<RFAnswer> response) {
                                state.l("RF/sendBindInfo/" + "Got answer HTTP " + response.raw().code());
                                RFAnswer res = response.body();
                                if (!response.isSuccessful() || res == null) {
                                    state.l("RF/sendBindInfo/" + "Got empty answer or error!");
                                    if (res == null) {
                                        state.showError("Ошибка, получен пустой ответ сервера, код ответа: " + response.raw().code());
                                    } else {
                                        state.showError("Ошибка, код ответа: " + response.raw().code());
                                    }
                                } else {
                                    if (res.getAnswer().equals("success")) {
                                        state.showInfo("Уточнение координат успешно отправлено!");
                                    } else {
                                        //Answer not success!
                                        String err = res.getErrorRu();
                                        // Picks the first non-empty message: the Russian error,
                                        // then the error, then the raw answer.
                                        if (err.isEmpty()) err = res.getError();
                                        if (err.isEmpty()) err = res.getAnswer();
                                        state.showError("Ошибка: " + err);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<RFAnswer> call, Throwable t) {
                                state.showError("Ошибка: " + t.getMessage());
                                state.l("RF/sendBindInfo/" + "Error occurred while getting request!");
                                state.l(t.getMessage());
                                t.printStackTrace();
                            }
                        });
            } else state.noNetwork();
        }));
    }

    //Dialog waiting window
    public void showProgressDialog(boolean visible) {
        // Shows the shared wait dialog with the loading text, or dismisses it; each show needs a
        // matching dismiss.
        if (visible) {
            setWaitText("Загрузка...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    /**
     * Builds and shows the task dialog; OK requires a chosen type and a non-empty comment before
     * rfAddTag reads both from the fields set here.
     */
    public void addTag() {
        // Reset on every dialog open, so a type or photo chosen in an earlier dialog is not reused.
        curTypeTask = "";
        photo = null;
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_newtag_dialog);

        etDialogComment = dialog.findViewById(R.id.etDialogComment);
        Button btnOk = dialog.findViewById(R.id.idOK);
        TextView tvTypeTaskErr = dialog.findViewById(R.id.tvTypeTaskErr);
        Spinner spDialogTypeTask = dialog.findViewById(R.id.spDialogTypeTask);
        // The spinner lists dt_obj; the chosen position indexes id_obj, so both arrays must keep
        // the same length and order.
        ArrayAdapter<String> spTypeTaskAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dt_obj);
        spTypeTaskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDialogTypeTask.setAdapter(spTypeTaskAdapter);
        spDialogTypeTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                state.l("Selected " + dt_obj[position]);
                // Android also calls this for the initial selection at position 0, which sets
                // curTypeTask back to "" until the user picks a real type.
                curTypeTask = id_obj[position];
                tvTypeTaskErr.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnCancel = dialog.findViewById(R.id.idCancel);
        //Работа с картинкой.
        tvImage = dialog.findViewById(R.id.tvImage);
        ivCamera = dialog.findViewById(R.id.ivCamera);
        // The camera result arrives later in onActivityResult, which updates tvImage of this
        // dialog.
        ivCamera.setOnClickListener(v -> rcTakePhoto());
        //Вешаем функции на кнопочки
        btnOk.setOnClickListener(v -> {
            String comment = etDialogComment.getText().toString();
            // The type is checked before the comment, so with both missing only the type error is
            // shown.
            if (curTypeTask == null || curTypeTask.isEmpty()) {
                tvTypeTaskErr.setError("Выберите тип заявки");
                tvTypeTaskErr.requestFocus();
                return;
            }
            if (comment.isEmpty()) {
                etDialogComment.setError("Введите комментарий к заявке");
                etDialogComment.requestFocus();
            } else {
                //Отправляю заявку
                rfAddTag();
                // The dialog is dismissed right after the send is queued; rfAddTag still reads
                // etDialogComment, which keeps its text after dismissal.
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Launches the camera with a FileProvider URI so the camera app writes the full image into our
     * file; nothing happens when no app can handle the capture intent.
     */
    public void rcTakePhoto() {
        //Ad-hoc for Camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Sets currentPhotoName and currentPhotoPath before the launch, so that
                // onActivityResult finds the file the camera was given.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                state.showError("Ошибка при создании файла фотографии!");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(state,
                        "com.torverio.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result comes back to this fragment's onActivityResult with
                // REQUEST_TAKE_PHOTO.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Only chooses a name and path in the app's external Pictures directory; new File does not
     * create the file, so the camera app writes it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        currentPhotoName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".jpg";

        // The pattern is second-precise, so two captures within the same second get the same name
        // and path.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir + "/" + currentPhotoName);
        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * After a successful capture, shrinks the photo in place and marks it ready to attach to the
     * task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            // The file may be missing even with RESULT_OK; in that case photo stays as it was and
            // the label is unchanged.
            File file = new File(currentPhotoPath);
            if (!file.exists() || !file.isFile()) return;

            Bitmap bitmapOrg = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Scales down to Constants.MAX_RESOLUTION, then overwrites the original file below, so
            // the upload sends the smaller JPEG.
            Bitmap out = state.scaleDown(bitmapOrg, Constants.MAX_RESOLUTION);

            FileOutputStream fos = null;
            boolean success = false;
            try {
                fos = new FileOutputStream(file);
                // Writes over the camera's file with Constants.JPG_QUALITY; success is set only if
                // no exception is thrown here.
                out.compress(Bitmap.CompressFormat.JPEG, Constants.JPG_QUALITY, fos);
                success = true;
            } catch (Exception e) {
                state.l("Error writing JPG!");
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (Exception e) {
                    state.l("Error writing JPG!");
                    e.printStackTrace();
                }
            }

            // photo is set only after the write, because rfAddTag uploads the file on disk, not
            // this bitmap.
            if (success) {
                photo = out;
                tvImage.setText("Фото загружено");
            }
        }
    }

    /**
     * Sends the task for the bind with today's date, the type, the recipient, the comment and at
     * most one photo as multipart part "file_0".
     */
    @SuppressLint("CheckResult")
    private void rfAddTag() {
        compositeDisposable.add(state.hasInternetConnection().subscribe(online -> {
            if (online) {
                // The comment is read again here rather than passed in from the OK handler; both
                // reads come from the same dialog field.
                String comment = etDialogComment.getText().toString();
                // The date has no time part; the English locale keeps the digits Latin whatever
                // the device language is.
                String nowDate = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(new Date());
                String idType = curTypeTask;
                String idOfUser = null;

                String photo_user_count = null;
                String photo_user_id = null;
                MultipartBody.Part body = null;

                // The photo is attached only if photo is set and the file is still on disk;
                // otherwise the count, id and body are sent as null.
                if (photo != null) {
                    File file = new File(currentPhotoPath);
                    if (file.exists() && file.isFile()) {
                        RequestBody requestFile =
                                RequestBody.create(file, MediaType.parse("image/jpg"));

                        // MultipartBody.Part is used to send also the actual filename
                        body =
                                MultipartBody.Part.createFormData("file_0", currentPhotoName, requestFile);
                        // One photo is declared, with an empty id.
                        photo_user_count = "1";
                        photo_user_id = "";
                    }
                }

                // Type "6" goes to the responsible manager from the workflow list, which stays
                // null if none was parsed or no object was. Type "3" goes to the first engineer
                // found by rfGetUsers. Any other type sends no user.
                if (curTypeTask.equals("6")) {
                    if (object_java != null) idOfUser = object_java.id_sentry_user;
                } else if (curTypeTask.equals("3")) {
                    if (idWardenUsers != null && idWardenUsers.size() > 0) {
                        idOfUser = idWardenUsers.get(0);
                    }
                }
                // idObject carries the same value as idOfUser, so the recipient is sent in both
                // parameters.
                String idBind = bind;
                String idObject = idOfUser;


                // The wait dialog is dismissed in both callbacks; onFailure dismisses it only
                // while the fragment is still attached.
                setWaitText("Отправка...");
                waitDialog.show();
                state.getJSONApi().postTag(idBind, nowDate, idType, idOfUser, idObject, comment, photo_user_count, photo_user_id, body)
                        .enqueue(new Callback<RFTagResult>() {
                            @Override
                            public void onResponse(Call<RFTagResult> call, Response<RFTagResult> response) {

                                waitDialog.dismiss();
                                Utils.l("RF/AddTag/" + "Got answer HTTP " + response.code());
                                RFTagResult res = null;
                                String err = "";
                                if (response.isSuccessful()) {
                                    res = response.body();
                                    if (res != null) {
                                        // The answer is compared case-insensitively, so "done",
                                        // "Done" and "DONE" all count as success, and any other
                                        // text is shown as an error.
                                        if (res.getAnswer().toLowerCase().equals("done")) {
                                            state.showInfo("Заявка отправлена!");
                                        } else {
                                            err = "Ошибка: " + res.getAnswer();
                                        }
                                    } else {
                                        err = "Ошибка: получен пустой ответ";
                                    }
                                } else {
                                    err = "Ошибка " + response.code();
                                }
                                // At most one message is shown per response: the success info, or
                                // the error built above.
                                if (!err.isEmpty()) state.showError(err);
                            }

                            @Override
                            public void onFailure(Call<RFTagResult> call, Throwable t) {
                                // runOnUiThread needs the fragment to still be attached to an
                                // activity when the failure arrives; a detached one has nothing
                                // left to update.
                                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                            waitDialog.dismiss();
                                            state.showError("Ошибка: " + t.getMessage());
                                        }
                                );
                                Utils.l("Error: " + t.getMessage());
                                t.printStackTrace();
                            }
                        });
            } else state.noNetwork();
        }));
    }


}
