package com.quavozo.landlord.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.landlord.R;

/**
 * Builds the rows of the "my services" panel: service rows, group gaps and divider lines are
 * appended to the given LinearLayout in call order.
 */
public class ServiceViewUtil {

    /**
     * Appends a light gap that separates groups of rows.
     */
    public static void addHorizontalDivider(LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        // Inflated with attachToRoot false so that the gap layout's own params are kept. It is
        // then added at the end of the layout.
        layout.addView(inflater.inflate(R.layout.list_divider_height_large_light, layout, false));
    }

    /**
     * Appends a thin divider line.
     */
    public static void addHorizontalDividerLine(LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        layout.addView(inflater.inflate(R.layout.view_divider_line_layout, layout, false));
    }

    /**
     * Appends one service row with its icon, name and subtitle, and returns the row so the caller
     * can set its click listener.
     */
    public static View addServiceItem(LayoutInflater inflater, LinearLayout layout, int iconRes, String title, String subTitle) {
        // With attachToRoot false the inflater returns the row itself rather than the parent. The
        // lookups below and the returned view therefore refer to this row only. The row is added
        // after it is filled.
        View item = inflater.inflate(R.layout.service_activity_item, layout, false);
        ((ImageView) item.findViewById(R.id.serviceItemIcon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.serviceItemTitle)).setText(title);
        ((TextView) item.findViewById(R.id.serviceItemSubTitle)).setText(subTitle);
        layout.addView(item);
        return item;
    }
}
