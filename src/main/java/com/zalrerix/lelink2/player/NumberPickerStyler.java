package com.zalrerix.lelink2.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** NumberPicker formatting helper class. */
public class NumberPickerStyler {
    /**
     * Reformats the NumberPickers found in the layout tree.
     * @param timePickerLayout Layout to search for NumberPickers.
     */
    public static void styleNumberPickers(FrameLayout timePickerLayout)
    {
        // A null layout yields an empty list, so nothing is styled.
        List<NumberPicker> listPickers = findNumberPickers(timePickerLayout);

        for(NumberPicker picker : listPickers)
            applyPickerLayout(picker);
    }

    /**
     * Finds NumberPickers inside of a given layout tree.
     * @param V View to start the search from.
     * @return List of NumberPickers that were found.
     */
    private static List<NumberPicker> findNumberPickers(ViewGroup V)
    {
        List<NumberPicker> result = new ArrayList<NumberPicker>();

        if ( null == V )
            return result;

        // Only LinearLayout children are searched. Pickers found in them are added to those
        // found at this level.
        for (int i = 0; i < V.getChildCount(); i++)
        {
            View child = V.getChildAt(i);
            if ( child instanceof NumberPicker )
            {
                result.add( (NumberPicker)child );
            }
            else if ( child instanceof LinearLayout )
            {
                List<NumberPicker> nested = findNumberPickers((ViewGroup)child);
                result.addAll(nested);
            }
        }
        return result;
    }

    private static void applyPickerLayout(NumberPicker picker)
    {
        // Fixed 120 px width with 10 px side margins, in raw pixels. This replaces the picker's
        // params, so its parent must accept LinearLayout params.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                120,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10,0,10,0);
        picker.setLayoutParams(param);
    }
}
