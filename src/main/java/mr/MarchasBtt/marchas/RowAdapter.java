/*
 * Backs a dialog list of checkboxes labelled from a string-array resource, each row saving its
 * checked state to the default shared preferences. Positions 0 to 3 map to BTT_KEY, ROAD, DU_TRI
 * and CX, both when drawing a row and when it is clicked. Rows past position 3 get a label but
 * read and write no preference.
 */
package mr.MarchasBtt.marchas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.ArrayRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import mr.MarchasBtt.R;

class RowAdapter extends BaseAdapter {
    /**
     * Preference keys, shared with any code that reads these filters back.
     */
    public static final String BTT_KEY = "btt_key";
    public static final String ROAD ="road";
    public static final String DU_TRI="du_tri";
    public static final String CX="cx";

    private final CharSequence[] mItems;
    private final Context mContext;

    public RowAdapter(Context context, @ArrayRes int arrayResId) {
        // Resolves the array once; the labels stay fixed for the adapter's life.
        this(context, context.getResources().getTextArray(arrayResId));
    }

    private RowAdapter(Context context, CharSequence[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; it stays stable because the item array never changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; its checkbox is re-bound below, so no old state is carried
        // over.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dialog_customlistitem, null);
        }

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.control);
        checkBox.setText(mItems[position]);
        switch(position) {
            case 0:
                // An unset preference shows as unchecked.
                checkBox.setChecked(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(BTT_KEY, false));
                break;
            case 1:
                checkBox.setChecked(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(ROAD, false));
                break;
            case 2:
                checkBox.setChecked(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(DU_TRI, false));
                break;
            case 3:
                checkBox.setChecked(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(CX, false));
                break;
        }

        // The tag carries the row position, so the click handler knows which key to write even
        // after a view is recycled.
        checkBox.setTag(position);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the checkbox, so isChecked is its new state; apply
                // saves asynchronously.
                Integer index = (Integer) v.getTag();
                switch(index) {
                    case 0:PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(BTT_KEY, ((CheckBox)v).isChecked()).apply();
                        break;
                    case 1:PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(ROAD, ((CheckBox) v).isChecked()).apply();
                        break;
                    case 2:PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(DU_TRI, ((CheckBox) v).isChecked()).apply();
                        break;
                    case 3:PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(CX, ((CheckBox) v).isChecked()).apply();
                        break;
                }

            }
        });
        return convertView;
    }
}
