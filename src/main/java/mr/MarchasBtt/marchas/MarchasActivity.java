/*
 * Lists races from the marchas provider in a SimpleCursorAdapter and reloads them on every
 * onResume, after the favourites toggle and after the riding-type dialog. Two preferences drive
 * the query: FAVORITES_ACTIVE picks the inner-join URI; otherwise the left join is filtered by
 * enabled zones, the stored riding-type fragment and favourites. Accepting the dialog turns the
 * RowAdapter check boxes into that fragment under TYPE_RIDING_SELECTED_KEY before reloading.
 * Tapping a row opens MarchasDetailActivity on that race's item URI.
 */
package mr.MarchasBtt.marchas;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.R;
import mr.MarchasBtt.map.MapMarchasV2Activity;

/**
 * The upcoming races of the enabled zones plus the favourites, or the favourites only, soonest
 * first. The riding-type preference narrows the races of the zones, as on the map.
 */
public class MarchasActivity extends AppCompatActivity {

    public static final String FAVORITES_ACTIVE = "favorites_active";
    /**
     * Its value is pasted into the selection text, not bound, so it must be either empty or a
     * fragment in the form saveRidingTypes writes.
     */
    public static final String TYPE_RIDING_SELECTED_KEY = "type_riding_selected_key";

    /**
     * Turns the stored yyyy-MM-dd HH:mm:ss text into a Date; dateToString then shows it as dd MMM,
     * yyyy with the device locale's month names.
     */
    private SimpleDateFormat stringToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat dateToString = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    private SimpleCursorAdapter adapter;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marchas_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The cursor stays null until loadMarchas runs. CursorAdapter needs an _id column, which
        // PROJECTION provides and which the join takes from marchas. Flags 0 turns off automatic
        // requery.
        adapter = new SimpleCursorAdapter(this, R.layout.marchas_row, null,
                new String[]{MarchaP.NOMBRE, MarchaP.FECHA, MarchaP.POBLACION},
                new int[]{R.id.marchas_row_nombre, R.id.marchas_row_fecha, R.id.marchas_row_poblacion}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // columnIndex is a position in the cursor, so this check assumes PROJECTION's
                // order. Returning false lets the adapter bind name and town as plain text.
                if (columnIndex != MarchaP.FECHA_INDEX) {
                    return false;
                }
                // A date that does not parse is shown as its raw text instead of failing the row.
                try {
                    ((TextView) view).setText(dateToString.format(stringToDate.parse(cursor.getString(columnIndex))));
                } catch (ParseException e) {
                    ((TextView) view).setText(cursor.getString(columnIndex));
                }
                return true;
            }
        });

        ListView listView = (ListView) findViewById(R.id.marchas_list);
        // The empty view appears whenever the cursor has no rows, for example with favourites-only
        // on and none saved.
        listView.setEmptyView(findViewById(R.id.marchas_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarchasActivity.this, MarchasDetailActivity.class);
                // For a CursorAdapter the id is the row's _id, which is the marchas row id that
                // the item URI expects.
                intent.setData(ContentUris.withAppendedId(MarchaP.CONTENT_URI, id));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up any provider changes made while the activity was paused.
        loadMarchas();
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the previous cursor, so the last query's cursor is released here.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Same selection as MapMarchasV2Activity's full list, ordered soonest first.
     */
    private void loadMarchas() {
        Cursor cursor;
        // Favourites-only uses the inner join with just the date filter, so zones and riding types
        // are ignored.
        if (prefs.getBoolean(FAVORITES_ACTIVE, false)) {
            cursor = getContentResolver().query(MarchaP.CONTENT_URI_JOIN_FAVOURITES, MarchaP.PROJECTION,
                    "date(fecha) >= date('now')", null, "fecha asc");
        } else {
            // The riding fragment sits before "or idmarcha", and AND binds tighter than OR. With "
            // and tipo in ('1')" the test becomes (zone enabled AND tipo '1') OR favourited, so
            // favourites show whatever their zone or type. The ? is bound to "1", and date('now')
            // is evaluated in UTC.
            cursor = getContentResolver().query(MarchaP.CONTENT_URI_JOIN, MarchaP.PROJECTION,
                    "(idzona in (select id from ZONAS where enabled = ?)  " + prefs.getString(TYPE_RIDING_SELECTED_KEY, "")
                            + " or idmarcha IS NOT NULL ) and date(fecha) >= date('now') ", new String[]{"1"}, "fecha asc");
        }
        // Swapping cursors closes the old one, so repeated reloads do not leak cursors.
        adapter.changeCursor(cursor);
    }

    /**
     * Turns RowAdapter's four check boxes into the fragment that the list and the map append to
     * their selection: " and tipo in ('1','3')", or "" when none is checked, so that all show.
     */
    private void saveRidingTypes() {
        // The position plus one becomes the tipo value: BTT '1', ROAD '2', DU_TRI '3', CX '4'.
        String[] keys = {RowAdapter.BTT_KEY, RowAdapter.ROAD, RowAdapter.DU_TRI, RowAdapter.CX};
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (prefs.getBoolean(keys[i], false)) {
                // The first checked box opens with a bare quote and later ones with a comma. With
                // only ROAD checked, types is '2' and the stored fragment is " and tipo in ('2')".
                types.append(types.length() == 0 ? "'" : ",'").append(i + 1).append("'");
            }
        }
        prefs.edit().putString(TYPE_RIDING_SELECTED_KEY, types.length() == 0 ? "" : " and tipo in (" + types + ")").apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marchas, menu);
        // The checkmark is restored from the stored preference each time the menu is built.
        menu.findItem(R.id.menu_favorites).setChecked(prefs.getBoolean(FAVORITES_ACTIVE, false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map:
                Intent intent = new Intent(this, MapMarchasV2Activity.class);
                intent.setAction(MapMarchasV2Activity.TO_LIST_ACTION);
                startActivity(intent);
                return true;
            case R.id.menu_favorites:
                // Checkable menu items do not toggle themselves, so the state is flipped here and
                // stored before the reload reads it.
                item.setChecked(!item.isChecked());
                prefs.edit().putBoolean(FAVORITES_ACTIVE, item.isChecked()).apply();
                loadMarchas();
                return true;
            case R.id.menu_riding_types:
                new MaterialDialog.Builder(this)
                        .title(R.string.menu_riding_types)
                        .adapter(new RowAdapter(this, R.array.riding_types), new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // each check box stores itself through RowAdapter
                            }
                        })
                        .positiveText(R.string.accept)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // The fragment is saved first so that loadMarchas reads the new
                                // one.
                                saveRidingTypes();
                                loadMarchas();
                            }
                        })
                        .show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
