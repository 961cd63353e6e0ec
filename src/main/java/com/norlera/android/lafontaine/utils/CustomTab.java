package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlera.android.lafontaine.R;

/**
 * @brief This class is to add tab layout in the RootTab file. Gets the tab icon
 *        as an array.
 * 
 */
public class CustomTab extends LinearLayout {

    /**
     * This is a constructor which reads the resource file and assign the tab
     * layout to the root tab file.
     * 
     * @param context
     * @param postition - the tab position of the tab bar, used as the index
     *            into the icons array.
     */
    public CustomTab(Context context, int postition) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tab_widget, this);
        ImageView tabIcon = (ImageView) v.findViewById(R.id.tab_icon);
        // The icons array must have an entry at every tab position used, or getDrawable fails for
        // that index.
        TypedArray ta = getResources().obtainTypedArray(R.array.icons);
        Drawable d = ta.getDrawable(postition);
        // The TypedArray is never recycled after use.
        tabIcon.setBackgroundDrawable(d);

    }
}
