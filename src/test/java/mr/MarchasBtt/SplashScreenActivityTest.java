/*
 * Drives the launcher start end to end: downloading races and zones, writing a week per race,
 * moving on to the race list, reloading when the server data changes, starting offline, and
 * registering for push. Tests change what a start will fetch by editing races.txt in the data
 * folder, start again through Host, then read the stored rows back by their id column.
 */
package mr.MarchasBtt;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.marchas.MarchasActivity;
import mr.MarchasBtt.service.MarchasBttDownloader;
import mr.MarchasBtt.utils.Installation;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {

    private Activity startApp() {
        return Host.start(Host.launcherIntent());
    }

    /**
     * Returns NOMBRE and SEMANA joined as "name/week" for the row whose id column (not _id)
     * matches. The row must exist: on an empty cursor moveToFirst fails and getString throws.
     */
    private String stored(String id) {
        Cursor cursor = app.getContentResolver().query(MarchaP.CONTENT_URI, new String[]{MarchaP.NOMBRE, MarchaP.SEMANA},
                "id = ?", new String[]{id}, null);
        cursor.moveToFirst();
        String row = cursor.getString(0) + "/" + cursor.getString(1);
        cursor.close();
        return row;
    }

    /**
     * Replaces field 1 of every line that starts with the id and "|". For example, "101|Marcha de
     * la Sierra|..." becomes "101|Renamed on the server|...". split with limit -1 keeps trailing
     * empty fields, so the line is rejoined with the same field count.
     */
    private void rename(String id, String name) throws Exception {
        File races = new File(data, "races.txt");
        List<String> lines = Files.readAllLines(races.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(id + "|")) {
                String[] fields = lines.get(i).split("\\|", -1);
                fields[1] = name;
                lines.set(i, String.join("|", fields));
            }
        }
        Files.write(races.toPath(), lines, StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartDownloadsRacesAndZonesSetsWeeksAndListsUpcomingRaces() {
        Activity screen = startApp();

        assertTrue(screen instanceof MarchasActivity);
        // Six races are stored, but the list below names only five: Marcha de Otoño is stored with
        // week 0 yet is not listed.
        assertEquals(6, count(MarchaP.CONTENT_URI));
        assertEquals(3, count(MarchasBttApplication.ZonaP.CONTENT_URI));
        assertEquals("Marcha de la Sierra/0", stored("101"));
        assertEquals("Clásica del Montseny/1", stored("102"));
        assertEquals("Duatlón del Guadalquivir/2", stored("103"));
        assertEquals("Ciclocross de Invierno/3", stored("104"));
        assertEquals("Marcha de Otoño/0", stored("105"));
        // The expected names also fix the list order for these rows.
        assertEquals(Arrays.asList("Marcha de la Sierra", "Clásica del Montseny", "Marcha del Ebro",
                "Duatlón del Guadalquivir", "Ciclocross de Invierno"), names((ListView) screen.findViewById(R.id.marchas_list)));
    }

    @Test
    public void laterStartsKeepStoredRacesOn204AndReplaceThemWhenTheServerHasNewOnes() throws Exception {
        startApp();
        rename("101", "Renamed on the server");

        // Only a name changed in the file, with no race added, and this start keeps the stored row
        // as it was.
        startApp();
        assertEquals("nothing inserted since: 204, stored races stay", "Marcha de la Sierra/0", stored("101"));

        // Appending race 107 gives the next start something new to fetch. That fetch also carries
        // the earlier rename of 101, which then replaces the stored name.
        Files.write(new File(data, "races.txt").toPath(), ("107|Marcha Nueva|5|09:00|5 €|Segovia|30 km|Madrid|IBP 20|Club|Nueva|"
                + "Baja|Plaza|0|-4.1|40.9|2030-01-01 10:00:00|1||||1\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Activity screen = startApp();
        // Seven rows: the first six plus 107.
        assertEquals(7, count(MarchaP.CONTENT_URI));
        assertEquals("Renamed on the server/0", stored("101"));
        assertTrue(names((ListView) screen.findViewById(R.id.marchas_list)).contains("Marcha Nueva"));
    }

    @Test
    public void forcedReloadDownloadsEvenWhenNothingIsNew() throws Exception {
        startApp();
        rename("102", "Forced");

        // The true flag makes init download even though nothing is new. The check below relies on
        // that download having finished once Host.run returns.
        new MarchasBttDownloader(app, null).init("1,2,3", true);
        Host.run(null);

        // Only the name is checked, so the week part of the row can be anything.
        assertTrue(stored("102").startsWith("Forced/"));
    }

    @Test
    public void offlineStartWithStoredDataListsAndWithEmptyTablesAsksForInternetAndCloses() {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With rows already stored, an offline start still reaches the list.
        assertTrue(startApp() instanceof MarchasActivity);

        // Only races are deleted and zones stay. With an empty race table and no network, the
        // start shows the dialog instead of the list.
        app.getContentResolver().delete(MarchaP.CONTENT_URI, null, null);
        Activity splash = startApp();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.first_time_internet_needed), dialog.getTitleView().getText().toString());
        assertEquals(0, count(MarchaP.CONTENT_URI));
        // The positive button closes the splash screen instead of retrying.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushRegistrationSendsRegIdAndUuidOnceOnly() {
        startApp();
        // A second start must not register again, so the server still holds a single registration.
        startApp();

        assertEquals(1, server.registrations().size());
        // Each registration is read as an array: element 1 is the Installation id and element 0
        // the push id, which must be non-empty.
        assertEquals(Installation.id(app), server.registrations().get(0)[1]);
        assertTrue(!server.registrations().get(0)[0].isEmpty());
    }
}
