package com.zalrerix.lelink2.player;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses must implement getCount and isViewFromObject. They must also override instantiateItem
 * and destroyItem, whose defaults throw.
 */
public abstract class PagerAdapter2 {

    private DataSetObservable observable = new DataSetObservable();

    /**
     * Return the number of views available.
     */
    public abstract int getCount();

    /**
     * Called when a change in the shown pages is going to start being made.
     * @param container The container view which will be modified.
     */
    public void startUpdate(View container) {
    }

    /**
     * Create the view that will be shown at <code>position</code>. You can use
     * the <code>position</code> parameter to identify the view later.
     */
    public Object instantiateItem(View container, int position) {
        // Throws so a subclass without an override fails at the first page it creates.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    /**
     * Remove a page for the given position. The adapter is responsible
     * for removing the view from its container.
     */
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Called to inform the adapter of which item is currently considered to be
     * the "primary", that is the one show to the user as the current page.
     */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /**
     * Called when the a change in the shown pages has been completed.
     */
    public void finishUpdate(View container) {
    }

    /**
     * Return true if the value returned from {@link #instantiateItem(ViewGroup, int)}
     * is associated with the given view.
     * Returning false means the page is not displayed.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Returns any saved state.
     */
    public Parcelable saveState() {
        // Null means there is no state to save.
        return null;
    }

    /**
     * Restore from last stored state.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    /**
     * Always returns -1.
     */
    public int getItemPosition(Object object) {
        // The value equals PagerAdapter.POSITION_UNCHANGED.
        return -1;
    }

    /**
     * The ViewGroup overloads cast and forward to the View variants, so subclasses need to
     * override only the View versions.
     */
    public void startUpdate(ViewGroup container) {startUpdate((View) container);}
    public Object instantiateItem(ViewGroup container, int position) {return instantiateItem((View) container, position);}
    public void destroyItem(ViewGroup container, int position, Object object) {destroyItem((View) container, position, object);}
    public void setPrimaryItem(ViewGroup container, int position, Object object) {setPrimaryItem((View) container, position, object);}
    public void finishUpdate(ViewGroup container) {finishUpdate((View) container);}



    /**
     * Package-private, so only classes in this package can register observers.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
