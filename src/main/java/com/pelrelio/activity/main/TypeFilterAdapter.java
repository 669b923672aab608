/*
 * Feeds a filter list whose position 0 is a fixed localized label and whose later positions map to
 * the type names one index back; each row is a padded TextView, reused when the recycled view is
 * already one.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.List;

/**
 * The rows of the alarm type filter: "All_Activities" first, then one row per type name.
 */
public class TypeFilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> types;

    public TypeFilterAdapter(Context context, List<String> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // The extra slot is the leading label, so an empty type list still gives one row.
        return types.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? context.getString(R.string.All_Activities) : types.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels: at density 3.0 the padding is 36 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText((String) getItem(position));
        return view;
    }
}
