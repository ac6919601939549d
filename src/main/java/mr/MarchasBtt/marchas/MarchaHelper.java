/*
 * Static helpers for a single race. getMarcha reads one row through the content resolver into a
 * Marcha. The two calendar methods put a race on the device calendar, either by opening the
 * calendar app's insert screen or by writing an event row straight to the calendar provider.
 */
package mr.MarchasBtt.marchas;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Date;
import java.util.TimeZone;

import mr.MarchasBtt.MarchasBttApplication.MarchaP;

public class MarchaHelper {

    /**
     * Reads the race at an item URI (content://mr.MarchasBtt.marcha/marchas/_id); null when there
     * is no such row.
     */
    public static Marcha getMarcha(Uri uri, Context context) {
        // An item URI reaches the provider's MARCHA_ID branch, which adds the _id filter, so at
        // most one row comes back.
        Cursor cursor = context.getContentResolver().query(uri, MarchaP.PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Marcha marcha = new Marcha();
            // Index 0 is read as the row id, so MarchaP.PROJECTION must start with _id; every
            // other index must follow PROJECTION's order.
            marcha.set_id(cursor.getLong(0));
            marcha.setId(cursor.getString(MarchaP.ID_INDEX));
            marcha.setNombre(cursor.getString(MarchaP.NOMBRE_INDEX));
            marcha.setFecha(cursor.getString(MarchaP.FECHA_INDEX));
            marcha.setHora(cursor.getString(MarchaP.HORA_INDEX));
            marcha.setPrecio(cursor.getString(MarchaP.PRECIO_INDEX));
            marcha.setPoblacion(cursor.getString(MarchaP.POBLACION_INDEX));
            marcha.setRecorrido(cursor.getString(MarchaP.RECORRIDO_INDEX));
            marcha.setZona(cursor.getString(MarchaP.ZONA_INDEX));
            marcha.setIbp(cursor.getString(MarchaP.IBP_INDEX));
            marcha.setOrganizacion(cursor.getString(MarchaP.ORGANIZACION_INDEX));
            marcha.setObservaciones(cursor.getString(MarchaP.OBSERVACIONES_INDEX));
            marcha.setLevel(cursor.getString(MarchaP.LEVEL_INDEX));
            marcha.setSalida(cursor.getString(MarchaP.SALIDA_INDEX));
            marcha.setSemana(cursor.getString(MarchaP.SEMANA_INDEX));
            marcha.setLongitud(cursor.getDouble(MarchaP.LONGITUD_INDEX));
            marcha.setLatitud(cursor.getDouble(MarchaP.LATITUD_INDEX));
            marcha.setInsertDate(cursor.getString(MarchaP.INSERTDATE_INDEX));
            marcha.setIdZona(cursor.getString(MarchaP.IDZONA_INDEX));
            marcha.setLinkCartel(cursor.getString(MarchaP.LINKCARTEL_INDEX));
            marcha.setWeb(cursor.getString(MarchaP.WEB_INDEX));
            marcha.setTelefono(cursor.getString(MarchaP.TELEFONO_INDEX));
            marcha.setTipo(cursor.getString(MarchaP.TIPO_INDEX));
            return marcha;
        } finally {
            // The finally block closes the cursor on both the early-null and the normal return.
            cursor.close();
        }
    }

    /**
     * Hands the race to the device's calendar app, which lets the user confirm the new event.
     */
    public static void addCalendarEvent(Context context, Marcha marcha, Date date, boolean allDay) {
        // The begin time is epoch milliseconds, and no end time is passed.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, marcha.getNombre())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, marcha.getPoblacion())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        // startActivity throws ActivityNotFoundException when no installed app handles
        // ACTION_INSERT on calendar events.
        context.startActivity(intent);
    }

    /**
     * Inserts a one-hour event into the first calendar of the device; false when there is no
     * calendar or no row was created.
     */
    public static boolean addToOldCalendar(Context context, String title, Date start) {
        // Reading Calendars needs READ_CALENDAR and the insert below needs WRITE_CALENDAR; without
        // them the resolver throws SecurityException.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            // With no sort order given, this is whichever calendar the provider returns first.
            values.put(CalendarContract.Events.CALENDAR_ID, cursor.getLong(0));
        } finally {
            cursor.close();
        }
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start.getTime());
        // 60 * 60 * 1000 = 3,600,000 ms, so an event starting at 09:00 ends at 10:00.
        values.put(CalendarContract.Events.DTEND, start.getTime() + 60 * 60 * 1000);
        // The calendar provider requires a time zone on inserted events; the device's default zone
        // is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null;
    }
}
