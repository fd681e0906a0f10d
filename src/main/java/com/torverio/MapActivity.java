/*
 * Shows an osmdroid map with a house marker for a place passed in the intent, plus the device's
 * GPS position, a compass and rotation gestures. onCreate reads the title, address and
 * coordinates, sets up the toolbar and calls initMap, then polls every 250 ms until the location
 * overlay has a first fix. That fix is stored in currentLocation, polling is stopped through
 * stopTrigger, and smartZoom fits the view to whichever of the two points are known. The floating
 * button later animates the map to the latest fix.
 */
package com.torverio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.torverio.databinding.ActivityMapBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapActivity extends rcActivity {

    /**
     * Set in onCreate; the zoom helpers return early while it or its map is null.
     */
    private ActivityMapBinding binding;

    private MyLocationNewOverlay myLocationOverlay;

    /**
     * Any value emitted here ends the location polling through takeUntil; both the first fix and
     * onDestroy emit.
     */
    private final PublishSubject<Boolean> stopTrigger = PublishSubject.create();

    /**
     * currentLocation holds the latest device fix; objectLocation stays null when no usable
     * coordinates were passed.
     */
    private GeoPoint currentLocation, objectLocation;
    
    private String title, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMapBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        title = getIntent().getStringExtra("title");

        address = getIntent().getStringExtra("address");

        // Missing extras default to 0.
        double lat = getIntent().getDoubleExtra("lat", 0);

        double lon = getIntent().getDoubleExtra("lon", 0);

        // A coordinate of exactly 0 counts as missing, so lat 0 with lon 30 places no marker.
        if (lat != 0 && lon != 0) objectLocation = new GeoPoint(lat, lon);

        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(title);
            actionBar.setElevation(0);
        }

        // initMap must run after objectLocation is set, because it places the marker and centers
        // on it.
        initMap();

        binding.fabLocation.setOnClickListener(this::setCurLocation);

        // Each 250 ms tick calls getLocation on the main thread; once stopTrigger emits, takeUntil
        // completes the stream and the polling stops.
        compositeDisposable.add(Observable
            .interval(250, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()) // Оповещения будут происходить на io
            .observeOn(AndroidSchedulers.mainThread()) // Результат необходимо получить на главном потоке
            .takeUntil(stopTrigger)
            .subscribe(it -> getLocation())
        );
    }

    private void getLocation() {

        // getMyLocation stays null until the GPS provider has delivered a fix.
        if (myLocationOverlay != null) {

            GeoPoint geoPoint = myLocationOverlay.getMyLocation();

            if (geoPoint != null) {
                currentLocation = geoPoint;
                // Polling is stopped before zooming, so the automatic zoom happens only for the
                // first fix.
                stopTrigger.onNext(true);

                //setup map
                smartZoom();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends polling when the activity is destroyed before any fix arrived.
        stopTrigger.onNext(true);
    }

    private void initMap() {
        //Set up map tile sources
        Configuration.getInstance().load(this, mSettings);
        Configuration.getInstance().setUserAgentValue("com.torverio");
        binding.map.setTileSource(TileSourceFactory.MAPNIK);
        binding.map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);

        //Make use of GPS
        binding.map.setMultiTouchControls(true);
        // enableMyLocation starts GPS updates that getLocation and setCurLocation later read.
        myLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), binding.map);
        myLocationOverlay.enableMyLocation();

        //Set current Icon and directional arrow for map overlay
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.marker_cluster, null);
        if (drawable != null) {
            // The marker_cluster resource must be a bitmap drawable for this cast; the same bitmap
            // serves as the person icon and both direction-arrow states.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            myLocationOverlay.setPersonIcon(bitmap);
            myLocationOverlay.setDirectionArrow(bitmap, bitmap);
        }
        myLocationOverlay.setDrawAccuracyEnabled(true);
        binding.map.getOverlays().add(myLocationOverlay);

        //Orientation overlay
        CompassOverlay compassOverlay = new CompassOverlay(this, new InternalCompassOrientationProvider(this), binding.map);
        compassOverlay.enableCompass();
        binding.map.getOverlays().add(compassOverlay);

        //Turn by touch
        RotationGestureOverlay rotationGestureOverlay = new RotationGestureOverlay(binding.map);
        rotationGestureOverlay.setEnabled(true);
        binding.map.getOverlays().add(rotationGestureOverlay);

        //Remove all markers for this layer
        for (Overlay overlay : binding.map.getOverlays()) {
            if (overlay instanceof Marker) {
                binding.map.getOverlays().remove(overlay);
            }
        }

        //Set task object marker
        if (objectLocation != null) {
            // The anchor 0.5, 1.0 puts the bottom center of the house icon on the object's
            // coordinates.
            Drawable pushpinMarker = ResourcesCompat.getDrawable(getResources(), R.drawable.house, null);
            Marker marker = new Marker(binding.map);
            marker.setPosition(objectLocation);
            marker.setTitle(Utils.ns(title));
            marker.setSnippet(Utils.ns(address));
            marker.setIcon(pushpinMarker);
            marker.setAnchor(0.5f, 1.0f);
            binding.map.getOverlays().add(marker);
            // The map is centered on the object before any GPS fix is known.
            setCenter(objectLocation);
        }

        //Force refresh map
        binding.map.invalidate();
    }

    //Set button handler
    private void setCurLocation(View view) {
        // When no fix has arrived yet, the button only shows an error and the map stays where it
        // is.
        if (myLocationOverlay != null) {

            GeoPoint currentGeoPoint = myLocationOverlay.getMyLocation();

            if (currentGeoPoint != null) {
                currentLocation = currentGeoPoint;

                setCenterAnimate(currentLocation);
            }
            else {
                state.showError("Текущее положение еще не определено!");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // osmdroid's MapView needs its own pause and resume calls to follow the activity
        // lifecycle.
        binding.map.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.map.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void smartZoom() {

        if (binding == null || binding.map == null) return;

        // both locations are known
        if (currentLocation != null && objectLocation != null) {

            List<GeoPoint> geoPoints = new ArrayList<>();
            geoPoints.add(currentLocation);
            geoPoints.add(objectLocation);
            // The box spans both points; zoomToBoundingBox with false fits it without animation.
            BoundingBox geoPointsBBox = BoundingBox.fromGeoPoints(geoPoints);

            binding.map.zoomToBoundingBox(geoPointsBBox, false);
            binding.map.invalidate();

            // zoom out one level so both points stay in view
            binding.map.getController().zoomOut();

        } else if (currentLocation == null && objectLocation != null) {

            // With only one known point, the map is centered on it at the fixed zoom.
            setCenter(objectLocation);

        } else if (currentLocation != null && objectLocation == null) {

            setCenter(currentLocation);
        }
    }

    private void setCenter(GeoPoint p) {

        if (binding == null || binding.map == null) return;

        if (p != null) {

            IMapController mapController = binding.map.getController();

            //set zoom one level lower before centering
            mapController.setZoom(Constants.ZOOM - 1);

            mapController.setCenter(p);

            binding.map.invalidate();

            //then apply the target zoom
            mapController.setZoom(Constants.ZOOM);

            binding.map.invalidate();
        }
    }

    private void setCenterAnimate(GeoPoint p) {

        if (binding == null || binding.map == null) return;

        if (p != null) {
            IMapController mapController = binding.map.getController();
            // Moves to the point and to Constants.ZOOM in an animation lasting 999 ms.
            mapController.animateTo(p, Constants.ZOOM, 999L);
            binding.map.invalidate();
        }
    }
}
