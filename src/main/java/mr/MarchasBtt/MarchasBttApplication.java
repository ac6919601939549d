/*
 * Sets up process-wide services when the app starts and holds the content contract shared by the
 * database and the UI. onCreate first initialises the image loader singleton. It then compares the
 * installed version code with the one stored in default shared preferences, raising a new-version
 * flag on first run or after an upgrade. getTracker lazily builds and caches analytics trackers
 * per TrackerName behind a lock. The nested MarchaP, ZonaP and FavoriteP classes define the
 * authorities, content URIs, MIME types, column names and projections that DatabaseHelper uses to
 * build its tables.
 */
package mr.MarchasBtt;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class MarchasBttApplication extends Application {


    public static int GENERAL_TRACKER = 0;
    /**
     * SplashScreenActivity treats a handler message whose arg1 equals this value as a failed
     * download.
     */
    protected static final int STATE_KO = 0;
    /**
     * Key under which the last seen versionCode is kept; a missing key reads as -1.
     */
    private static final String PREFS_PREVIOUS_VERSION_CODE = "prefs_previos_version_code";
    /**
     * Boolean preference that this class sets to true on a first install or when a newer
     * versionCode is detected; nothing here resets it.
     */
    public static final String NEW_VERSION_CODE = "new_version_code";
    public static final String AUTHORITY_BASE = "mr.MarchasBtt";
    public static final String URL_SERVER = "http://api.example/index6.php";
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    /**
     * Cache of trackers keyed by TrackerName, guarded by getTracker's synchronized lock; it can
     * hold null values.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        // A NameNotFoundException does not stop start-up; it is only printed.
        try {
            checkNewVersionApk(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    synchronized public Tracker getTracker(TrackerName trackerId) {

        // Because this checks containsKey rather than testing for null, a name cached with a null
        // tracker is never rebuilt.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(false);
            analytics.getLogger().setLogLevel(1);
            Tracker t;
            // Only APP_TRACKER has a configuration, taken from the app_tracker XML resource.
            // GLOBAL_TRACKER and ECOMMERCE_TRACKER resolve to null, and callers must handle that.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else {
                t = null;
            }
            if (t!= null) {
                t.enableAdvertisingIdCollection(true);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
    /**
     * Reads the stored version code (default -1) and the installed one. On first run, or when the
     * installed code is higher (for example stored 5 and installed 6), it sets NEW_VERSION_CODE to
     * true and stores 6. An equal or lower code leaves both preferences untouched.
     */
    private void checkNewVersionApk(Context context) throws PackageManager.NameNotFoundException {
        int mVersionPreviousCode = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_PREVIOUS_VERSION_CODE, -1);
        int mVersionActualCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

        if(mVersionPreviousCode<0){
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(NEW_VERSION_CODE, true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(PREFS_PREVIOUS_VERSION_CODE, mVersionActualCode).apply();
        }else   if ( mVersionPreviousCode<mVersionActualCode){
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(NEW_VERSION_CODE, true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(PREFS_PREVIOUS_VERSION_CODE, mVersionActualCode).apply();

        }
    }

    /**
     * Must run before any ImageLoader display call, since it configures the shared singleton.
     * Images are cached on disk only, not in memory, and the disk cache is capped at 50 * 1024 *
     * 1024 = 52,428,800 bytes. The same not-available drawable is shown for empty URIs and for
     * failed loads.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.image_not_avaliable)
                .showImageOnFail(R.drawable.image_not_avaliable)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Contract for the marchas table: its authority, the plain, joined and joined-with-favourites
     * URIs, the column names, and a projection whose order fixes the *_INDEX values.
     */
    public static final class MarchaP implements BaseColumns {
        public static final String AUTHORITY = AUTHORITY_BASE + ".marcha";

        // URI and MIME type definitions
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/marchas");

        public static final Uri CONTENT_URI_JOIN = Uri.parse("content://" + AUTHORITY + "/marchas_join");

        public static final Uri CONTENT_URI_JOIN_FAVOURITES = Uri.parse("content://" + AUTHORITY + "/marchas_join_favourites");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" +AUTHORITY;
        /**
         * Appending 's' gives, for example, vnd.android.cursor.item/mr.MarchasBtt.marchas.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" +AUTHORITY+"s";


        //columns
        public static final String ID = "id";
        public static final String NOMBRE = "title";
        public static final String FECHA = "fecha";
        public static final String HORA = "hora";
        public static final String PRECIO = "precio";
        public static final String POBLACION = "poblacion";
        public static final String RECORRIDO = "recorrido";
        public static final String ZONA = "zona";
        public static final String IBP = "ibp";
        public static final String ORGANIZACION = "organizacion";
        public static final String OBSERVACIONES = "observaciones";
        public static final String LEVEL = "level";
        public static final String SALIDA = "salida";
        public static final String SEMANA = "semana";
        public static final String LONGITUD = "longitud";
        public static final String LATITUD = "latitud";
        public static final String INSERTDATE = "insertdate";
        public static final String IDZONA = "idzona";
        public static final String LINKCARTEL = "linkcartel";
        public static final String WEB = "web";
        public static final String TELEFONO = "telefono";
        public static final String TIPO = "tipo";


        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * Each index is the column's position in PROJECTION, where position 0 is _ID; adding or
         * moving a column means renumbering these.
         */
        public static final int ID_INDEX = 1;
        public static final int NOMBRE_INDEX =2;
        public static final int FECHA_INDEX =3;
        public static final int HORA_INDEX = 4;
        public static final int PRECIO_INDEX = 5;
        public static final int POBLACION_INDEX = 6;
        public static final int RECORRIDO_INDEX = 7;
        public static final int ZONA_INDEX = 8;
        public static final int IBP_INDEX = 9;
        public static final int ORGANIZACION_INDEX = 10;
        public static final int OBSERVACIONES_INDEX = 11;
        public static final int LEVEL_INDEX = 12;
        public static final int SALIDA_INDEX = 13;
        public static final int SEMANA_INDEX = 14;
        public static final int LONGITUD_INDEX = 15;
        public static final int LATITUD_INDEX = 16;
        public static final int INSERTDATE_INDEX = 17;
        public static final int IDZONA_INDEX = 18;
        public static final int LINKCARTEL_INDEX = 19;
        public static final int WEB_INDEX = 20;
        public static final int TELEFONO_INDEX = 21;
        public static final int TIPO_INDEX = 22;


        /**
         * Uses the same column order as DatabaseHelper's CREATE TABLE for marchas.
         */
        public static final String[] PROJECTION =new String[] { _ID, ID, NOMBRE, FECHA,
                    HORA, PRECIO,POBLACION,RECORRIDO,ZONA,IBP,ORGANIZACION,OBSERVACIONES,
                LEVEL,SALIDA,SEMANA,LONGITUD,LATITUD,INSERTDATE,IDZONA,LINKCARTEL,WEB,TELEFONO,
                TIPO
            };

        /**
         * The private constructor means the class is never instantiated; it only holds constants.
         */
        private MarchaP() {
        }
    }

    /**
     * Contract for the ZONAS table; DatabaseHelper makes the id column unique and defaults enabled
     * to '1'.
     */
    public static final class ZonaP implements BaseColumns {
        public static final String AUTHORITY = AUTHORITY_BASE + ".zona";

        // URI and MIME type definitions
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/zonas");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" +AUTHORITY;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" +AUTHORITY+"s";
        /**
         * Values for the status column; that column has TEXT affinity in DatabaseHelper, so SQLite
         * stores 1 or 0 as the text '1' or '0'.
         */
        public static final int STATUS_MODIFIED = 1;
        public static final int STATUS_NORMAL = 0;


        //columns
        public static final String ID = "id";
        public static final String DESCRIPCION = "descripcion";
        public static final String ENABLED = "enabled";
        public static final String STATUS = "status";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String[] PROJECTION =new String[] { _ID, ID, DESCRIPCION, ENABLED, STATUS
        };

        private ZonaP() {
        }
    }
    /**
     * Contract for favorites: each row links one marcha through idmarcha, which DatabaseHelper
     * makes unique.
     */
    public static final class FavoriteP implements BaseColumns {
        public static final String AUTHORITY = AUTHORITY_BASE + ".favorite";

        // URI and MIME type definitions
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
        public static final Uri CONTENT_URI_FAVOURITES_DELETE = Uri.parse("content://" + AUTHORITY + "/favorites_delete");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" +AUTHORITY;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" +AUTHORITY+"s";


        //columns
        public static final String ID_MARCHA = "idmarcha";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String[] PROJECTION =new String[] { _ID, ID_MARCHA };

        private FavoriteP() {
        }
    }
}
