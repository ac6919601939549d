/*
 * Tests the race map in its two modes. Opened from the list, it shows a marker per upcoming race
 * and fits the camera to the races. Opened from a race's detail, it zooms on that race and its
 * info window leads back to the detail. The before step stores four upcoming races of types 1 to 4
 * with set weeks and spread coordinates, one favourite and one past race. Other tests then narrow
 * that set through the favourites preference, deleted rows, zero coordinates, a location
 * permission or a missing Play services status.
 */
package mr.MarchasBtt.map;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mr.MarchasBtt.AppTestBase;
import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.R;
import mr.MarchasBtt.marchas.MarchasDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapMarchasV2ActivityTest extends AppTestBase {

    /**
     * Uri of the road race, which is also the favourite; used as the detail intent's data and
     * expected back in the detail intent.
     */
    private Uri road;

    @Before
    public void storeRaces() {
        zone("1", true);
        // SEMANA is put by hand for three races because nothing in these tests computes it.
        ContentValues btt = race("btt", 2, "1", "1");
        btt.put(MarchaP.SEMANA, "0");
        insert(btt);
        ContentValues dutri = race("dutri", 20, "1", "3");
        dutri.put(MarchaP.SEMANA, "2");
        dutri.put(MarchaP.LATITUD, 42.0);
        dutri.put(MarchaP.LONGITUD, -1.5);
        insert(dutri);
        ContentValues canarias = race("canarias", 30, "1", "4");
        canarias.put(MarchaP.SEMANA, "3");
        canarias.put(MarchaP.LATITUD, 28.1);
        canarias.put(MarchaP.LONGITUD, -15.4);
        insert(canarias);
        road = insert(race("road", 9, "1", "2"));
        favourite("road");
        // Five rows are stored; this past one is expected to get no marker, which leaves four.
        insert(race("past", -4, "1", "1"));
    }

    private MapMarchasV2Activity map(Intent intent) {
        return open(MapMarchasV2Activity.class, intent);
    }

    private static GoogleMap googleMap(MapMarchasV2Activity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapviewv2)).getMap();
    }

    @Test
    public void fromTheListShowsAMarkerPerUpcomingRaceAndFitsTheRacesNearSpain() {
        GoogleMap map = googleMap(map(new Intent(MapMarchasV2Activity.TO_LIST_ACTION)));

        assertEquals(4, map.getMarkers().size());
        // The icons follow the marker order from the latest race to the earliest: canarias (type
        // 4, day 30) gets cx_red, dutri (type 3, day 20) dutri_purple, road (type 2, day 9)
        // road_blue and btt (type 1, day 2) btt_green.
        int[] icons = {R.drawable.cx_red, R.drawable.dutri_purple, R.drawable.road_blue, R.drawable.btt_green};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], map.getMarkers().get(i).getIcon().resourceId);
        }
        CameraUpdate camera = map.getCameraUpdate();
        // The bounds span race()'s default position 40.4,-3.7 and dutri's 42.0,-1.5. Canarias at
        // 28.1,-15.4 does not widen them.
        assertEquals("the Canary race is past 1200 km", 40.4, camera.bounds.southwest.latitude, 0);
        assertEquals(-3.7, camera.bounds.southwest.longitude, 0);
        assertEquals(42.0, camera.bounds.northeast.latitude, 0);
        assertEquals(-1.5, camera.bounds.northeast.longitude, 0);
    }

    @Test
    public void withFavouritesActiveShowsFavouritesOnly() {
        // The map reads the same "favorites_active" preference as the list's favourites switch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favorites_active", true).apply();

        GoogleMap map = googleMap(map(new Intent(MapMarchasV2Activity.TO_LIST_ACTION)));

        // Road is the only race marked as a favourite.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Marcha road", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void withNothingToShowToastsAndCloses() {
        app.getContentResolver().delete(MarchaP.CONTENT_URI, null, null);

        // Only create is run before the checks, so the toast and the finish must both happen
        // during onCreate.
        MapMarchasV2Activity map = Robolectric.buildActivity(MapMarchasV2Activity.class,
                new Intent(app, MapMarchasV2Activity.class).setAction(MapMarchasV2Activity.TO_LIST_ACTION)).create().get();

        assertEquals(app.getString(R.string.no_cycling_events_to_show_map), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void fromTheDetailZoomsOnTheRaceWithItsInfoWindowWhoseClickOpensTheDetail() {
        MapMarchasV2Activity activity = map(new Intent(MapMarchasV2Activity.TO_DETAIL_ACTION).setData(road));
        GoogleMap map = googleMap(activity);

        // The camera zooms to 12 on the road race, which sits at race()'s default latitude of
        // 40.4.
        assertEquals(12, map.getCameraUpdate().zoom, 0);
        assertEquals(40.4, map.getCameraUpdate().target.latitude, 0);
        // Index 2 is road in the latest-first marker order: canarias, dutri, road, btt.
        Marker marker = map.getMarkers().get(2);
        assertEquals("Marcha road", ((TextView) marker.getInfoWindow()).getText().toString());

        // The click must start the detail with the same Uri and also finish the map.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarchasDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(road, detail.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsMyLocationOnlyOnceALocationPermissionIsGranted() {
        // No location permission is granted at first, so my-location stays off until a fresh map
        // is opened after the grant.
        assertFalse(googleMap(map(new Intent(MapMarchasV2Activity.TO_LIST_ACTION))).isMyLocationEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(googleMap(map(new Intent(MapMarchasV2Activity.TO_LIST_ACTION))).isMyLocationEnabled());
    }

    @Test
    public void racesWithNoCoordinatesGetMarkersAndLeaveTheCameraAlone() {
        app.getContentResolver().delete(MarchaP.CONTENT_URI, null, null);
        ContentValues nowhere = race("nowhere", 3, "1", "1");
        nowhere.put(MarchaP.LATITUD, 0);
        nowhere.put(MarchaP.LONGITUD, 0);
        insert(nowhere);

        GoogleMap map = googleMap(map(new Intent(MapMarchasV2Activity.TO_LIST_ACTION)));

        assertEquals(1, map.getMarkers().size());
        // The 0,0 race still gets a marker, but no camera update is made, so it does not pull the
        // view toward 0,0.
        assertNull(map.getCameraUpdate());
    }

    @Test
    public void withoutPlayServicesTheMapOpensAndPausesEmpty() {
        // The status is a static field, so finally restores SUCCESS for later tests. The test has
        // no assertion: it passes as long as setup and pause throw nothing.
        GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
        try {
            Robolectric.buildActivity(MapMarchasV2Activity.class, new Intent(app, MapMarchasV2Activity.class)
                    .setAction(MapMarchasV2Activity.TO_LIST_ACTION)).setup().pause();
        } finally {
            GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
        }
    }
}
