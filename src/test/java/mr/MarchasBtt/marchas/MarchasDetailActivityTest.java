/*
 * Tests the single race screen opened with a race Uri. It covers the fields the screen fills, the
 * rows it hides for empty values, the favourite star, sharing, adding to the calendar once the
 * permission is granted, the full-screen poster and the mini map. The before step stores a full
 * race and a bare one whose hour, price, organiser, phone and web are empty strings and whose
 * coordinates are 0,0. Tests compare screens and started intents between the two.
 */
package mr.MarchasBtt.marchas;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import mr.MarchasBtt.AppTestBase;
import mr.MarchasBtt.MarchasBttApplication.FavoriteP;
import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.R;
import mr.MarchasBtt.map.MapMarchasV2Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarchasDetailActivityTest extends AppTestBase {

    private Uri full;
    private Uri bare;
    private ContentValues fullRace;
    private ContentValues bareRace;

    @Before
    public void storeRaces() {
        fullRace = race("full", 12, "1", "2");
        full = insert(fullRace);
        bareRace = race("bare", 5, "1", "1");
        // These are empty strings, not nulls; the screen must treat them as missing and hide their
        // rows.
        for (String column : new String[]{MarchaP.HORA, MarchaP.PRECIO, MarchaP.ORGANIZACION, MarchaP.TELEFONO, MarchaP.WEB}) {
            bareRace.put(column, "");
        }
        bareRace.put(MarchaP.LATITUD, 0);
        bareRace.put(MarchaP.LONGITUD, 0);
        bare = insert(bareRace);
    }

    private MarchasDetailActivity detail(Uri uri) {
        return open(MarchasDetailActivity.class, new Intent().setData(uri));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds the date as the screen shows it: the stored FECHA is parsed as yyyy-MM-dd HH:mm:ss
     * with Locale.US and printed as dd MMM, yyyy in the default locale. Month names therefore
     * follow the locale the tests run in.
     */
    private String displayDate(ContentValues race) throws Exception {
        return new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(race.getAsString(MarchaP.FECHA)));
    }

    @Test
    public void showsTheRaceWithItsIconPosterMapAndAd() throws Exception {
        View screen = detail(full).getWindow().getDecorView();

        assertEquals("Marcha full", text(screen, R.id.marchadetail_titol));
        assertEquals(displayDate(fullRace), text(screen, R.id.marchadetail_fecha_val));
        assertEquals("09:00", text(screen, R.id.marchadetail_hora_val));
        assertEquals("10 €", text(screen, R.id.marchadetail_precio_val));
        assertEquals("Club full", text(screen, R.id.marchadetail_organiza_val));
        assertEquals("http://full.example", text(screen, R.id.marchasdetail_web_val));
        assertEquals("Zona 1 - Pueblo full", text(screen, R.id.marchadetail_address));
        // Index 0 of getCompoundDrawables is the title's left drawable; road_blue matches the type
        // "2" given in the before step.
        assertEquals("road type, second week", R.drawable.road_blue, shadowOf(((TextView) screen.findViewById(
                R.id.marchadetail_titol)).getCompoundDrawables()[0]).getCreatedFromResId());
        // The AdView stub only keeps the request passed to loadAd, so a non-null value means
        // loadAd was called.
        assertNotNull(((AdView) screen.findViewById(R.id.adView)).getLoadedRequest());
        // The poster is fetched at width 180, and the static map uses the race's coordinates at
        // zoom 10.
        assertTrue(requested("index6.php?img=1&idImg=full&width=180"));
        assertTrue(requested("/maps/api/staticmap?markers=40.4,-3.7&zoom=10&size="));
    }

    @Test
    public void hidesEmptyRowsShowsTheMapPlaceholderAndClosesOnAnUnknownRace() {
        View screen = detail(bare).getWindow().getDecorView();

        // Each of the five empty fields hides its whole row, while the date row stays visible.
        for (int row : new int[]{R.id.wrap_hora, R.id.wrap_precio, R.id.wrap_orga, R.id.wrap_phone, R.id.wrap_web}) {
            assertEquals(View.GONE, screen.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wrap_fecha).getVisibility());
        // With 0,0 coordinates the mini map shows this placeholder drawable instead of a static
        // map image.
        assertEquals(R.drawable.google_maps, shadowOf(((ImageView) screen.findViewById(R.id.minimap_ref)).getDrawable()).getCreatedFromResId());
        // Id 999 has no row, so the detail finishes during create.
        assertTrue(Robolectric.buildActivity(MarchasDetailActivity.class, new Intent(app, MarchasDetailActivity.class)
                .setData(Uri.withAppendedPath(MarchaP.CONTENT_URI, "999"))).create().get().isFinishing());
    }

    @Test
    public void favouriteStarAddsAndRemovesTheFavourite() {
        MarchasDetailActivity detail = detail(full);
        assertEquals(R.drawable.ic_btn_star_off, shadowOf(menuItem(detail, R.id.menu_favorite).getIcon()).getCreatedFromResId());

        // Each click toggles the favourite: the table goes from 0 to 1 row and back, and the star
        // icon follows.
        clickMenu(detail, R.id.menu_favorite);
        assertEquals(1, count(FavoriteP.CONTENT_URI));
        assertEquals(R.drawable.ic_btn_star_on, shadowOf(menuItem(detail, R.id.menu_favorite).getIcon()).getCreatedFromResId());

        clickMenu(detail, R.id.menu_favorite);
        assertEquals(0, count(FavoriteP.CONTENT_URI));
        assertEquals(R.drawable.ic_btn_star_off, shadowOf(menuItem(detail, R.id.menu_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheFormattedRaceWithAWebAndTheStoredOneWithout() throws Exception {
        MarchasDetailActivity detail = detail(full);
        clickMenu(detail, R.id.menu_share_event);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        // The message is name, space, newline, the display date, space, hour, space, town, space,
        // newline, then the web, space, newline.
        assertEquals("Marcha full \n" + displayDate(fullRace) + " 09:00 Pueblo full \nhttp://full.example \n",
                share.getStringExtra(ShareDialogActivity.SHARE_DIALOG_MESSAGE));
        // The last analytics hit carries the menu item's name as its &el label.
        assertEquals("menu_share_event", Tracker.sentHits().get(Tracker.sentHits().size() - 1).get("&el"));

        detail = detail(bare);
        clickMenu(detail, R.id.menu_share_event);
        // For the bare race the raw FECHA is kept unformatted, the empty hour leaves two spaces
        // before the town, and no web line is added.
        assertEquals("Marcha bare \n" + bareRace.getAsString(MarchaP.FECHA) + "  Pueblo bare \n",
                shadowOf(detail).getNextStartedActivity().getStringExtra(ShareDialogActivity.SHARE_DIALOG_MESSAGE));
    }

    @Test
    public void calendarAsksForThePermissionThenHandsTheRaceToTheCalendarApp() throws Exception {
        MarchasDetailActivity detail = detail(full);
        clickMenu(detail, R.id.menu_share_calendar_event);
        // The WRITE_CALENDAR request also appears as a started permission activity, which is taken
        // off the queue before the next check.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        assertEquals("menu_share_calendar_event", Tracker.sentHits().get(Tracker.sentHits().size() - 1).get("&el"));

        // The grant result is passed in by hand. The detail then starts an intent with the race
        // Uri, which is run as MarchasDetailAddCalendarActivity.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(full, open.getData());
        MarchasDetailAddCalendarActivity calendar = Robolectric.buildActivity(MarchasDetailAddCalendarActivity.class, open).setup().get();

        Intent insert = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Marcha full", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is FECHA parsed with the Locale.US pattern in the default time zone, in
        // milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fullRace.getAsString(MarchaP.FECHA)).getTime(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void posterOpensFullScreenAndItsButtonClosesIt() throws Exception {
        MarchasDetailActivity detail = detail(full);
        detail.findViewById(R.id.marchadetail_logo).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The tap passes the 450-wide poster URL, not the 180-wide one the detail shows.
        assertEquals("http://img.bikeevents.example/index6.php?img=1&idImg=full&width=450", open.getStringExtra(ViewPhotoActivity.VIEW_PHOTO_PATH));

        ViewPhotoActivity photo = open(ViewPhotoActivity.class, open);
        assertTrue(requested("idImg=full&width=450"));
        photo.findViewById(R.id.view_photo_button).performClick();
        assertTrue(photo.isFinishing());
        // A viewer opened with no path finishes straight away.
        assertTrue(open(ViewPhotoActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void miniMapOpensTheMapOnTheRaceAfterTheLocationPermission() {
        MarchasDetailActivity detail = detail(full);
        // The mini map follows the same request-then-start flow as the calendar, this time with
        // ACCESS_COARSE_LOCATION.
        detail.findViewById(R.id.minimap_ref).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());

        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapMarchasV2Activity.class.getName(), map.getComponent().getClassName());
        assertEquals(MapMarchasV2Activity.TO_DETAIL_ACTION, map.getAction());
        assertEquals(full, map.getData());

        // The permission is granted ahead of time, so the bare race's tap goes straight to the
        // coordinate check. Its 0,0 position gives a toast and starts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        detail = detail(bare);
        detail.findViewById(R.id.minimap_ref).performClick();
        assertEquals("Marcha sin coordenadas", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
