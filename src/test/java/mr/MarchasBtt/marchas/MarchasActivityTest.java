/*
 * Tests the race list: which stored races it shows and in what order, the riding type dialog that
 * narrows both the list and the map, the favourites switch, row taps, the map menu item and the
 * share screen. The before step stores five races across an enabled zone 1 and a disabled zone 2,
 * marks one as favourite and opens the list, so every test starts from the same rows.
 */
package mr.MarchasBtt.marchas;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mr.MarchasBtt.AppTestBase;
import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.R;
import mr.MarchasBtt.map.MapMarchasV2Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MarchasActivityTest extends AppTestBase {

    private MarchasActivity list;

    @Before
    public void storeRaces() {
        zone("1", true);
        zone("2", false);
        insert(race("btt", 2, "1", "1"));
        insert(race("road", 9, "1", "2"));
        insert(race("past", -3, "1", "1"));
        // This race is in disabled zone 2 and stays hidden. "favourite" is also in zone 2 but is
        // shown because it is marked.
        insert(race("otherZone", 4, "2", "1"));
        insert(race("favourite", 6, "2", "4"));
        favourite("favourite");
        list = open(MarchasActivity.class, new Intent());
    }

    private List<String> shown() {
        return names((ListView) list.findViewById(R.id.marchas_list));
    }

    @Test
    public void listsUpcomingRacesOfEnabledZonesAndFavouritesSoonestFirst() {
        // btt (2), favourite (6) and road (9) come in rising order of race()'s second argument;
        // past and otherZone are left out.
        assertEquals(Arrays.asList("Marcha btt", "Marcha favourite", "Marcha road"), shown());
    }

    @Test
    public void ridingTypeDialogNarrowsTheListAndTheMapToTheCheckedTypes() {
        clickMenu(list, R.id.menu_riding_types);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView types = dialog.getListView();
        ((CheckBox) types.getAdapter().getView(1, null, types)).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The choice is stored under TYPE_RIDING_SELECTED_KEY as a SQL fragment, not as a list of
        // ids.
        assertEquals(" and tipo in ('2')", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(MarchasActivity.TYPE_RIDING_SELECTED_KEY, null));
        // favourite, of type 4, still shows beside road, of type 2.
        assertEquals(Arrays.asList("Marcha favourite", "Marcha road"), shown());
        MapMarchasV2Activity map = open(MapMarchasV2Activity.class, new Intent(MapMarchasV2Activity.TO_LIST_ACTION));
        List<String> titles = new ArrayList<String>();
        for (Marker marker : ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapviewv2)).getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        // The map lists road (9) before favourite (6), the reverse of the list order.
        assertEquals("latest first, as the map orders", Arrays.asList("Marcha road", "Marcha favourite"), titles);
    }

    @Test
    public void favouritesSwitchShowsFavouritesOnlyAndBack() {
        // The first click shows favourites only; the second restores all three rows.
        clickMenu(list, R.id.menu_favorites);
        assertEquals(Arrays.asList("Marcha favourite"), shown());

        clickMenu(list, R.id.menu_favorites);
        assertEquals(3, shown().size());
    }

    @Test
    public void tappingARowOpensItsDetail() {
        ListView rows = list.findViewById(R.id.marchas_list);
        // Position 2 is road in the btt, favourite, road order.
        rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MarchasDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Marcha road", MarchaHelper.getMarcha(detail.getData(), app).getNombre());
        // Removing the trailing "/digits" must leave CONTENT_URI, so the detail Uri is the race's
        // row Uri.
        assertEquals(MarchaP.CONTENT_URI.toString(), detail.getData().toString().replaceFirst("/\\d+$", ""));
    }

    @Test
    public void mapItemOpensTheMapFromTheList() {
        clickMenu(list, R.id.menu_map);

        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapMarchasV2Activity.class.getName(), map.getComponent().getClassName());
        assertEquals(MapMarchasV2Activity.TO_LIST_ACTION, map.getAction());
    }

    @Test
    public void shareScreenOffersTheMessageToTheSystemChooser() {
        ShareDialogActivity share = open(ShareDialogActivity.class,
                new Intent().putExtra(ShareDialogActivity.SHARE_DIALOG_MESSAGE, "Marcha btt \n"));

        // The share screen wraps an ACTION_SEND carrying the message in a system chooser and
        // finishes right after starting it.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Marcha btt \n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(true, share.isFinishing());
    }
}
