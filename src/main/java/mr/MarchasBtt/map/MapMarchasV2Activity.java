/*
 * Shows the events from today onward as map markers, drawn from a content-provider query over
 * either the favourites or all events of the selected zones. onCreate reads the ad state, the
 * optional event id from the intent data and the favourites flag, then calls setUpMapIfNeeded.
 * setUpMap queries the events, adds one marker per event with an icon chosen by type and week, and
 * keeps markersMap linking each marker to its event _id. The camera then either zooms to the event
 * named in the intent or fits the nearby events. onPause tears down the markers and drops mMap, so
 * every onResume rebuilds the whole map, and tapping an info window opens that event's detail
 * screen.
 */
package mr.MarchasBtt.map;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.R;
import mr.MarchasBtt.marchas.Marcha;
import mr.MarchasBtt.marchas.MarchasActivity;
import mr.MarchasBtt.marchas.MarchasDetailActivity;
import mr.MarchasBtt.zonas.ZonasSync;

/**
 * Shows on a map the cycling events from today on, either all of the selected zones or only the favourites
 */
public class MapMarchasV2Activity extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener {

    public static final String TO_LIST_ACTION = "to_list_action";
    /**
     * With TO_DETAIL_ACTION as the intent action, the toolbar arrow goes back to the previous
     * screen; with any other action it navigates up to the parent activity.
     */
    public static final String TO_DETAIL_ACTION = "to_detail_action";
    private static final String IS_PREMIUM = "is_premium";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 102;
    private GoogleMap mMap;
    private AdView adView;
    /**
     * Fixed reference point for the 1200 km test that decides which events count for the initial
     * camera bounds.
     */
    private Location centerSpain;
    /**
     * Reused for every event's distance check so that no Location is allocated per event.
     */
    private Location temporalLocation;
    private ArrayList<Marcha> arrMarchas;
    /**
     * Stays -1 when the intent carries no data URI; otherwise it is the event whose marker is
     * zoomed and opened.
     */
    private long marchaId = -1;
    /**
     * Marker to event _id, filled in setUpMap, read in onInfoWindowClick and emptied in onPause.
     */
    private Map<Marker, Long> markersMap = new HashMap<Marker, Long>();
    private boolean loadFavourites = false;
    private boolean mIsPremium;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview2);

        if (savedInstanceState != null) {
            // check if it exists first
            if (savedInstanceState.containsKey(IS_PREMIUM)) {
                mIsPremium = savedInstanceState.getBoolean(IS_PREMIUM);
            }
        }
        // Locations are created with an empty provider name, since they only hold coordinates for
        // distanceTo.
        centerSpain = new Location("");
        centerSpain.setLatitude(40.576665);
        centerSpain.setLongitude(-4.328234);

        temporalLocation = new Location("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getAction().equals(TO_DETAIL_ACTION)) {
                    onBackPressed();
                } else {
                    NavUtils.navigateUpFromSameTask(MapMarchasV2Activity.this);
                }
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The premium flag comes from default preferences under the R.string.mum key and defaults
        // to false, which shows the ads.
        mIsPremium = sharedPref.getBoolean(getString(R.string.mum), false);

        if (!mIsPremium) {
            enableAdmob();
        } else {
            disableAdmob();
        }

        Uri uriMarchas = getIntent().getData();

        if (uriMarchas != null) {
            // parseId reads the last path segment as a number, so a URI ending in /42 gives
            // marchaId 42.
            marchaId = ContentUris.parseId(uriMarchas);
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, so the choice between favourites and all events is fixed for the life of
        // this activity.
        loadFavourites = prefs.getBoolean(MarchasActivity.FAVORITES_ACTIVE, false);


        SupportMapFragment mapFragment =
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapviewv2));

        if (savedInstanceState == null) {
            // On first creation the fragment is retained across configuration changes, so a
            // recreated activity finds the same fragment and its map.
            mapFragment.setRetainInstance(true);
        }else{
            // The new activity instance has arrMarchas null, so setUpMapIfNeeded still runs
            // setUpMap and redraws the markers.
            mMap  = mapFragment.getMap();
        }


        setUpMapIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_PREMIUM, mIsPremium);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the location request is handled here; the toast appears only when the first result
        // is a grant.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Location enabled", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the SQL selection by concatenation: zones "1,3" give "idzona in (1,3)". The stored
     * riding-type filter is appended verbatim, so it must be empty or a fragment that begins with
     * its own connective. Dates are compared with SQLite date(), so events dated today still
     * match.
     */
    private ArrayList<Marcha> getMarchas(boolean onlyFavourites) {

        ArrayList<Marcha> arrMarchas = new ArrayList<Marcha>();
        String zonas = ZonasSync.getSelectedZones(this);


        Cursor cursor = null;

        if (onlyFavourites) {
            // Favourites also need non-zero coordinates, and the newest date comes first.
            cursor = getContentResolver().query(MarchasBttApplication.MarchaP.CONTENT_URI_JOIN_FAVOURITES,
                    MarchasBttApplication.MarchaP.PROJECTION, "idzona in (" + zonas + ") " +
                            "and date(fecha) >= date('now') " +
                            "and latitud <> 0.0 " +
                            "and longitud <> 0  " + PreferenceManager.getDefaultSharedPreferences(this).getString(MarchasActivity.TYPE_RIDING_SELECTED_KEY, ""),
                    null, "fecha desc "
            );
        } else {

            // Rows with a non-null idmarcha pass whatever their zone and type, and this branch
            // does not exclude zero coordinates.
            cursor = getContentResolver().query(MarchasBttApplication.MarchaP.CONTENT_URI_JOIN,
                    MarchasBttApplication.MarchaP.PROJECTION, "(idzona in (" + zonas + ")  " + PreferenceManager.getDefaultSharedPreferences(this).getString(MarchasActivity.TYPE_RIDING_SELECTED_KEY, "") + " or idmarcha IS NOT NULL ) and date(fecha) >= date('now') ", null, "fecha desc");
        }
        if (cursor != null) {

            while (cursor.moveToNext()) {
                Marcha marcha = new Marcha();
                // _id sits in column 0 of PROJECTION, and the other fields use the MarchaP index
                // constants; only the fields the map needs are filled.
                marcha.set_id(cursor.getLong(0));
                marcha.setNombre(cursor.getString(MarchasBttApplication.MarchaP.NOMBRE_INDEX));
                marcha.setSemana(cursor.getString(MarchasBttApplication.MarchaP.SEMANA_INDEX));
                marcha.setId(cursor.getString(MarchasBttApplication.MarchaP.ID_INDEX));

                marcha.setLatitud(cursor.getDouble(MarchasBttApplication.MarchaP.LATITUD_INDEX));
                marcha.setLongitud(cursor.getDouble(MarchasBttApplication.MarchaP.LONGITUD_INDEX));
                marcha.setTipo(cursor.getString(MarchasBttApplication.MarchaP.TIPO_INDEX));
                arrMarchas.add(marcha);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // An empty list comes back both when the query returns no rows and when the cursor is
        // null.
        return arrMarchas;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity finishes and the key still goes on to the default handling through
            // super.
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Markers are removed and the map cleared with mMap set to null, so the next onResume
        // re-queries the events and draws them again without duplicates.
        for (Map.Entry<Marker, Long> entry : markersMap.entrySet()) {
            entry.getKey().remove();
        }
        markersMap.clear();
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setUpMapIfNeeded() {

        // On the first start onCreate has already set both values, so the onResume that follows
        // skips the rebuild; after onPause mMap is null and the map is rebuilt.
        if (mMap == null || arrMarchas == null) {


            // getMap can return null; in that case nothing is set up until the next call.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapviewv2)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {

        mMap.setOnInfoWindowClickListener(this);
        // The my-location layer is turned on only when coarse location is already granted; no
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.setInfoWindowAdapter(new InfoWindowAdapterMarker(getLayoutInflater()));
        Marcha marchaToZoom = null;
        Marker markerZoom = null;
        Marker marker = null;


        // The result is stored in the field, which also marks the map as built for
        // setUpMapIfNeeded.
        arrMarchas = getMarchas(loadFavourites);

        if (arrMarchas.size() < 1) {

            Toast.makeText(this, getString(R.string.no_cycling_events_to_show_map), Toast.LENGTH_SHORT).show();
            // finish does not return, so the else branch is what keeps the marker code from
            // running on an empty list.
            finish();
        } else {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            boolean hasBounds = false;

            for (Marcha marcha : arrMarchas) {
                // A week without a marker must not leave the previous event's marker here.
                marker = null;
                temporalLocation.setLongitude(marcha.getLongitud());
                temporalLocation.setLatitude(marcha.getLatitud());

                // only events within 1200 km of the centre of Spain count for the initial bounds
                if (centerSpain.distanceTo(temporalLocation) < 1200000) {
                    bounds.include(new LatLng(marcha.getLatitud(), marcha.getLongitud()));
                    hasBounds = true;
                }
                // Integer.valueOf throws NumberFormatException on a non-numeric week. A week
                // outside 0 to 3 gets no marker, but the event still counts for the bounds and for
                // the zoom match. All four cases add the same marker, and the week changes only
                // the icon through getTyperoad.
                switch (Integer.valueOf(marcha.getSemana())) {
                    case 0: {

                        marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(marcha.getLatitud(), marcha.getLongitud()))
                                .icon(BitmapDescriptorFactory.fromResource(getTyperoad(marcha.getTipo(), marcha.getSemana())))
                                .title(marcha.getNombre()));
                        markersMap.put(marker, marcha.get_id());
                        break;
                    }
                    case 1: {

                        marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(marcha.getLatitud(), marcha.getLongitud()))
                                .icon(BitmapDescriptorFactory.fromResource(getTyperoad(marcha.getTipo(), marcha.getSemana())))
                                .title(marcha.getNombre()));
                        markersMap.put(marker, marcha.get_id());
                        break;
                    }
                    case 2: {
                        marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(marcha.getLatitud(), marcha.getLongitud()))
                                .icon(BitmapDescriptorFactory.fromResource(getTyperoad(marcha.getTipo(), marcha.getSemana())))
                                .title(marcha.getNombre()));
                        markersMap.put(marker, marcha.get_id());
                        break;
                    }
                    case 3: {

                        marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(marcha.getLatitud(), marcha.getLongitud()))
                                .icon(BitmapDescriptorFactory.fromResource(getTyperoad(marcha.getTipo(), marcha.getSemana())))
                                .title(marcha.getNombre()));
                        markersMap.put(marker, marcha.get_id());
                        break;
                    }
                }


                // When the selected event has no marker because its week is outside 0 to 3, the
                // camera still zooms to it but no info window opens.
                if (marchaId == marcha.get_id()) {
                    marchaToZoom = marcha;

                    if (marker != null) {

                        markerZoom = marker;
                    }

                }
            }

            if (marchaToZoom == null) {
                // The explicit width and height let the camera move before the map view has been
                // laid out. The padding is 100 px. With no event within the 1200 km radius there
                // are no bounds to build, and the camera stays where it is.
                if (hasBounds) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            bounds.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 100)

                    );
                }
            } else {
                // Centres on the selected event at zoom level 12.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(marchaToZoom.getLatitud(), marchaToZoom.getLongitud()), 12));

                if (markerZoom != null) {
                    markerZoom.showInfoWindow();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home item finishes this screen rather than navigating up.
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Marker icon for the event type ("1" btt, "2" road, "3" duathlon, "4" cyclocross) and week ("0" to "3")
     */
    private int getTyperoad(String type, String week) {
        // btt_green is the fallback: type "5" with any week, or type "2" with week "7", keeps it
        // because neither switch has a default. Switching on a null type throws
        // NullPointerException.
        int typeRoadMarker = R.drawable.btt_green;

        switch (type) {

            case "1": {

                switch (week) {
                    case "0": {
                        typeRoadMarker = R.drawable.btt_green;

                        break;
                    }
                    case "1": {
                        typeRoadMarker = R.drawable.btt_blue;

                        break;
                    }
                    case "2": {
                        typeRoadMarker = R.drawable.btt_purple;
                        break;
                    }
                    case "3": {
                        typeRoadMarker = R.drawable.btt_red;
                        break;
                    }
                }
                break;
            }
            case "2": {

                switch (week) {
                    case "0": {
                        typeRoadMarker = R.drawable.road_green;

                        break;
                    }
                    case "1": {
                        typeRoadMarker = R.drawable.road_blue;

                        break;
                    }
                    case "2": {
                        typeRoadMarker = R.drawable.road_purple;
                        break;
                    }
                    case "3": {
                        typeRoadMarker = R.drawable.road_red;
                        break;
                    }
                }
                break;
            }
            case "3": {

                switch (week) {
                    case "0": {
                        typeRoadMarker = R.drawable.dutri_green;

                        break;
                    }
                    case "1": {
                        typeRoadMarker = R.drawable.dutri_blue;

                        break;
                    }
                    case "2": {
                        typeRoadMarker = R.drawable.dutri_purple;
                        break;
                    }
                    case "3": {
                        typeRoadMarker = R.drawable.dutri_red;
                        break;
                    }
                }
                break;
            }
            case "4": {

                switch (week) {
                    case "0": {
                        typeRoadMarker = R.drawable.cx_green;

                        break;
                    }
                    case "1": {
                        typeRoadMarker = R.drawable.cx_blue;

                        break;
                    }
                    case "2": {
                        typeRoadMarker = R.drawable.cx_purple;
                        break;
                    }
                    case "3": {
                        typeRoadMarker = R.drawable.cx_red;
                        break;
                    }
                }
                break;
            }
        }

        return typeRoadMarker;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent i = new Intent(this, MarchasDetailActivity.class);
        // REORDER_TO_FRONT brings an existing detail activity forward instead of stacking a new
        // one.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every marker on the map was put in markersMap by setUpMap, so the lookup yields its
        // event _id; id 42 gives CONTENT_URI followed by /42.
        Uri marchaUri = ContentUris.withAppendedId(MarchasBttApplication.MarchaP.CONTENT_URI, markersMap.get(marker));
        i.setData(marchaUri);
        // Tags the launch with the origin "map" for the detail screen to read.
        i.putExtra("comeFrom", "map");
        startActivity(i);
        // This map closes, so going back from the detail screen does not return to it.
        finish();
    }

    private void disableAdmob() {
        // The view is hidden before adView is destroyed, so its space is released even if adView
        // was never found.
        findViewById(R.id.adView).setVisibility(View.GONE);
        if (adView != null) {
            adView.destroy();
        }
    }

    private void enableAdmob() {
        // Any exception while showing or loading the ad is printed and ignored, so the map keeps
        // working without ads.
        try {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
