/*
 * A base for Robolectric tests. Before each test it copies stubs/data into a temporary folder,
 * starts ServerStandIn on that copy and calls useAsProxy; afterwards it stops the server and
 * destroys the ImageLoader. The helpers write races, zones and favourites through the
 * application's content resolver and so through MarchasBttProvider. open builds and sets up an
 * activity, menuItem and clickMenu drive the toolbar, and requested polls the server's received
 * URIs.
 */
package mr.MarchasBtt;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import standin.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the server stand-in (serving a copy of stubs/data that a test may edit)
 * and stores races through the real provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so edits to data never
     * reach stubs/data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected File data;
    protected ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        // The relative path resolves against the JVM's working directory; listFiles returns null
        // when the folder is absent, which fails the loop.
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = ServerStandIn.start(data);
        server.useAsProxy();
    }

    /** The image loader is one per JVM: each test's application starts it afresh, cache and all. */
    @After
    public void stopServer() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** A race days from today in a zone, of a type, with every field filled; insert() stores it. */
    protected static ContentValues race(String id, int days, String idzona, String tipo) {
        // A negative days value gives a past race, which the lists' date filter leaves out.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        ContentValues values = new ContentValues();
        values.put(MarchaP.ID, id);
        values.put(MarchaP.NOMBRE, "Marcha " + id);
        // Midnight of the chosen day; Locale.US keeps the digits ASCII whatever the default
        // locale.
        values.put(MarchaP.FECHA, new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(day.getTime()));
        values.put(MarchaP.HORA, "09:00");
        values.put(MarchaP.PRECIO, "<b>10 €</b>");
        values.put(MarchaP.POBLACION, "Pueblo " + id);
        values.put(MarchaP.RECORRIDO, "40 km");
        values.put(MarchaP.ZONA, "Zona " + idzona);
        values.put(MarchaP.ORGANIZACION, "<i>Club " + id + "</i>");
        values.put(MarchaP.OBSERVACIONES, "");
        // Stored as plain text, since insert gives SEMANA no special handling.
        values.put(MarchaP.SEMANA, "1");
        values.put(MarchaP.LONGITUD, -3.7);
        values.put(MarchaP.LATITUD, 40.4);
        values.put(MarchaP.INSERTDATE, "2026-11-01 10:00:00");
        values.put(MarchaP.IDZONA, idzona);
        values.put(MarchaP.WEB, "http://" + id + ".example");
        values.put(MarchaP.TELEFONO, "600000000");
        values.put(MarchaP.TIPO, tipo);
        return values;
    }

    protected Uri insert(ContentValues race) {
        // The result is marchas/<row id>, which suits MarchaHelper.getMarcha.
        return ContentUris.withAppendedId(MarchaP.CONTENT_URI,
                ContentUris.parseId(app.getContentResolver().insert(MarchaP.CONTENT_URI, race)));
    }

    protected void zone(String id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put(MarchasBttApplication.ZonaP.ID, id);
        // Stored as "1" or "0", the same text that MarchasActivity binds to enabled = ?.
        values.put(MarchasBttApplication.ZonaP.ENABLED, enabled ? "1" : "0");
        app.getContentResolver().insert(MarchasBttApplication.ZonaP.CONTENT_URI, values);
    }

    protected void favourite(String id) {
        ContentValues values = new ContentValues();
        // Pass the id given to race(), not the row id, because the join compares this column with
        // the marchas id column.
        values.put(MarchasBttApplication.FavoriteP.ID_MARCHA, id);
        app.getContentResolver().insert(MarchasBttApplication.FavoriteP.CONTENT_URI, values);
    }

    protected int count(Uri uri) {
        // A null projection returns all columns; the cursor is assumed non-null.
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so onResume has
        // already loaded the list.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /** The toolbar's menu item, once the app bar has built its menu. */
    protected static MenuItem menuItem(Activity activity, int id) {
        // Idling 100 ms lets the posted menu inflation run before the item is looked up; findItem
        // gives null for an id the menu lacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    protected static void clickMenu(Activity activity, int id) {
        // Calls the handler directly, without going through the menu's click dispatch.
        activity.onOptionsItemSelected(menuItem(activity, id));
    }

    /** Waits (10 s at most) for the server to receive a request whose URI holds the text. */
    protected boolean requested(String text) throws InterruptedException {
        // 200 rounds of 50 ms make up the 10 s limit. Each round idles the main looper so that
        // work posted there can send its request.
        for (int i = 0; i < 200; i++) {
            for (String uri : server.requests()) {
                if (uri.contains(text)) {
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return false;
    }

    /** The race names a list shows, in order. */
    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getItem returns the shared cursor moved to position i, and NOMBRE_INDEX assumes the
            // list queried with PROJECTION's column order.
            names.add(((Cursor) list.getAdapter().getItem(i)).getString(MarchaP.NOMBRE_INDEX));
        }
        return names;
    }
}
