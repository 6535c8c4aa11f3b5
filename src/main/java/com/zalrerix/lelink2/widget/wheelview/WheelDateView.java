/*
 * Shows a year, month, day, hour and minute picker built from five WheelViews that all read from
 * and write to one shared Calendar. Each constructor inflates the layout, creates the calendar
 * from the current time and then calls init, which looks up the wheels and calls updateView.
 * updateView gives each wheel a NumericAdapter, selects the calendar's values and attaches
 * changeListener. As the user scrolls, the listener writes each new index back into the calendar
 * and, on a year or month change, rebuilds the day wheel with that month's length. The getters
 * read from the calendar.
 */
package com.zalrerix.lelink2.widget.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrerix.lelink2.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日时分联动控件。
 */
@SuppressLint("NewApi")
public class WheelDateView extends LinearLayout {

    /**
     * 最小年份
     */
    private static int minYear = 1970;

    /**
     * 最大年份
     */
    private static int maxYear = 2100;

    /**
     * shadow颜色样式
     */
    private static final int[] shadowColors = {0x55ffffff, 0x00ffffff,
            0x00ffffff};

    /**
     * 控件显示内容的模式。
     */
    public enum ShowContent {
        /**
         * 显示全部：年、月、日、时、分
         */
        ALL,
        /**
         * 仅显示年、月、日
         */
        DATE_ONLY,
        /**
         * 仅显示时、分
         */
        TIME_ONLY;
    }

    /**
     * Gradient bands drawn over the top and bottom rows in onDraw; each is created once in init.
     */
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /**
     * The wheel views come from the inflated layout and are looked up by id in init.
     */
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Container of the unit views; showUnit switches it between VISIBLE and GONE.
     */
    private View wheelUnit;
    private View yearUnit;
    private View monthUnit;
    private View dayUnit;
    private View hourUnit;
    private View minuteUnit;

    /**
     * Read by updateView only, so a change made after construction shows at the next updateView.
     */
    private ShowContent showContent = ShowContent.ALL;
    private boolean showUnit = true;


    /**
     * Month numbers as 1-based strings, so a lookup must pass String.valueOf(monthIndex + 1). Any
     * month in neither list is February, which gets 28 or 29 days.
     */
    String[] longMonths = {"1", "3", "5", "7", "8", "10", "12"};
    String[] shortMonths = {"4", "6", "9", "11"};
    List<String> longMonthList = Arrays.asList(longMonths);
    List<String> shortMonthList = Arrays.asList(shortMonths);

    // Cyclic
    private boolean cyclic = true;
    /**
     * Holds the selected date and time. It is set in each constructor before init, because
     * updateView reads it.
     */
    Calendar calendar = null;
    /**
     * 当前控件能显示的项数
     */
    private int visibleItems = 3;

    /**
     * Changing listener
     */
    OnChangedListener changeListener = new OnChangedListener() {
        // Maps a wheel index to a calendar field. Year index 0 is minYear, month index 0 is
        // January, day index 0 is day 1, and hour and minute indexes are used as they are.
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == yearWheel) {
                int year = minYear + newValue;
                calendar.set(Calendar.YEAR, year);
                // The day count comes from the month wheel's current item, and leap years are
                // tested for February: 2000 gives 29 (divisible by 400), 1900 gives 28 (divisible
                // by 100 but not 400), 2024 gives 29.
                if (longMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericAdapter(1, 31, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else if (shortMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericAdapter(1, 30, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setAdapter(new NumericAdapter(1, 29, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else {
                    dayWheel.setAdapter(new NumericAdapter(1, 28, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                }
            } else if (wheel == monthWheel) {
                // The day is saved before the month changes so it can be restored and clamped
                // afterwards.
                int day = calendar.get(Calendar.DATE);
                // Setting DATE to 1 first stops the calendar from carrying an overflow into the
                // next month. Without it, Jan 31 set to February would roll over into March.
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.MONTH, newValue);
                // Clamps the saved day to the new month's length. For example, day 31 moving to
                // April (index 3) gives min(31, 30) = 30.
                day = Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.DATE, day);
                int month = newValue + 1;
                int year = yearWheel.getCurrentItem() + minYear;
                if (longMonthList.contains(String.valueOf(month))) {
                    dayWheel.setAdapter(new NumericAdapter(1, 31, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else if (shortMonthList.contains(String.valueOf(month))) {
                    dayWheel.setAdapter(new NumericAdapter(1, 30, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setAdapter(new NumericAdapter(1, 29, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                } else {
                    dayWheel.setAdapter(new NumericAdapter(1, 28, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
                }
                // The day adapter was just replaced, so the selection is set again from the
                // clamped day (day 30 selects index 29).
                dayWheel.setCurrentItem(day - 1);
            } else if (wheel == dayWheel) {
                // The index is 0-based and the day is 1-based: index 14 sets the 15th.
                calendar.set(Calendar.DATE, newValue + 1);
            } else if (wheel == hourWheel) {
                calendar.set(Calendar.HOUR_OF_DAY, newValue);
            } else if (wheel == minuteWheel) {
                calendar.set(Calendar.MINUTE, newValue);
            }

        }
    };


    public WheelDateView(Context context) {
        super(context);
        inflate(context, R.layout.wheel_date_layout, this);
        // The calendar must exist before init, because updateView reads all five fields from it.
        calendar = Calendar.getInstance();
        init();
    }

    @SuppressLint("Recycle")
    public WheelDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.wheel_date_layout, this);
        calendar = Calendar.getInstance();
        try {
            // Attribute index 0 is read as a string and parsed. 0, 1 and 2 select ALL, DATE_ONLY
            // and TIME_ONLY. Any other number, or an empty value, keeps the ALL default. Any
            // exception, such as a non-numeric string, is caught, so the defaults stay and init
            // still runs.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelDateView);
            String str = ta.getString(0);
            if (!TextUtils.isEmpty(str)) {
                switch (Integer.parseInt(str)) {
                    case 0:
                        showContent = ShowContent.ALL;
                        break;
                    case 1:
                        showContent = ShowContent.DATE_ONLY;
                        break;
                    case 2:
                        showContent = ShowContent.TIME_ONLY;
                        break;
                }
            }

            // Attribute index 1; when it is absent, units are shown.
            showUnit = ta.getBoolean(1, true);
            ta.recycle();
        } catch (Exception e) {
        }
        init();
    }

    public WheelDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.wheel_date_layout, this);
        calendar = Calendar.getInstance();
        init();
    }

    private void init() {

        // Turns on onDraw for this layout so the shadows are painted over the wheels.
        setWillNotDraw(false);

        // These lookups work only because the layout was inflated into this view before init ran.
        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);

        wheelUnit = findViewById(R.id.wheel_unit);
        yearUnit = findViewById(R.id.wheel_unit_year);
        monthUnit = findViewById(R.id.wheel_unit_month);
        dayUnit = findViewById(R.id.wheel_unit_day);
        hourUnit = findViewById(R.id.wheel_unit_hour);
        minuteUnit = findViewById(R.id.wheel_unit_minute);

        // 初始化shadows
        if (topShadow == null) {
            // The shadows are created only when null, so they are kept if init runs again.
            topShadow = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        }
        if (bottomShadow == null) {
            bottomShadow = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        }

        // labels and formats are declared at the end of the class, but as instance field
        // initializers they are already set by the time this runs.
        updateView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShadows(canvas);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * 设置需要显示的总条目（显示上下关联项的情况下为3条）。
     *
     * @param visibleItems
     */
    public void setVisibleItems(int visibleItems) {
        // This only stores the count. The wheels get it at the next updateView, and drawShadows
        // uses it at the next draw. drawShadows divides the height by it, so it must be positive.
        this.visibleItems = visibleItems;
    }

    /**
     * 绘制阴影
     *
     * @param canvas
     */
    private void drawShadows(Canvas canvas) {
        // Each band is one item tall. A height of 300 with 3 visible items gives a top band from 0
        // to 100 and a bottom band from 200 to 300.
        topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
        topShadow.draw(canvas);

        bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems,
                getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    private void updateView() {
        // The current values are read before the adapters are replaced, so the selection can be
        // set back after rebuilding. The month is 0-based, from Calendar.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // All labels are empty strings.
        yearWheel.setLabel(labels[0]);
        monthWheel.setLabel(labels[1]);
        dayWheel.setLabel(labels[2]);
        hourWheel.setLabel(labels[3]);
        minuteWheel.setLabel(labels[4]);

        // 设置各滚轮显示的项数
        yearWheel.setVisibleItems(getVisibleItems());
        monthWheel.setVisibleItems(getVisibleItems());
        dayWheel.setVisibleItems(getVisibleItems());
        hourWheel.setVisibleItems(getVisibleItems());
        minuteWheel.setVisibleItems(getVisibleItems());

        // This hides or shows the whole unit container; the showContent branches below then set
        // each unit view.
        if (showUnit) {
            wheelUnit.setVisibility(VISIBLE);
        } else {
            wheelUnit.setVisibility(GONE);
        }

        // Each mode sets all ten views, so switching modes leaves no view in the state of an
        // earlier mode.
        if (showContent == ShowContent.ALL) {
            yearWheel.setVisibility(VISIBLE);
            monthWheel.setVisibility(VISIBLE);
            dayWheel.setVisibility(VISIBLE);
            hourWheel.setVisibility(VISIBLE);
            minuteWheel.setVisibility(VISIBLE);

            yearUnit.setVisibility(VISIBLE);
            monthUnit.setVisibility(VISIBLE);
            dayUnit.setVisibility(VISIBLE);
            hourUnit.setVisibility(VISIBLE);
            minuteUnit.setVisibility(VISIBLE);
        } else if (showContent == ShowContent.DATE_ONLY) {
            yearWheel.setVisibility(VISIBLE);
            monthWheel.setVisibility(VISIBLE);
            dayWheel.setVisibility(VISIBLE);
            hourWheel.setVisibility(GONE);
            minuteWheel.setVisibility(GONE);

            yearUnit.setVisibility(VISIBLE);
            monthUnit.setVisibility(VISIBLE);
            dayUnit.setVisibility(VISIBLE);
            hourUnit.setVisibility(GONE);
            minuteUnit.setVisibility(GONE);
        } else {
            yearWheel.setVisibility(GONE);
            monthWheel.setVisibility(GONE);
            dayWheel.setVisibility(GONE);
            hourWheel.setVisibility(VISIBLE);
            minuteWheel.setVisibility(VISIBLE);

            yearUnit.setVisibility(GONE);
            monthUnit.setVisibility(GONE);
            dayUnit.setVisibility(GONE);
            hourUnit.setVisibility(VISIBLE);
            minuteUnit.setVisibility(VISIBLE);
        }


        // An empty format becomes null, so the adapter uses Integer.toString. The year therefore
        // shows plain, while the other wheels use "%02d": 5 shows as "05". The year range 1970 to
        // 2100 gives 131 items.
        yearWheel.setAdapter(new NumericAdapter(minYear, maxYear, TextUtils.isEmpty(formats[0]) ? null : formats[0]));
        monthWheel.setAdapter(new NumericAdapter(1, 12, TextUtils.isEmpty(formats[1]) ? null : formats[1]));
        // The same month-length rule as in the listener is applied here to the calendar's month,
        // so the day wheel matches before any scroll.
        if (longMonthList.contains(String.valueOf(month + 1))) {
            dayWheel.setAdapter(new NumericAdapter(1, 31, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
        } else if (shortMonthList.contains(String.valueOf(month + 1))) {
            dayWheel.setAdapter(new NumericAdapter(1, 30, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
        } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            dayWheel.setAdapter(new NumericAdapter(1, 29, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
        } else {
            dayWheel.setAdapter(new NumericAdapter(1, 28, TextUtils.isEmpty(formats[2]) ? null : formats[2]));
        }
        // The hour runs 0 to 23, in 24-hour time, to match HOUR_OF_DAY.
        hourWheel.setAdapter(new NumericAdapter(0, 23, TextUtils.isEmpty(formats[3]) ? null : formats[3]));
        minuteWheel.setAdapter(new NumericAdapter(0, 59, TextUtils.isEmpty(formats[4]) ? null : formats[4]));
        // set current time
        yearWheel.setCurrentItem(year - minYear);
        // The adapters are set before the selections, so each index is inside the new item count.
        // For example, the year 2024 selects index 54 and the month index equals Calendar.MONTH.
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(day - 1);
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);

        // add listeners
        yearWheel.addChangingListener(changeListener);
        // The same listener instance serves all five wheels and finds the changed one by comparing
        // references.
        monthWheel.addChangingListener(changeListener);
        dayWheel.addChangingListener(changeListener);
        hourWheel.addChangingListener(changeListener);
        minuteWheel.addChangingListener(changeListener);

        // The cyclic field is true and no setter changes it, so every wheel wraps around.
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
    }

    /**
     * Only the hour and minute change; the wheels are then rebuilt from the calendar.
     */
    public void setTime(int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        updateView();
    }

    /**
     * Shows the given date; month is zero-based as in Calendar.MONTH. The time fields are kept.
     */
    public void initDateTimePicker(int year, int month, int day) {
        // The seconds and milliseconds of the calendar are never set here or elsewhere, so they
        // keep the values from Calendar.getInstance.
        calendar.set(year, month, day);
        updateView();
    }

    public ShowContent getShowContent() {
        return showContent;
    }

    public void setShowContent(ShowContent showContent) {
        // This only stores the mode; the views switch at the next updateView.
        this.showContent = showContent;
    }

    /**
     * @return 所选时间的年
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取所选时间的月份值
     *
     * @return 月份范围为：(1-12)
     */
    public int getMonth() {
        // This converts the calendar's 0-based month to the 1-to-12 range.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return 所选时间小时数，以24小时制输出，如14点输出14。
     */
    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * @return 指定时间的毫秒值
     */
    public long getTime() {
        // Includes the seconds and milliseconds left over from when the calendar was created.
        return calendar.getTimeInMillis();
    }

    /**
     * 年份格式
     **/
    public void setYearFormat(String yearFormat) {
        // A null or empty format is stored as "", which updateView and the listener turn into a
        // null format and plain digits. The new format is used at the next adapter rebuild.
        formats[0] = TextUtils.isEmpty(yearFormat) ? "" : yearFormat;
    }

    /**
     * 月份格式
     **/
    public void setMonthFormat(String monthFormat) {
        formats[1] = TextUtils.isEmpty(monthFormat) ? "" : monthFormat;
    }

    /**
     * 日期格式
     **/
    public void setDayFormat(String dayFormat) {
        formats[2] = TextUtils.isEmpty(dayFormat) ? "" : dayFormat;
    }

    /**
     * 小时格式
     **/
    public void setHourFormat(String hourFormat) {
        formats[3] = TextUtils.isEmpty(hourFormat) ? "" : hourFormat;
    }

    /**
     * 分钟格式
     **/
    public void setMinuteFormat(String minuteFormat) {
        formats[4] = TextUtils.isEmpty(minuteFormat) ? "" : minuteFormat;
    }

    /**
     * Wheel labels in the order year, month, day, hour, minute.
     */
    private String[] labels = {"", "", "", "", ""};
    /**
     * Per-wheel String.format patterns in the same order. An empty string means no format.
     */
    private String[] formats = {"", "%02d", "%02d", "%02d", "%02d"};


}
