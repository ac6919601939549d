/*
 * Shows one record, loaded by MarchaHelper from the launching intent's data URI, as a detail
 * screen with a poster image, a static map preview, a title icon chosen from two codes, and
 * optional rows that are hidden when their field is empty. The options menu toggles the record in
 * a favorites content provider, builds a text message for ShareDialogActivity, and opens a
 * calendar screen once WRITE_CALENDAR is granted. Tapping the map preview opens a map screen once
 * ACCESS_COARSE_LOCATION is granted. Both permission paths either act at once or wait for
 * onRequestPermissionsResult, which dispatches on the request codes declared below. The marcha and
 * uriMarcha fields are set in onCreate and reloaded in onResume if still null, and the menu and
 * click handlers read them. Ads load unless a stored preference flag is set, and the AdView and
 * analytics follow the activity lifecycle.
 */
package mr.MarchasBtt.marchas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.R;
import mr.MarchasBtt.map.MapMarchasV2Activity;
import mr.MarchasBtt.utils.Utils;

public class MarchasDetailActivity extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores mIsPremium.
     */
    private static final String IS_PREMIUM = "is_premium";

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult switches on them to
     * resume the calendar action or the map action once the user answers.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 101;
    private static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 103;

    /**
     * When true, the ad container is hidden and the AdView destroyed. In onCreate it is read from
     * the default shared preferences under the R.string.mum key, and it is false when that key is
     * absent.
     */
    private boolean mIsPremium;

    private Uri uriMarcha = null;
    private ImageView imageViewPoster = null;

    /**
     * Parses the stored date text. The hh field is the 12-hour hour, and both formats use the
     * device's default locale.
     */
    private SimpleDateFormat stringToDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
    /**
     * Output format with day, abbreviated month name in the default locale, and year, used on
     * screen and in shared messages.
     */
    private SimpleDateFormat dateToString = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    /**
     * Record being shown. It is null until onCreate or onResume loads it, and the menu, click and
     * map code all read it.
     */
    private Marcha marcha;

    private AdView adView;
    private ImageView imageViewMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marchadetailactivity);

        if (savedInstanceState != null && savedInstanceState.containsKey(IS_PREMIUM)) {
            mIsPremium = savedInstanceState.getBoolean(IS_PREMIUM);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

        // The toolbar's back arrow finishes the activity directly instead of going through the
        // options menu.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MarchasBttApplication application = (MarchasBttApplication) getApplication();
        application.getTracker(MarchasBttApplication.TrackerName.APP_TRACKER);

        uriMarcha = getIntent().getData();

        adView = (AdView) findViewById(R.id.adView);
        // The stored preference, false when missing, decides whether ads are loaded or the AdView
        // is destroyed.
        mIsPremium = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.mum), false);

        if (!mIsPremium) {
            enableAdmob();
        } else {
            disableAdmob();
        }

        imageViewPoster = (ImageView) findViewById(R.id.marchadetail_logo);
        imageViewMap = (ImageView) findViewById(R.id.minimap_ref);

        try {
            // A null record finishes the activity and returns early, so no view code runs against
            // a missing record.
            marcha = MarchaHelper.getMarcha(uriMarcha, this);

            if (marcha == null) {
                finish();
                return;
            }

            ((TextView) findViewById(R.id.marchadetail_titol)).setText(marcha.getNombre());

            // The stored date is parsed with stringToDate and re-rendered with dateToString. A
            // ParseException falls through to the catch below, which finishes the screen. An empty
            // date hides its whole wrapper row.
            if (!TextUtils.isEmpty(marcha.getFecha())) {
                Date date = stringToDate.parse(marcha.getFecha());
                String timeToString = dateToString.format(date);
                ((TextView) findViewById(R.id.marchadetail_fecha_val)).setText(timeToString);
            } else {
                findViewById(R.id.wrap_fecha).setVisibility(View.GONE);
            }

            // Each optional field follows the same rule. Non-empty text fills the value view, and
            // empty or null text (TextUtils.isEmpty treats both alike) hides the field's wrap
            // container, so no bare label is left.
            if (!TextUtils.isEmpty(marcha.getHora()))
                ((TextView) findViewById(R.id.marchadetail_hora_val)).setText(marcha.getHora());
            else
                findViewById(R.id.wrap_hora).setVisibility(View.GONE);

            // Price and organizer are rendered through Html.fromHtml, so markup in those fields
            // shows as formatting. The other fields are set as plain text.
            if (!TextUtils.isEmpty(marcha.getPrecio()))
                ((TextView) findViewById(R.id.marchadetail_precio_val)).setText(Html.fromHtml(marcha.getPrecio()));
            else
                findViewById(R.id.wrap_precio).setVisibility(View.GONE);

            if (!TextUtils.isEmpty(marcha.getPoblacion()))
                ((TextView) findViewById(R.id.marchadetail_lugar_val)).setText(marcha.getPoblacion());
            else {
                // The place field has no wrap container, so its label and value views are hidden
                // one by one.
                findViewById(R.id.marchadetail_lugar).setVisibility(View.GONE);
                findViewById(R.id.marchadetail_lugar_val).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(marcha.getRecorrido())) {
                ((TextView) findViewById(R.id.marchadetail_distancia_val)).setText(marcha.getRecorrido());
            } else {
                findViewById(R.id.wrap_distancia).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(marcha.getOrganizacion()))
                ((TextView) findViewById(R.id.marchadetail_organiza_val)).setText(Html.fromHtml(marcha.getOrganizacion()));
            else
                findViewById(R.id.wrap_orga).setVisibility(View.GONE);

            if (!TextUtils.isEmpty(marcha.getTelefono()))
                ((TextView) findViewById(R.id.marchasdetail_phone_val)).setText(marcha.getTelefono());
            else
                findViewById(R.id.wrap_phone).setVisibility(View.GONE);

            if (!TextUtils.isEmpty(marcha.getWeb()))
                ((TextView) findViewById(R.id.marchasdetail_web_val)).setText(marcha.getWeb());
            else
                findViewById(R.id.wrap_web).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.marchadetail_address)).setText(marcha.getZona() + " - " + marcha.getPoblacion());
        } catch (Exception e) {
            // Any exception while filling the views finishes the activity. finish() only schedules
            // the close, so the poster request and bindViews below still run afterwards.
            finish();
        }

        // Requests the poster for this record's id at width 180. The logo click handler asks the
        // same server for width 450.
        ImageLoader.getInstance().displayImage("http://img.bikeevents.example/index6.php?img=1&idImg=" + marcha.getId() + "&width=180", imageViewPoster);

        // bindViews must come after marcha is loaded, because it reads the record's type and
        // colour codes.
        bindViews();

    }

    /**
     * Makes the ad container visible and loads a fresh AdRequest. Exceptions are printed and
     * swallowed, so an ad failure does not stop the screen from building.
     */
    private void enableAdmob() {
        try {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad container and destroys the AdView. onDestroy calls destroy on it again later.
     */
    private void disableAdmob() {
        findViewById(R.id.adView).setVisibility(View.GONE);

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Maps a type code and a colour code, both strings, to a title drawable. result starts as
     * btt_green and is returned for an unknown type, and also for an unknown colour within a known
     * type, because the inner switches leave it unchanged. For example, ("2","3") gives road_red,
     * while ("3","7") gives btt_green. A null argument throws NullPointerException, as any switch
     * on a null String does.
     */
    private int getTyperoad(String roadType, String colorType) {
        int result = R.drawable.btt_green;

        switch (roadType) {
            case "1":
//				btt
                switch (colorType) {
                    case "0":
                        result = R.drawable.btt_green;
                        break;
                    case "1":
                        result = R.drawable.btt_blue;
                        break;
                    case "2":
                        result = R.drawable.btt_purple;
                        break;
                    case "3":
                        result = R.drawable.btt_red;
                        break;
                }

                break;
            case "2":
//				carretera
                switch (colorType) {
                    case "0":
                        result = R.drawable.road_green;
                        break;
                    case "1":
                        result = R.drawable.road_blue;
                        break;
                    case "2":
                        result = R.drawable.road_purple;
                        break;
                    case "3":
                        result = R.drawable.road_red;
                        break;
                }

                break;
            case "3":
//				dutri
                switch (colorType) {
                    case "0":
                        result = R.drawable.dutri_green;
                        break;
                    case "1":
                        result = R.drawable.dutri_blue;
                        break;
                    case "2":
                        result = R.drawable.dutri_purple;
                        break;
                    case "3":
                        result = R.drawable.dutri_red;
                        break;
                }

                break;
            // Type "4" picks the cx drawables in the same colour order as the other types: 0
            // green, 1 blue, 2 purple, 3 red.
            case "4":
                switch (colorType) {
                    case "0":
                        result = R.drawable.cx_green;
                        break;
                    case "1":
                        result = R.drawable.cx_blue;
                        break;
                    case "2":
                        result = R.drawable.cx_purple;
                        break;
                    case "3":
                        result = R.drawable.cx_red;
                        break;
                }

                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Attaches the poster and mini-map click listeners and places the getTyperoad icon, chosen
     * from getTipo and getSemana, at the left of the title text.
     */
    private void bindViews() {
        findViewById(R.id.marchadetail_logo).setOnClickListener(new OnClickMarchaDetailLogo());
        findViewById(R.id.minimap_ref).setOnClickListener(new OnClickMiniMap());

        ((TextView) findViewById(R.id.marchadetail_titol)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getTyperoad(marcha.getTipo(), marcha.getSemana())),
                null, null, null);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The calendar item is hidden on API 14 and below.
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menu.findItem(R.id.menu_share_calendar_event).setVisible(false);
        }

        // Looks up favorite rows whose idmarcha equals this record's id. Any match switches the
        // star icon on.
        Cursor cursor = getContentResolver().query(
                MarchasBttApplication.FavoriteP.CONTENT_URI,
                MarchasBttApplication.FavoriteP.PROJECTION, "idmarcha = ?", new String[]{marcha.getId()}, null);

        // The icon is never switched off here. supportInvalidateOptionsMenu makes the activity
        // inflate the menu again, which restores the resource's default icon before this check
        // runs.
        if (cursor != null && cursor.getCount() > 0) {
            menu.findItem(R.id.menu_favorite).setIcon(R.drawable.ic_btn_star_on);
        }

        // The cursor is closed whether or not a row matched.
        if (cursor != null) {
            cursor.close();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marchas_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item goes through onBackPressed rather than finish().
                onBackPressed();
                break;
            case R.id.menu_share_event:
                MarchasBttApplication application = (MarchasBttApplication) getApplication();
                Tracker mTracker = application.getTracker(MarchasBttApplication.TrackerName.APP_TRACKER);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("menu_share_event")
                        .build());

                // Only with a web address, a date and a data connection is the date reformatted
                // for sharing. If parsing fails, the exception is caught and no share dialog opens.
                if (!TextUtils.isEmpty(marcha.getWeb()) && !TextUtils.isEmpty(marcha.getFecha()) && Utils.isDataConnection(this)) {
                    try {
                        // Message layout: the name on one line, then the formatted date, optional
                        // time and place on the next, then the web address.
                        String sendMessage = marcha.getNombre() + " \n"
                                + dateToString.format(stringToDate.parse(marcha.getFecha()));

                        if (!TextUtils.isEmpty(marcha.getHora())) {
                            sendMessage += (" " + marcha.getHora());
                        }

                        sendMessage += (" " + marcha.getPoblacion() + " \n");
                        sendMessage += (marcha.getWeb() + " \n");

                        Intent i = new Intent(MarchasDetailActivity.this,
                                ShareDialogActivity.class);
                        i.putExtra(ShareDialogActivity.SHARE_DIALOG_MESSAGE,
                                sendMessage);

                        // Uses request code 100, the same code the photo viewer launch uses.
                        startActivityForResult(i, 100);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a web address, a date or a connection, the raw stored date string is
                    // shared unformatted.
                    String shareMessage = marcha.getNombre() + " \n" + marcha.getFecha()
                            + "  " + marcha.getPoblacion() + " \n";

                    // The web line is appended only when the web address is non-empty.
                    shareMessage += (TextUtils.isEmpty(marcha.getWeb()) ? "" : marcha.getWeb() + " \n");
                    Intent i = new Intent(MarchasDetailActivity.this,
                            ShareDialogActivity.class);

                    i.putExtra(ShareDialogActivity.SHARE_DIALOG_MESSAGE,
                            shareMessage);

                    startActivityForResult(i, 100);
                }
                break;
            case R.id.menu_share_calendar_event:
                application = (MarchasBttApplication) getApplication();
                mTracker = application.getTracker(MarchasBttApplication.TrackerName.APP_TRACKER);
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("menu_share_calendar_event")
                        .build());

                // If the permission is already granted, the calendar screen opens at once with the
                // same record URI. Otherwise a request is made, and the grant branch in
                // onRequestPermissionsResult starts the identical intent.
                int permissionCheck = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR);

                String[] permissions = new String[]{
                        Manifest.permission.WRITE_CALENDAR};

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions,
                            MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                } else {
                    Intent myintent = new Intent(MarchasDetailActivity.this,
                            MarchasDetailAddCalendarActivity.class);
                    myintent.setData(uriMarcha);

                    MarchasDetailActivity.this.startActivity(myintent);
                }
                break;
            case R.id.menu_favorite:
                // Toggles the record in the favorites provider, using the current match count to
                // decide the direction.
                Cursor cursor = getContentResolver().query(
                        MarchasBttApplication.FavoriteP.CONTENT_URI,
                        MarchasBttApplication.FavoriteP.PROJECTION, "idmarcha = ?", new String[]{marcha.getId()}, null);

                // With zero matches, one row holding this id is inserted. Otherwise every row with
                // this id is deleted, so duplicates are removed together. A null cursor also takes
                // the delete branch.
                if (cursor != null && cursor.getCount() < 1) {
                    ContentValues values = new ContentValues();
                    values.put(
                            "idmarcha", marcha.getId());

                    getContentResolver().insert(
                            MarchasBttApplication.FavoriteP.CONTENT_URI, values);
                } else {
                    getContentResolver().delete(MarchasBttApplication.FavoriteP.CONTENT_URI, "idmarcha = ?", new String[]{marcha.getId()});
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Invalidating the menu re-runs onPrepareOptionsMenu, which refreshes the star for
                // the new state.
                supportInvalidateOptionsMenu();

                break;
            default:
                // Unhandled items go to the superclass, the only branch that returns its result.
                // Handled items return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                // Each request asks for a single permission, so only the first result is checked.
                // A denial, or a cancelled request with no results, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent myintent = new Intent(MarchasDetailActivity.this,
                            MarchasDetailAddCalendarActivity.class);
                    myintent.setData(uriMarcha);

                    MarchasDetailActivity.this.startActivity(myintent);
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // A grant calls openMapWithLocation, which still refuses records without
                // coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMapWithLocation();
                }
            }
            break;
            default: {
                // Unknown request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the AdView destroyed before super.onDestroy.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // reportActivityStart here pairs with reportActivityStop in onStop, so analytics sees this
        // screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            // Ad activity is paused while the screen is in the background, and onResume resumes
            // it.
            adView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // A missing URI or record is loaded again here, and a record that still cannot be loaded
        // finishes the screen.
        if (uriMarcha == null) {
            uriMarcha = getIntent().getData();
        }

        if (marcha == null) {
            marcha = MarchaHelper.getMarcha(uriMarcha, this);
            if (marcha == null) {
                finish();
                return;
            }
        }

        // A zero in either coordinate counts as no location. The preview shows the placeholder and
        // no map is requested. openMapWithLocation applies the same rule.
        if (marcha.getLongitud() == 0 || marcha.getLatitud() == 0) {
            imageViewMap.setImageResource(R.drawable.google_maps);
            return;
        }

        // The view's size is unknown until layout, so the map URL is built in a global layout
        // listener.
        ViewTreeObserver vto = imageViewMap.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The tag is null until a map has been requested and is set to true at the end.
                // Later layout passes, and listeners added by later onResume calls, therefore skip
                // the request.
                if (imageViewMap.getTag() == null) {
                    // A zero height makes the ratio infinite or NaN, and the later int cast turns
                    // those into Integer.MAX_VALUE or 0.
                    double height = imageViewMap.getHeight();
                    double width = imageViewMap.getWidth();
                    double ratio = width / height;

                    // The listener is removed before loading so the request happens once. The
                    // older method works at every API level, and on API 16 and above the newer one
                    // is also called.
                    imageViewMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageViewMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Map images are cached on disk only. The same placeholder shows while
                    // loading, on failure, for an empty URL, and in the no-coordinates case.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(true)
                            .cacheInMemory(false)
                            .showImageOnLoading(R.drawable.google_maps)
                            .showImageOnFail(R.drawable.google_maps)
                            .showImageForEmptyUri(R.drawable.google_maps)
                            .build();

                    // The requested map is always 200 pixels high, and its width keeps the view's
                    // aspect ratio. A ratio of 2.0 asks for 400x200. The int cast truncates a
                    // fractional width, so 1.5 * 200.3 style results lose their decimals.
                    double newWidth = 200 * ratio;
                    // The static map URL puts one marker at latitude,longitude, uses zoom 10, and
                    // asks for a PNG of the computed size.
                    String imageUrl = "http://maps.google.com/maps/api/staticmap?markers=" + marcha.getLatitud() + "," + marcha.getLongitud() + "&zoom=10&size=" + String.valueOf((int) newWidth) + "x" + String.valueOf(200) + "&sensor=false&format=png&visual_refresh=true";
                    ImageLoader.getInstance().displayImage(imageUrl, imageViewMap, options);

                    imageViewMap.setTag(true);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the premium flag across recreation under IS_PREMIUM.
        outState.putBoolean(IS_PREMIUM, mIsPremium);
    }

    /**
     * Shows a short toast when either coordinate is zero. Otherwise it starts the map activity
     * with TO_DETAIL_ACTION and this record's URI.
     */
    private void openMapWithLocation() {
        if (marcha.getLongitud() == 0 || marcha.getLatitud() == 0) {
            Toast.makeText(MarchasDetailActivity.this, "Marcha sin coordenadas", Toast.LENGTH_SHORT).show();
        } else {
            Intent intentMap = new Intent(this, MapMarchasV2Activity.class);
            intentMap.setAction(MapMarchasV2Activity.TO_DETAIL_ACTION);
            intentMap.setData(uriMarcha);
            startActivity(intentMap);
        }
    }

    /**
     * Opens the photo viewer on a larger version of the poster, width 450 instead of the 180 shown
     * on screen.
     */
    private final class OnClickMarchaDetailLogo implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intentView = new Intent(MarchasDetailActivity.this, ViewPhotoActivity.class);
            intentView.putExtra(ViewPhotoActivity.VIEW_PHOTO_PATH, "http://img.bikeevents.example/index6.php?img=1&idImg=" + marcha.getId() + "&width=450");
            startActivityForResult(intentView, 100);
        }
    }

    /**
     * Opens the map when coarse location is already granted. Otherwise it requests the permission,
     * and the matching branch of onRequestPermissionsResult opens the map after a grant.
     */
    private final class OnClickMiniMap implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int permissionCheck = ActivityCompat.checkSelfPermission(
                    MarchasDetailActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION};

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MarchasDetailActivity.this,
                        permissions, MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
            } else {
                openMapWithLocation();
            }
        }
    }
}
