package com.zalrerix.lelink2.widget.wheelview;

/**
 * Maps index i to minValue + i, with both ends inclusive. minValue must not exceed maxValue.
 */
public class NumericAdapter implements WheelAdapter {
    // Values
    private int minValue;
    private int maxValue;

    private String format;

    /**
     * Default constructor
     */
    public NumericAdapter() {
        this(0, 9);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format    the format string
     */
    public NumericAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // An index out of range returns null instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(this.format, value) : Integer
                    .toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Digit count of the widest bound, plus one for a minus sign. The range -5 to 12 gives 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
