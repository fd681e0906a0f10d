/*
 * Shows one work request on a screen that pairs its details with an osmdroid map, and lets the
 * technician navigate to the site, correct the site's coordinates and file a report with an
 * optional photo. The request id comes from the host activity's intent. The view model loads the
 * details, which updateData renders before rfGetObjectCenter finds the site position from the
 * server's bind info or, failing that, from the platform geocoder. A 250 ms poll copies the GPS
 * fix into currentLocation, and together with objectLocation it gates zooming, the near/far icon,
 * the send-location button, routing and the distance check before a report. The report flow runs
 * the addTag dialog, then the camera round trip through onActivityResult, then the multipart
 * upload in rfAddReport, and these steps share idStatus, photo and the photo path and name through
 * fields.
 */
package com.torverio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torverio.rf.RFAnswer;
import com.torverio.databinding.FragmentFragmentTaskBinding;
import com.torverio.rf.RFBindInfo;
import com.torverio.rf.RFReportResult;
import com.torverio.rf.RFTaskDetails;
import com.torverio.rf.RFTaskInfo;
import com.torverio.rv.DirAdapter;

import es.dmoral.toasty.Toasty;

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
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTask extends rcFragment {
    private FragmentFragmentTaskBinding binding;
    private TaskViewModel viewModel;

    /**
     * A PublishSubject does not replay, so the emission just before the interval subscribes does
     * not stop that interval; it only ends an earlier interval that is still listening.
     */
    private final PublishSubject<Boolean> stopTrigger = PublishSubject.create();

    String infoTask;

    /**
     * Null until the view model delivers details with a task. It is reset to null on each update,
     * and the send-location and report paths read it.
     */
    private RFTaskInfo object_java;                          // Данные заявки
    /**
     * Set only by the bind-info callback in rfGetObjectCenter, from the server centre or the
     * geocoder fallback. Until then smartZoom, routing, the near test and reports have no target.
     */
    private GeoPoint objectLocation;                                // Координаты объекта
    /**
     * Filled by the 250 ms poll in getLocation. The first non-null fix triggers one smartZoom.
     */
    private GeoPoint currentLocation;                               // Текущие координаты исполнителя

    private Bitmap iconNear;                                        // Иконка для маркера
    private Bitmap iconFar;                                         // Иконка для маркера
    private MyLocationNewOverlay locationOverlay;                   // Текущая позиция
    /**
     * True only while an in-app route is drawn. switchNavigation flips it to choose between
     * building a route and clearing it.
     */
    private boolean boolNavigation = false;                         // Признак ведения
    private Road curRoad;                                           // Текущий маршрут
    /**
     * The one marker kept when route overlays are cleared; every other Marker on the map is
     * removed then.
     */
    private Marker markerDest;                                      // Маркер цели

    TextView etDialogComment;  // Редактируемый комментарий диалога
    Button ivCamera;          // Кнопка "Камера"
    Bitmap photo;             // Фото для отчета
    private String currentPhotoPath;          // Путь к текущему файлу для камеры

    /**
     * Spinner labels, matched by index to id_obj below. Index 0 is the placeholder that maps to an
     * empty status, which the OK button rejects.
     */
    private String[] dt_obj = {"<не выбран>",
            "Частично выполнен",
            "Выполнен"};
    /**
     * Status codes sent with the report. For example, picking the third label (index 2) sets
     * idStatus to "3".
     */
    private String[] id_obj = {"", "2", "3"};

    String idStatus;
    TextView tvImage;
    /**
     * Matches the camera result in onActivityResult to the request made in rcTakePhoto.
     */
    private static final int REQUEST_TAKE_PHOTO = 8176;
    private String currentPhotoName;

    /**
     * Starts false, so the far icon is shown and the send-location button stays hidden until a fix
     * within Constants.nearDistanceMeters arrives.
     */
    private boolean isNear = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "info" argument is text shown as-is in etInfoTask each time updateData runs.
        if (getArguments() != null) {
            infoTask = getArguments().getString("info");
        }

        Context ctx = getContext();
        // The osmdroid configuration is loaded from the preferences before the map view is
        // inflated in onCreateView. The user agent is sent with tile requests.
        Configuration.getInstance().load(ctx, mSettings);
        Configuration.getInstance().setUserAgentValue("com.torverio");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentFragmentTaskBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // The view model is scoped to this fragment. Its loadData result reaches the screen only
        // through the observers registered next.
        viewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        // Observers are registered before loadData is triggered further down, so the progress,
        // error and details emissions of the first load are seen.
        setupLiveData();

        binding.map.setTileSource(TileSourceFactory.MAPNIK);
        binding.map.getZoomController().setVisibility(
                CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        binding.map.setMultiTouchControls(true);
        binding.map.setMinZoomLevel(1.0);
        // Users may zoom two levels past Constants.ZOOM, the level setCenter settles on.
        binding.map.setMaxZoomLevel(Constants.ZOOM + 2);

        // Отобразить свое местоположение
        locationOverlay = new MyLocationNewOverlay(
                new GpsMyLocationProvider(getContext()), binding.map);
        // This starts GPS updates on the overlay. getLocation reads the last fix from it instead
        // of listening for updates.
        locationOverlay.enableMyLocation();
        isNear = false;
        // The casts assume both drawables are bitmaps, since the overlay takes Bitmap icons for
        // the person and the direction arrow.
        iconNear = ((BitmapDrawable)
                ResourcesCompat.getDrawable(getResources(), R.drawable.marker_cluster, null)).getBitmap();
        iconFar = ((BitmapDrawable)
                ResourcesCompat.getDrawable(getResources(), R.drawable.car_green, null)).getBitmap();
        // Called once here with isNear false, so the overlay starts with the far icon and the
        // send-location button hidden. It needs locationOverlay and binding set up first.
        onNearFarChanged();
        locationOverlay.setDrawAccuracyEnabled(true);
        // The location overlay is added before the compass and rotation overlays. The site marker
        // and route overlays are added later, on top.
        binding.map.getOverlays().add(locationOverlay);

        // Компас
        CompassOverlay compassOverlay = new CompassOverlay(getContext(),
                new InternalCompassOrientationProvider(getContext()), binding.map);
        compassOverlay.enableCompass();
        binding.map.getOverlays().add(compassOverlay);

        // Поворот
        RotationGestureOverlay rotationGestureOverlay = new RotationGestureOverlay(binding.map);
        rotationGestureOverlay.setEnabled(true);
        binding.map.getOverlays().add(rotationGestureOverlay);

        // Redraws the map so the overlays added above appear right away.
        binding.map.invalidate();

        // Создать отчет
        binding.fabAddTag.setOnClickListener(view -> onClickAddTag());

        binding.fabNavigate.setOnClickListener(view -> switchNavigation());

        binding.fabDirections.setOnClickListener(view -> showDirections());


        // Toggles between the details card and a map that fills the scroll view's height.
        binding.fabFullscreen.setOnClickListener(this::doFullscreen);

        // Отправка уточнень координат
        binding.tvSendLocation.setOnClickListener(
                view -> {
                    // Coordinates are sent only when the task has a non-zero bind id, a fix exists
                    // and a technician name is set. Each failed check shows its own error and
                    // sends nothing.
                    if (object_java == null || object_java.bind == 0) {
                        state.showError("Идентификатор объекта еще не определен, попробуйте позже!");
                    } else {
                        if (currentLocation == null)
                            state.showError("Координаты еще не определены, попробуйте позже!");
                        else {
                            String tech = state.getSysPrefs().getTechName();
                            if (Utils.ns(tech).isEmpty()) {
                                state.showError("Логин техника не определен!");
                            } else {
                                // Longitude comes first here, e.g. lon 37.6 and lat 55.7 give
                                // "37.6,55.7". The navigation URI in switchNavigation uses
                                // latitude first.
                                String coord = currentLocation.getLongitude() + "," + currentLocation.getLatitude();
                                String comment = "Уточнение координат техником от " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                                // The request goes out only after the user confirms. The bind id,
                                // name, coordinates and timestamp are captured now, when the
                                // button is tapped.
                                state.getQB(getActivity(), "Подтверждение",
                                        "Отправить уточненные координаты объекта?",
                                        (dialogInterface, i) -> rfSendBindInfo(object_java.bind, tech, coord, comment),
                                        null).show();
                            }
                        }
                    }
                }
        );

        // Сполоска внизу
        getActivity().getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary, null));

        // This view sits over the map. On press or drag it stops svTask from stealing the gesture
        // and returns false, so the event still reaches the map beneath. On release it lets the
        // scroll view intercept again and consumes the event.
        binding.imgTransparent.setOnTouchListener(
                (v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            binding.svTask.requestDisallowInterceptTouchEvent(true);
                            return false;

                        case MotionEvent.ACTION_UP:
                            binding.svTask.requestDisallowInterceptTouchEvent(false);
                            return true;

                    }
                    // Any other action, such as a cancel, is consumed and leaves the scroll view's
                    // intercept setting as the last down or move set it.
                    return true;
                }
        );

        // The request id is read from the host activity's intent, not from the fragment arguments.
        // The same value labels the screen and is passed to loadData.
        final String id = getActivity().getIntent().getStringExtra("id");
        binding.tvid.setText("Заявка №" + id);

        // Details are requested only when connected. The result arrives through the view model's
        // LiveData and is rendered by updateData.
        compositeDisposable.add(
                state.hasInternetConnection()
                        .subscribe(
                                hasInternet -> {
                                    if (hasInternet) {
                                        viewModel.loadData(id);
                                    } else {
                                        state.noNetwork();
                                    }
                                }
                        )
        );

        // Убираем возможность смены исполнителя кликом
        binding.etDoerFullName.setClickable(true);
        binding.etDoerFullName.setOnClickListener(view -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing())
                Toasty.info(activity, "Недостаточно прав для изменения исполнителя!").show();
        });

        // Обновление расположения техника
        stopTrigger.onNext(true);
        // Polls the GPS fix four times a second. Ticks are observed on the main thread because
        // getLocation touches the map overlay and views. The subscription is held in
        // compositeDisposable and ends there or when stopTrigger emits later.
        compositeDisposable.add(
                Observable.interval(250, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(stopTrigger)
                        .subscribe(x -> getLocation())
        );

        return root;
    }

    /**
     * Wires the view model's three streams: progress toggles the wait dialog, a non-empty error is
     * shown, and task details go to updateData. Nothing is registered if the fragment has no
     * activity.
     */
    private void setupLiveData() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Observers are tied to this fragment's view, so none outlives it or runs twice.
            viewModel.getProgress().observe(getViewLifecycleOwner(), isProgress -> showProgressDialog(isProgress));
            viewModel.getError().observe(getViewLifecycleOwner(), errorMessage -> {
                if (!TextUtils.isEmpty(errorMessage)) state.showError(activity, errorMessage);
            });
            viewModel.getTaskDetails().observe(getViewLifecycleOwner(), taskDetails -> updateData(taskDetails));
        }
    }

    /**
     * Renders the loaded task into the views, then starts the site-position lookup. Each field is
     * written only when present, so views keep their previous text for fields that are null.
     */
    private void updateData(RFTaskDetails taskDetails) {
        binding.etInfoTask.setText(infoTask);
        // Cleared first, so a null result or a result without a task leaves object_java null. That
        // blocks the send-location action and the position lookup.
        object_java = null;
        if (taskDetails != null && taskDetails.task != null) {
            object_java = taskDetails.task;

            if (object_java.comment != null) binding.etComment.setText(
                    "Комментарий: " + object_java.comment);
            if (object_java.createDate != null || object_java.createUserFullName != null) {
                binding.tvCreateDate.setText("Заявку создал " + object_java.createUserFullName +
                        ", " + object_java.createDate);
            }
            // The completion date is shown only when the task reports one through
            // isCompleteDatePresent.
            if (object_java.isCompleteDatePresent())
                binding.tvCompleteDate.setText("Дата исполнения " + object_java.getCompleteDate());
            if (object_java.objectName != null) binding.tvObjectNameElse.setText(
                    object_java.objectName);

            // Иногда может приходить строка "null" - такие не выводим!!!
            if (object_java.address != null && !object_java.address.equals("null"))
                binding.tvAddress.setText(object_java.address);
            if (object_java.taskTypeName != null) binding.etTypeTaskName.setText(
                    "Тип заявки: " + object_java.taskTypeName);
            if (object_java.doerFullName != null) binding.etDoerFullName.setText(
                    "Исполнитель: " + object_java.doerFullName);
            if (object_java.wardenFullName != null) binding.etWardenFullName.setText(
                    "Ответственный: " + object_java.wardenFullName);

            // The initiator line is shown only when the text is neither null nor empty.
            String initiatorText = object_java.getInitiatorText();
            if (!TextUtils.isEmpty(initiatorText)) {
                binding.etInitiatorText.setText("Инициатор: " + initiatorText);
            }

            // Each successful update fetches the site position again, which adds another house
            // marker through setObjectMarker.
            rfGetObjectCenter();
        }
    }

    // Получить текущее расположение
    private void getLocation()
    {
        // Called every 250 ms. A null overlay or a missing fix leaves currentLocation unchanged.
        if (locationOverlay != null) {
            GeoPoint newLocation = locationOverlay.getMyLocation();
            if (newLocation != null) {
                // Only the first fix zooms the map. Later fixes move the position silently, so a
                // user's manual pan or zoom is kept.
                if (currentLocation == null) {
                    currentLocation = newLocation;
                    smartZoom();
                } else
                    currentLocation = newLocation;
                // Ближе или дальше от объекта
                if (objectLocation != null && currentLocation != null)
                {
                    // A distance exactly equal to Constants.nearDistanceMeters counts as near.
                    // distanceToAsDouble returns meters.
                    boolean isLastNear = currentLocation.distanceToAsDouble(objectLocation) <= Constants.nearDistanceMeters;
                    if (isLastNear != isNear)
                    {
                        isNear = isLastNear;
                    }
                    // Runs on every tick once the site is known, so the icon and button visibility
                    // are reapplied even when isNear did not change.
                    onNearFarChanged();
                }
            }
        }
    }

    // Ближе или дальше от объекта
    private void onNearFarChanged() {
        // Swaps the person icon and both direction-arrow states together. The send-location button
        // is visible only when near, so corrected coordinates can be sent only from close to the
        // site.
        if (isNear) {
            locationOverlay.setPersonIcon(iconNear);
            locationOverlay.setDirectionArrow(iconNear, iconNear);
            binding.tvSendLocation.setVisibility(View.VISIBLE);
        } else {
            locationOverlay.setPersonIcon(iconFar);
            locationOverlay.setDirectionArrow(iconFar, iconFar);
            binding.tvSendLocation.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility of the details card cv acts as the toggle state.
     */
    private void doFullscreen(View view) {
        if (binding.cv.getVisibility() == View.VISIBLE) hideList();
        else showList();
    }

    /**
     * With the card hidden, the map's minimum height becomes the scroll view's current height. The
     * fit waits 500 ms so the map is measured at its new size first.
     */
    private void hideList() {
        binding.cv.setVisibility(View.GONE);
        binding.clMap.setMinHeight(binding.svTask.getHeight());
        binding.fabFullscreen.setImageResource(R.drawable.ic_full_off);
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        this::smartZoom, 500
                );
    }

    private void showList() {
        binding.cv.setVisibility(View.VISIBLE);
        // The map returns to a minimum height of 300 scaled by dpToPixels.
        binding.clMap.setMinHeight(dpToPixels(300));
        // The icon shows the state the next tap leads to. The refit is delayed for the same reason
        // as in hideList.
        binding.fabFullscreen.setImageResource(R.drawable.ic_full_on);
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        this::smartZoom, 500
                );
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 300 dp at density
     * 2.625 gives 787.5 + 0.5 = 788 px.
     */
    private int dpToPixels(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    // Переключить навигатор
    private void switchNavigation() {
        // Without an in-app road manager, navigation is handed to an external app and any drawn
        // route is cleared. With one, each tap either builds a route or clears the current one.
        RoadManager roadManager = state.getRoadManager(getActivity());
        if (roadManager == null) {
            // Запустить GoogleMaps
            if (objectLocation == null) {
                state.showError("Местоположение объекта не определено");
                return;
            }
            boolNavigation = false;
            binding.fabNavigate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                    R.color.colorPrimary, null)));
            binding.fabDirections.setVisibility(View.INVISIBLE);

            // Удалить пути и остановки
            for (Overlay curr : binding.map.getOverlays()) {
                if (curr instanceof Polyline)
                    binding.map.getOverlays().remove(curr);
                else if (curr instanceof Marker) {
                    if (curr != markerDest)
                        binding.map.getOverlays().remove(curr);
                }
            }

            binding.map.invalidate();

            // Latitude comes before longitude in this URI, and mode=d asks for driving directions.
            Uri gmmIntentUri = Uri.parse("google.navigation:mode=d&q=" +
                    objectLocation.getLatitude() + "," + objectLocation.getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // startActivity throws when no installed app handles the URI. The user is then told to
            // install a navigation app.
            try {
                getContext().startActivity(mapIntent);
            } catch (Exception ex) {
                state.showError("Не обнаружено приложения для навигации!\n" +
                        "Установите 2GIS или GoogleMaps!");
            }
        } else {
            if (!boolNavigation) {
                // Рассчитать маршрут
                if (objectLocation == null) {
                    state.showError("Местоположение объекта не определено");
                    return;
                }
                // The fix is read from the overlay at tap time, not from currentLocation. A
                // missing fix aborts with the no-location message.
                GeoPoint myLocationGP = locationOverlay.getMyLocation();
                if (myLocationGP == null) {
                    state.noLocation();
                    return;
                }
                ArrayList<GeoPoint> waypoints = new ArrayList<>();
                waypoints.add(myLocationGP);
                waypoints.add(objectLocation);
                // getRoad does network work, so it runs on an io thread and the result is handled
                // on the main thread. After 30 seconds without a result the timeout sends the
                // error branch.
                compositeDisposable.add(
                        Observable.fromCallable(() -> roadManager.getRoad(waypoints))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .timeout(30, TimeUnit.SECONDS)
                                .subscribe(
                                        road -> {
                                            curRoad = road;
                                            if (curRoad != null) {
                                                // The route counts as shown only once a Road
                                                // arrives. Both buttons take the active colour and
                                                // the directions button appears.
                                                boolNavigation = true;
                                                binding.fabNavigate.setBackgroundTintList(
                                                        ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary2, null)));
                                                binding.fabDirections.setBackgroundTintList(
                                                        ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary2, null)));
                                                binding.fabDirections.setVisibility(View.VISIBLE);

                                                Polyline roadOverlay = RoadManager.buildRoadOverlay(curRoad);
                                                binding.map.getOverlays().add(roadOverlay);
                                                Drawable nodeIcon = getResources().getDrawable(R.drawable.marker_via, null);
                                                // Each road node gets a marker titled with its
                                                // zero-based step index, plus its instruction and
                                                // its length and duration text.
                                                for (int i = 0; i < curRoad.mNodes.size(); i++) {
                                                    RoadNode node = curRoad.mNodes.get(i);
                                                    Marker nodeMarker = new Marker(binding.map);
                                                    nodeMarker.setPosition(node.mLocation);
                                                    nodeMarker.setIcon(nodeIcon);
                                                    nodeMarker.setTitle("Шаг " + i);
                                                    nodeMarker.setSnippet(node.mInstructions);
                                                    nodeMarker.setSubDescription(Road.getLengthDurationText(getActivity(), node.mLength, node.mDuration));
                                                    nodeMarker.setAnchor(0.18f, 0.5f);
                                                    binding.map.getOverlays().add(nodeMarker);
                                                }
                                                binding.map.invalidate();

                                                // Fits the map to the new route once all overlays
                                                // are added.
                                                zoomToRoad();
                                            }
                                        },
                                        error -> getActivity().runOnUiThread(
                                                () -> state.showModalError(getActivity(), "Ошибка прокладки маршрута: " + error)
                                        )
                                )
                );
            } else {
                // A second tap with a route shown clears it and resets the button colour without
                // asking for a new route.
                boolNavigation = false;
                binding.fabNavigate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                        R.color.colorPrimary, null)));
                binding.fabDirections.setVisibility(View.INVISIBLE);
                // Удалить пути и остановки
                for (Overlay curr : binding.map.getOverlays()) {
                    if (curr instanceof Polyline)
                        binding.map.getOverlays().remove(curr);
                    else if (curr instanceof Marker) {
                        if (curr != markerDest)
                            binding.map.getOverlays().remove(curr);
                    }
                }
            }
        }
    }

    // Показать маршрут
    private void showDirections() {
        // Needs a route with at least one node; otherwise only an error is shown.
        if (curRoad == null || curRoad.mNodes.isEmpty()) {
            state.showError("Маршрут не проложен!");
            return;
        }
        Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.dialog_directions);
        dialog.setTitle("Маршрут");

        FloatingActionButton fabExit = dialog.findViewById(R.id.fabExit);
        ListView lv_Directions = dialog.findViewById(R.id.lvDirections);
        // The adapter lists the route's nodes in order. Taps on items do nothing, and the dialog
        // closes only through its exit button.
        DirAdapter adapter = new DirAdapter(getActivity(), state, curRoad.mNodes);
        lv_Directions.setAdapter(adapter);
        lv_Directions.setOnItemClickListener(
                (adapterView, view, i, l) -> {}
        );
        fabExit.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    // Позиционирование на маршруте
    private void zoomToRoad() {
        // Needs at least two nodes to span a box. fromGeoPointsSafe builds the box from all node
        // positions.
        if (curRoad == null || curRoad.mNodes.size() < 2) return;
        ArrayList<GeoPoint> waypoints = new ArrayList<>();
        for (RoadNode node : curRoad.mNodes) waypoints.add(node.mLocation);
        BoundingBox boundingBox = BoundingBox.fromGeoPointsSafe(waypoints);
        binding.map.zoomToBoundingBox(boundingBox, false);
        IMapController mapController = binding.map.getController();

        // After 500 ms the map is zoomed out one level, leaving a margin around the route.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    binding.map.invalidate();
                    mapController.zoomOut();
                }, 500);
    }

    // Позиционирование на маркерах
    private void smartZoom() {
        // Also runs from delayed handlers, so it returns when the view is already gone.
        if (binding == null || binding.map == null) return;
        // With both points known, the map fits a box around them and zooms out one level after 500
        // ms. With only one known it centres on that one; with neither it does nothing.
        if (currentLocation != null && objectLocation != null) {
            state.l("Smart zoom");
            ArrayList<GeoPoint> waypoints = new ArrayList<>();
            waypoints.add(currentLocation);
            waypoints.add(objectLocation);
            IMapController mapController = binding.map.getController();
            BoundingBox boundingBox = BoundingBox.fromGeoPoints(waypoints);
            binding.map.zoomToBoundingBox(boundingBox, false);
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        // Any exception from the delayed step, such as one after the view is gone,
                        // is dropped.
                        try {
                            binding.map.invalidate();
                            mapController.zoomOut();
                        } catch (Exception ex) {}
                    }, 500);
        } else {
            if (currentLocation == null && objectLocation != null) setCenter(objectLocation);
            else if (currentLocation != null && objectLocation == null) setCenter(currentLocation);
        }
    }

    // Отправка уточненных координат объекта на сервер
    private void rfSendBindInfo(int bind, String tech, String coord, String comment)
    {
        // Checks connectivity first and shows the no-network notice instead of sending when
        // offline. Retrofit delivers the callback on the main thread.
        compositeDisposable.add(
                state.hasInternetConnection()
                        .subscribe(
                                hasInternet -> {
                                    if (hasInternet) {
                                        state.getJSONApi().sendBindInfo(
                                                "bindinfo", bind, tech, coord, comment)
                                                .enqueue(new Callback<RFAnswer>() {
                                                    @Override
                                                    public void onResponse(Call<RFAnswer> call, Response<RFAnswer> response) {
                                                        Utils.l("RF/sendBindInfo/" + "Got answer HTTP " + response.raw().code());
                                                        RFAnswer answer = response.body();
                                                        if (response.isSuccessful() && answer != null) {
                                                            // Only the answer "success" counts as done. Any
                                                            // other answer is reported with the first non-empty
                                                            // text among errorRu, error and the answer itself.
                                                            if (answer.getAnswer().equals("success")) {
                                                                state.showInfo("Уточнение координат успешно отправлено!");
                                                            } else {
                                                                String err = answer.getErrorRu();
                                                                // For example, an empty errorRu and an error of "bad
                                                                // bind" give the message "Ошибка: bad bind".
                                                                if (err.isEmpty()) err = answer.getError();
                                                                if (err.isEmpty()) err = answer.getAnswer();
                                                                state.showError("Ошибка: " + err);
                                                            }
                                                        } else {
                                                            Utils.l("RF/sendBindInfo/" + "Got empty answer or error!");
                                                            // A non-2xx status or an empty body is reported with
                                                            // the raw HTTP code, and the message says whether
                                                            // the body was missing.
                                                            if (answer == null)
                                                                state.showError("Ошибка, получен пустой ответ сервера, код ответа: " + response.raw().code());
                                                            else
                                                                state.showError("Ошибка, код ответа: " + response.raw().code());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<RFAnswer> call, Throwable t) {
                                                        state.showError("Ошибка: " + t.getMessage());
                                                        Utils.l("RF/sendBindInfo/" + "Error occurred while getting request!");
                                                        Utils.l(t.getMessage());
                                                        t.printStackTrace();
                                                    }
                                                });
                                    } else {
                                        state.noNetwork();
                                    }
                                }
                        )
        );
    }

    // Добавить отчет (проверка расстояния)
    private void onClickAddTag() {
        // Both positions must be known before any distance check is made.
        if (currentLocation == null) {
            state.showError("Ваши координаты еще не определены, попробуйте повторить позже!");
            return;
        }
        if (objectLocation == null) {
            state.showError("Местоположение объекта не определено");
            return;
        }
        // distanceBetween writes the distance in meters into results[0].
        float[] results = new float[1];
        Location.distanceBetween(
                currentLocation.getLatitude(), currentLocation.getLongitude(),
                objectLocation.getLatitude(), objectLocation.getLongitude(),
                results);
        int minDistance = Constants.defMinDistance;
        // The server's report distance overrides the default when system parameters are loaded. A
        // value of 0 turns the distance rule off.
        if (state.sysParams != null) minDistance = state.sysParams.getReportDistance();
        // The test is strictly less than. With a limit of 200, 150.4 m is allowed and shown as 150
        // m, while 200.0 m is refused with a modal error.
        if (minDistance == 0 || results[0] < minDistance) {
            String msg = "Создайте отчет. Расстояние до объекта " + Math.round(results[0]) + " м.";
            state.showInfo(msg);
            compositeDisposable.add(
                    state.hasInternetConnection()
                            .subscribe(
                                    hasInternet -> {
                                        if (hasInternet) {
                                            addTag();
                                        } else {
                                            state.noNetwork();
                                        }
                                    }
                            )
            );
            return;
        }
        String msg = "Для создания отчета необходимо прибыть на объект. Расстояние до объекта " + Math.round(results[0]) + " м.";
        state.showModalError(getActivity(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so callbacks that arrive later, such as the bind-info response and smartZoom,
        // can tell the view is gone.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is told about resume and pause so it can start and stop its own work with
        // the fragment.
        binding.map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        binding.map.onPause();
    }

    /**
     * Driven by the view model's progress LiveData. The wait text is set just before each show.
     */
    public void showProgressDialog(boolean show) {
        if (show) {
            setWaitText("Загрузка...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    public void addTag()
    {
        // The status and the photo are reset so a choice from an earlier dialog does not carry
        // over. The spinner's first automatic selection sets the status to "" as well.
        idStatus = "";
        photo = null;
        // Builds a new report dialog on every call. The comment field and photo label are stored
        // in fields because rfAddReport and onActivityResult read them after this method returns.
        Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_tag_dialog);
        TextView etDialogDoerFull = dialog.findViewById(R.id.etDialogDoerFull);
        etDialogComment = dialog.findViewById(R.id.etDialogComment);

        // object_java must be set here. It supplies the executor name shown in the dialog.
        etDialogDoerFull.setText(object_java.doerFullName);

        // Кнопка [OK]
        Button btnOK = dialog.findViewById(R.id.idOK);
        // Кнопка [Cancel]
        Button btnCancel = dialog.findViewById(R.id.idCancel);

        // Фото
        tvImage = dialog.findViewById(R.id.tvImage);
        ivCamera = dialog.findViewById(R.id.ivCamera);

        // Starts the camera flow. Its result arrives later in onActivityResult, which fills photo
        // and updates tvImage.
        ivCamera.setOnClickListener(view -> rcTakePhoto());

        // Статус
        TextView tvStatusErr = dialog.findViewById(R.id.tvStatusErr);
        Spinner spDialogStatus = dialog.findViewById(R.id.spDialogStatus);
        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dt_obj);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDialogStatus.setAdapter(spinnerArrayAdapter);
        spDialogStatus.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Utils.l("Selected " + dt_obj[i]);
                        // The spinner position indexes both arrays, so dt_obj and id_obj must keep
                        // the same length and order. Any new choice clears the error on the status
                        // label.
                        idStatus = id_obj[i];
                        tvStatusErr.setError(null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
        // Status is checked before the comment, so only the first missing input is flagged at a
        // time. Neither check sends anything.
        btnOK.setOnClickListener(view -> {
            String comment = etDialogComment.getText().toString();
            if (idStatus == null || idStatus.isEmpty()) {
                tvStatusErr.setError("Заполните степень исполнения");
                tvStatusErr.requestFocus();
            } else if (comment.isEmpty()) {
                etDialogComment.setError("Введите комментарий к заявке");
                etDialogComment.requestFocus();
            } else {
                compositeDisposable.add(
                        state.hasInternetConnection()
                                .subscribe(
                                        hasInternet -> {
                                            // The dialog is dismissed only when online, so offline
                                            // users keep their entries and can try again.
                                            if (hasInternet) {
                                                dialog.dismiss();
                                                rfAddReport();
                                            } else {
                                                state.noNetwork();
                                            }
                                        }
                                )
                );
            }
        });

        btnCancel.setOnClickListener(
                v -> dialog.dismiss()
        );

        dialog.show();
    }

    /**
     * Nothing happens when no app handles image capture. If the file cannot be created, an error
     * is shown and the camera is not started.
     */
    public void rcTakePhoto()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                state.showError("Ошибка при создании файла фотографии!");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared with the camera app through a content URI. The authority
                // string must match the provider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(
                        state,
                        "com.torverio.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // REQUEST_TAKE_PHOTO lets onActivityResult pick out this result.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * As a side effect this sets currentPhotoName and currentPhotoPath, which onActivityResult and
     * rfAddReport read later. The name has a resolution of one second, so two shots in the same
     * second share one file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        currentPhotoName = timeStamp + ".jpg";
        // The app-specific pictures directory on external storage holds the photo.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir + "/" + currentPhotoName);

        // Save the file path for later processing and upload
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the camera request with RESULT_OK. A cancelled capture leaves photo as it
        // was, which addTag already set to null.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            File imgFile = new  File(currentPhotoPath);

            if (imgFile.exists() && imgFile.isFile()) {
                // The full-size camera file is decoded, scaled down to Constants.MAX_RESOLUTION
                // and written back over the same file at Constants.JPG_QUALITY.
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                // Уменьшить размер изображения
                bitmap = state.scaleDown(bitmap, Constants.MAX_RESOLUTION);

                // Сохранить измененное фото
                boolean success = false;
                FileOutputStream fileOutputStream = null;
                try {
                    // The inner block closes the stream on failure and rethrows. The outer block
                    // logs the failure, so success stays false and photo is not set.
                    try {
                        fileOutputStream = new FileOutputStream(imgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.JPG_QUALITY, fileOutputStream);
                        success = true;
                    } catch (Throwable ex) {
                        success = false;
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        throw ex;
                    }
                    fileOutputStream.close();
                } catch (Exception ex) {
                    Utils.l("Error writing JPG!");
                    ex.printStackTrace();
                }
                // The scaled bitmap is stored only after the smaller file is written. rfAddReport
                // uploads the file, not this bitmap.
                if (success) {
                    photo = bitmap;
                    tvImage.setText("Фото загружено");
                }
            }
        }
    }

    /**
     * Works out the site position. The server's stored centre for the bind id comes first, the
     * geocoder result is the fallback, and failing both the user is asked to send corrected
     * coordinates.
     */
    private void rfGetObjectCenter() {
        if (object_java == null || object_java.bind == 0) {
            state.showError("Невозможно определить координаты объекта!");
            return;
        }
        // The geocoder may wait on the network, so the lookup and the request after it run on a
        // worker thread. Retrofit still delivers the callback on the main thread.
        final RFTaskInfo task = object_java;
        final Geocoder geocoder = new Geocoder(getActivity());
        Schedulers.io().scheduleDirect(() -> {
            // Получить "locations" из геоадреса
            GeoPoint geoPointGC = null;
            if (task.address != null) {
                List<Address> addresses = new ArrayList<>();
                try {
                    if (task.address != null)
                        addresses = geocoder.getFromLocationName(task.address, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses.size() != 0) {
                    Address addressGC = addresses.get(0);
                    if (addressGC != null) {
                        // A result without both latitude and longitude gives no fallback point.
                        if (addressGC.hasLatitude() && addressGC.hasLongitude()) {
                            geoPointGC = new GeoPoint(addressGC.getLatitude(), addressGC.getLongitude());
                        }
                    }
                }

            }

            GeoPoint finalGeoPointGC = geoPointGC;
            state.getJSONApi().getBindInfo(task.bind).enqueue(new Callback<RFBindInfo>() {
                @Override
                public void onResponse(Call<RFBindInfo> call, Response<RFBindInfo> response) {
                    Utils.l("RF/GetBindInfo/" + "Got answer HTTP " + response.raw().code());
                    // A view already destroyed has no map left to mark.
                    if (binding == null) return;
                    RFBindInfo answer = response.body();
                    // Only a 2xx response with a body that has bind and bind.object can supply the
                    // server centre. Otherwise the geocoder point, if any, is used.
                    if (response.isSuccessful() && answer != null && answer.bind != null && answer.bind.object != null) {
                        GeoPoint geoPoint = answer.bind.object.getGeoPoint();
                        if (geoPoint != null) {
                            Utils.l("RF/GetBindInfo/" + "Set marker by center");
                            objectLocation = geoPoint;
                            setObjectMarker();
                        } else if (finalGeoPointGC != null) {
                            Utils.l("RF/GetBindInfo/" + "Set marker by geocoder");
                            objectLocation = finalGeoPointGC;
                            setObjectMarker();
                            // A position from the geocoder is marked, but the user is told to send
                            // corrected coordinates.
                            state.showInfo("Координаты объекта получены через геокодер - необходимо отправить уточненные координаты!");
                        } else {
                            Utils.l("RF/GetBindInfo/" + "Can not set marker");
                            state.showInfo("Не удалось получить координаты объекта - необходимо отправить уточненные координаты!");
                        }
                    } else {
                        Utils.l("RF/GetBindInfo/" + "Got empty answer or error!");
                        if (finalGeoPointGC != null) {
                            Utils.l("RF/GetBindInfo/" + "Set marker by geocoder");
                            state.showInfo("Координаты объекта получены через геокодер - необходимо отправить уточненные координаты!");
                            objectLocation = finalGeoPointGC;
                            setObjectMarker();
                        } else {
                            Utils.l("RF/GetBindInfo/" + "Can not set marker");
                            state.showInfo("Не удалось получить координаты объекта - необходимо отправить уточненные координаты!");
                        }
                    }
                }

                @Override
                public void onFailure(Call<RFBindInfo> call, Throwable t) {
                    // The error is shown before the binding check, so it appears even if the view
                    // is gone.
                    state.showError("Ошибка: " + t.getMessage());
                    Utils.l("RF/GetBindInfo/" + "Error occurred while getting request!");
                    Utils.l(t.getMessage());
                    t.printStackTrace();
                    if (binding == null) return;
                    // The fallback then runs the same way as for an empty response.
                    getActivity().runOnUiThread(
                            () -> {
                                if (finalGeoPointGC != null) {
                                    Utils.l("RF/GetBindInfo/" + "Set marker by geocoder");
                                    state.showInfo("Координаты объекта получены через геокодер - необходимо отправить уточненные координаты!");
                                    objectLocation = finalGeoPointGC;
                                    setObjectMarker();
                                } else {
                                    Utils.l("RF/GetBindInfo/" + "Can not set marker");
                                    state.showInfo("Не удалось получить координаты объекта - необходимо отправить уточненные координаты!");
                                }
                            }
                    );
                }
            });
        });
    }

    /**
     * Each call makes a new house marker and adds it to the map, and markerDest then points to the
     * newest one. The map is refit to the site and the technician with smartZoom.
     */
    private void setObjectMarker() {
        if (objectLocation != null) {
            // Установить маркер объекта
            markerDest = new Marker(binding.map);
            markerDest.setPosition(objectLocation);
            markerDest.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            markerDest.setIcon(getResources().getDrawable(R.drawable.house, null));
            // The marker title is set only while task details are loaded.
            if (object_java != null)
                markerDest.setTitle(Utils.ns(object_java.objectName));

            binding.map.getOverlays().add(markerDest);
            binding.map.invalidate();
            smartZoom();
        } else {
            state.showError("Не удалось определить координаты объекта!");
        }
    }

    /**
     * Zooms to one level below Constants.ZOOM, centres, stops any running animation and pan, and
     * then sets Constants.ZOOM.
     */
    private void setCenter(GeoPoint location) {
        if (binding == null || binding.map == null || location == null) return;
        state.l(location.getLatitude() + " " + location.getLongitude());
        IMapController mapController = binding.map.getController();
        mapController.setZoom(Constants.ZOOM - 1);
        mapController.setCenter(location);
        mapController.stopAnimation(true);
        mapController.stopPanning();
        mapController.setZoom(Constants.ZOOM);
    }

    /**
     * Sends the report for the current task with the chosen status, the task's executor and the
     * comment typed in the dialog.
     */
    private void rfAddReport() {
        String comment = etDialogComment.getText().toString();
        String filesCount = null;
        String files = null;
        MultipartBody.Part filePart = null;
        // A photo is attached only when one was saved and its file still exists. The part is named
        // "file_0", filesCount becomes "1" and files an empty string; without a photo all three
        // stay null.
        if (photo != null) {
            File imgFile = new  File(currentPhotoPath);
            if (imgFile.exists() && imgFile.isFile()) {
                RequestBody reqFile = RequestBody.create(imgFile, MediaType.parse("image/jpg"));
                filePart = MultipartBody.Part.createFormData("file_0", currentPhotoName, reqFile);
                filesCount = "1";
                files = "";
            }
        }

        setWaitText("Отправка...");
        waitDialog.show();
        // The wait dialog is shown before the request and dismissed in both callbacks.
        state.getJSONApi().postReport(object_java.id,
                idStatus,
                object_java.doer,
                object_java.doerFullName,
                comment,
                filesCount,
                files,
                filePart
        ).enqueue(new Callback<RFReportResult>() {
            @Override
            public void onResponse(Call<RFReportResult> call, Response<RFReportResult> response) {
                waitDialog.dismiss();
                Utils.l("RF/AddReport/Got answer HTTP " + response.code());
                String err = "";
                if (response.isSuccessful()) {
                    RFReportResult info = response.body();
                    if (info != null) {
                        // The answer is compared in lower case, so "Done" and "DONE" also count as
                        // sent. Any other answer becomes the error text.
                        String msg = info.getAnswer().toLowerCase();
                        if (msg.equals("done")) {
                            state.showModalInfo(getActivity(), "Информация", "Отчет отправлен!", null);
                        } else err = "Ошибка: " + info.getAnswer();
                    } else err = "Ошибка: получен пустой ответ";
                } else err = "Ошибка " + response.code();
                // An empty err means success. Every failure case writes one message and shows it
                // in a modal dialog.
                if (!err.isEmpty()) state.showModalError(getActivity(), err);
            }

            @Override
            public void onFailure(Call<RFReportResult> call, Throwable t) {
                // Dismisses the wait dialog and shows the failure message on the UI thread.
                getActivity().runOnUiThread(
                        () -> {
                            waitDialog.dismiss();
                            state.showError("Ошибка: " + t.getMessage());
                        }
                );
                Utils.l("Error: " + t.getMessage());
                t.printStackTrace();
            }
        });
    }

}
