package com.zalrerix.lelink2.widget.wheelview;

/**
 * getItem may return null for an index outside 0 to getItemsCount minus one.
 */
public interface WheelAdapter {
    /**
     * Returns item index
     *
     * @param index the item index
     * @return the item or null
     */
    String getItem(int index);

    /**
     * Returns items count
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * Returns maximum length of the item for probing
     *
     * @return the maximum length of the item
     */
    int getMaximumLength();
}
