/*
 * Turns each array element into one line of centred text, using toString, with an empty line for a
 * null element or a blank row. Text views handed back by the wheel are reused with their setup
 * kept, and observers are only held in a DataSetObservable.
 */
package com.eltetor.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as a centred line of text. A null array gives
 * no items.
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int TEXT_SIZE = 18;
    private static final int PADDING = 8;

    private final Context context;
    private final T[] items;
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index outside the array gives null, and WheelView puts an empty View in that row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = textView(cachedView);
        T item = items[index];
        view.setText(item == null ? "" : item.toString());
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = textView(cachedView);
        view.setText("");
        return view;
    }

    private TextView textView(View cachedView) {
        // Any other kind of cached view is dropped and a new TextView is built.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TEXT_SIZE);
        view.setMaxLines(1);
        // The padding is given in dp: at density 2 the 8 becomes 16 px above and below.
        int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
