/*
 * Builds the contents of a map marker's info window. getInfoWindow returns null, so the map draws
 * its own default frame, and getInfoContents supplies a text view holding the marker's title.
 */
package mr.MarchasBtt.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import mr.MarchasBtt.R;

/**
 * The map's default frame around contents that show the marker's title.
 */
public class InfoWindowAdapterMarker implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public InfoWindowAdapterMarker(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The layout's root must be a TextView or the cast fails; with no parent given, the map
        // sizes the view itself.
        TextView title = (TextView) inflater.inflate(R.layout.info_window_marker, null);
        title.setText(marker.getTitle());
        return title;
    }
}
