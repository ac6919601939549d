/*
 * Checks the race content provider and MarchaHelper against rows each test inserts itself. It
 * covers the week numbers a launcher start writes, the join of races with favourites, reading a
 * stored race back into a Marcha, and the unique rule on zones. Rows go in through the AppTestBase
 * helpers and come back through the app's ContentResolver, so each outcome depends only on what
 * that test stored.
 */
package mr.MarchasBtt;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;

import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.marchas.Marcha;
import mr.MarchasBtt.marchas.MarchaHelper;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MarchasBttProviderTest extends AppTestBase {

    /**
     * Reads the week back through MarchaHelper.getMarcha rather than a raw query, so these checks
     * also depend on getMarcha filling the SEMANA field.
     */
    private String semana(Uri race) {
        return MarchaHelper.getMarcha(race, app).getSemana();
    }

    @Test
    public void splashSetsEachRaceWeekFromItsDate() {
        zone("1", true);
        Uri past = insert(race("1", -2, "1", "1"));
        Uri soon = insert(race("2", 3, "1", "1"));
        Uri tenDays = insert(race("3", 10, "1", "1"));
        Uri twentyDays = insert(race("4", 20, "1", "1"));
        Uri sixtyDays = insert(race("5", 60, "1", "1"));
        // Clears the active network before the launch, so this start runs with no connection and
        // the weeks below come from the inserted rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Host.start(Host.launcherIntent());

        // The expected weeks grow with race()'s second argument: -2 and 3 give "0", 10 gives "1",
        // 20 gives "2" and 60 gives "3". A past race therefore shares week 0 with a near one.
        assertEquals("0", semana(past));
        assertEquals("0", semana(soon));
        assertEquals("1", semana(tenDays));
        assertEquals("2", semana(twentyDays));
        assertEquals("3", semana(sixtyDays));
    }

    @Test
    public void joinGivesRacesWithTheirFavouriteAndTheFavouritesUriOnlyFavourites() {
        insert(race("1", 5, "1", "1"));
        Uri favourite = insert(race("2", 5, "2", "1"));
        favourite("2");

        // The selection keeps only joined rows that carry a favourite, so of the two races only
        // race "2" comes back.
        Cursor join = app.getContentResolver().query(MarchaP.CONTENT_URI_JOIN, MarchaP.PROJECTION,
                "idmarcha IS NOT NULL", null, null);
        join.moveToFirst();
        assertEquals(1, join.getCount());
        // Column 0 must be the race row's _id, taken from its insert Uri, and not the _id of the
        // favourite row it joined.
        assertEquals("the race's own _id", favourite.getLastPathSegment(), join.getString(0));
        join.close();
        // Without a selection the join still lists both races, while the favourites Uri gives only
        // the one marked.
        assertEquals(2, count(MarchaP.CONTENT_URI_JOIN));
        assertEquals(1, count(MarchaP.CONTENT_URI_JOIN_FAVOURITES));
    }

    @Test
    public void getMarchaFillsAStoredRaceAndGivesNullForAnUnknownId() {
        Uri uri = insert(race("7", 5, "2", "3"));

        Marcha marcha = MarchaHelper.getMarcha(uri, app);
        assertEquals(Long.parseLong(uri.getLastPathSegment()), marcha.get_id());
        assertEquals("Marcha 7", marcha.getNombre());
        assertEquals("Pueblo 7", marcha.getPoblacion());
        assertEquals("2", marcha.getIdZona());
        assertEquals("3", marcha.getTipo());
        assertEquals("http://7.example", marcha.getWeb());
        assertEquals(-3.7, marcha.getLongitud(), 0);
        assertEquals(40.4, marcha.getLatitud(), 0);
        // An id with no row gives null, not an empty Marcha.
        assertNull(MarchaHelper.getMarcha(Uri.withAppendedPath(MarchaP.CONTENT_URI, "999"), app));
    }

    @Test
    public void aZoneStoredAlreadyIsRefusedAndKeepsOneRow() {
        zone("1", false);
        try {
            // The second insert of zone "1" must throw SQLException; if it returns instead, fail
            // ends the test.
            zone("1", true);
            fail("the unique constraint refuses the second row");
        } catch (SQLException expected) {
        }
        Cursor zones = app.getContentResolver().query(MarchasBttApplication.ZonaP.CONTENT_URI, null, null, null, null);
        assertEquals(1, zones.getCount());
        zones.moveToFirst();
        // The refused insert leaves the first row untouched, so its ENABLED value, stored as
        // false, still reads back as "0".
        assertEquals("0", zones.getString(zones.getColumnIndex(MarchasBttApplication.ZonaP.ENABLED)));
        zones.close();
    }
}
