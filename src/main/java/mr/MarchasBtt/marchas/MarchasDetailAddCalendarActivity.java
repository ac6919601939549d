/*
 * Lets the user add a marcha, loaded from the intent's data URI, to the device calendar. On API
 * levels above ICE_CREAM_SANDWICH it hands the event straight to MarchaHelper.addCalendarEvent and
 * finishes without showing a layout. On older levels it shows a form with date and time buttons
 * and a name field. The button texts are the shared state: setDate and setTime parse them back
 * into dateMarchaCal and the mYear..mMinute fields. Those fields seed the picker dialogs and
 * supply the start passed to MarchaHelper.addToOldCalendar when the add button is pressed.
 * Analytics start and stop follow the activity's visible lifetime.
 */
package mr.MarchasBtt.marchas;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import mr.MarchasBtt.MarchasBttApplication;
import mr.MarchasBtt.R;

public class MarchasDetailAddCalendarActivity extends AppCompatActivity {

    /**
     * Format of the marcha's fecha string and of the date button text; setDate parses the button
     * back with it, so both must keep this pattern.
     */
    private SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
    /**
     * 24-hour time shown on the time button and parsed back by setTime, e.g. 09:05.
     */
    private SimpleDateFormat tf =new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Event start being built up; it is only created on the form path, so the bindViews handlers
     * rely on manageCalendar having run first.
     */
    private Calendar dateMarchaCal;
    /**
     * Picker seeds; the month is zero-based as Calendar.MONTH returns it, which is what
     * DatePickerDialog expects.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data URI identifies the marcha, which MarchaHelper.getMarcha resolves.
        Uri uriMarcha= getIntent().getData();
        // Obtain the shared Tracker instance.
        MarchasBttApplication application = (MarchasBttApplication) getApplication();
        application.getTracker(MarchasBttApplication.TrackerName.APP_TRACKER);
        Marcha marcha = MarchaHelper.getMarcha(uriMarcha, this);
        manageCalendar(marcha);

    }


    private void manageCalendar(Marcha marcha) {

        // Strictly greater, so ICE_CREAM_SANDWICH itself takes the form path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            try {
                // If fecha cannot be parsed, nothing is added and the activity still closes, as it
                // has no layout.
                MarchaHelper.addCalendarEvent(this, marcha, df.parse(marcha.getFecha()), false);
                // finish is called in both outcomes, since this branch never sets a layout.
                finish();
            } catch (ParseException e) {
                e.printStackTrace();
                finish();
            }
        } else {
            setContentView(R.layout.calendar_event_activity);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Starts as the current moment and is overwritten only when fecha parses.
            dateMarchaCal = Calendar.getInstance();
            try {
                Date dateMarcha = df.parse(marcha.getFecha());
                dateMarchaCal.setTime(dateMarcha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The date fields come from the marcha, or from today when its date does not parse.
            // Hour and minute start from the current time, matching the time button's initial text.
            mYear = dateMarchaCal.get(Calendar.YEAR);
            mMonth = dateMarchaCal.get(Calendar.MONTH);
            mDay = dateMarchaCal.get(Calendar.DAY_OF_MONTH);
            mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mMinute = Calendar.getInstance().get(Calendar.MINUTE);

            ((Button)findViewById(R.id.calendar_event_start_date)).setText(marcha.getFecha());
            ((Button)findViewById(R.id.calendar_event_start_time)).setText(tf.format(new Date()));
            ((EditText)findViewById(R.id.calendar_event_name)).setText(marcha.getNombre());
            // Listeners are attached after the texts are set, because every handler reads those
            // texts back.
            bindViews();
        }
    }

    private void bindViews() {

        findViewById(R.id.calendar_event_start_date).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            // Reparse the button first so the picker opens on the date currently shown rather than
            // the initial one.
            setDate();

                DatePickerDialog picker = new DatePickerDialog(MarchasDetailAddCalendarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        ((Button)v).setText(df.format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));

                    }
                }, mYear, mMonth, mDay);
                picker.show();
            }
        });

        findViewById(R.id.calendar_event_start_time).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Reparse the time button so the picker opens on the time currently shown.
                setTime();
                TimePickerDialog picker = new TimePickerDialog(MarchasDetailAddCalendarActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Today's date with the picked hour and minute; only those two reach the
                        // button through tf.
                        Calendar ca = GregorianCalendar.getInstance();
                        ca.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        ca.set(Calendar.MINUTE, minute);
                        ((Button)v).setText(tf.format(ca.getTime()));
                    }
                }, mHour, mMinute, true);
                picker.show();
            }
        });

        findViewById(R.id.calendar_event_add_event).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // setDate replaces the whole time of dateMarchaCal, so setTime must run after it
                // for the button's hour and minute to take effect.
                setDate();
                setTime();
                String title = ((EditText)findViewById(R.id.calendar_event_name)).getText().toString();
                // The toast appears only when addToOldCalendar returns true; on false nothing is
                // shown.
                if (MarchaHelper.addToOldCalendar(MarchasDetailAddCalendarActivity.this, title, dateMarchaCal.getTime())) {
                    Toast.makeText(MarchasDetailAddCalendarActivity.this, "Evento creado", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * When the button text does not parse, dateMarchaCal keeps its previous value and the date
     * fields are refreshed from it.
     */
    private void setDate() {
        Date date = null;
        try {
            date = df.parse(((Button) findViewById(R.id.calendar_event_start_date)).getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            dateMarchaCal.setTime(date);
        }
        mYear = dateMarchaCal.get(Calendar.YEAR);
        mMonth = dateMarchaCal.get(Calendar.MONTH);
        mDay = dateMarchaCal.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Copies only hour and minute of the time button onto dateMarchaCal, keeping its date; "18:30"
     * sets hour 18 and minute 30.
     */
    private void setTime(){
        Date date = null;
        try {
            date = tf.parse(((Button) findViewById(R.id.calendar_event_start_time)).getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar temp = GregorianCalendar.getInstance();
        temp.setTime(date);
        dateMarchaCal.set(Calendar.HOUR_OF_DAY,temp.get(Calendar.HOUR_OF_DAY));
        dateMarchaCal.set(Calendar.MINUTE,temp.get(Calendar.MINUTE));
        mHour = dateMarchaCal.get(Calendar.HOUR_OF_DAY);
        mMinute = dateMarchaCal.get(Calendar.MINUTE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_marchas_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch( item.getItemId() ){
            case android.R.id.home:
                // Returns to MarchasActivity, clearing the activities above it when it is already
                // in the back stack.
                Intent intent = new Intent(this, MarchasActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected( item );
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
