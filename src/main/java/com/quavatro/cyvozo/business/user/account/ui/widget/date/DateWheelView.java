/*
 * Offers year, month and day wheels inside a FrameLayout for picking a birth date from 1 January
 * 1949 up to today. Wheel positions are indices: the year index is the year minus 1949, the month
 * index is the 0-based Calendar month, and the day index is the day minus one. A change on any
 * wheel runs updateDayRange. That method rebuilds the day range for the selected month, trims
 * months and days in the current year to today, computes age and sign, and posts a
 * BirthdayChangedEvent on the default EventBus for listeners such as DateDialog. setBirthday moves
 * all three wheels from outside the class.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.OnWheelChangedListener;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.common.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.quavatro.cyvozo.mechanism.helper.DurationFormatter;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class DateWheelView extends FrameLayout {

    private Context context;

    private WheelView yearWheel; // 年

    private WheelView monthWheel; // 月

    private WheelView dayWheel; // 日

    /**
     * Holds the age last computed by updateDayRange; it keeps its old value when the selected date
     * is after now.
     */
    private int age = 0;

    // 是否已选中当前年份
    private boolean yearIsCurrent = false;

    // set months names
    String[] monthNames = new String[]{"1 月", "2月", "3 月", "4 月", "5 月", "6 月", "7 月", "8 月", "9 月", "10 月", "11 月",
            "12月"};

    public DateWheelView(Context context) {
        super(context);
        this.context = context;
        initWheels();
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWheels();
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWheels();
    }

    private void initWheels() {
        // The wheels start on today's date: the month wheel first with all twelve names, then
        // years from 1949 to the current year.
        View view = View.inflate(context, R.layout.date_layout, null);
        Calendar calendar = Calendar.getInstance();
        monthWheel = (WheelView) view.findViewById(R.id.month);
        yearWheel = (WheelView) view.findViewById(R.id.year);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayRange(yearWheel, monthWheel, dayWheel);
            }
        };
        // month
        int curMonth = calendar.get(Calendar.MONTH);
        monthWheel.setViewAdapter(new MonthAdapter(context, monthNames, curMonth));// 关联显示日期的format
        monthWheel.setCurrentItem(curMonth);
        monthWheel.addChangingListener(listener);
        // year
        int curYear = calendar.get(Calendar.YEAR);
        yearWheel.setViewAdapter(new YearAdapter(context, 1949, curYear, 0));
        // For a current year of 2024, this selects index 75, the last of 76 items.
        yearWheel.setCurrentItem(curYear - 1949);
        yearWheel.addChangingListener(listener);
        // day
        updateDayRange(yearWheel, monthWheel, dayWheel);
        dayWheel.addChangingListener(listener);
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        addView(view);
    }

    /**
     * 手动设置生日
     */
    public void setBirthday(int year, int month, int dayOfMonth) {
        // Years before 1949 cannot be shown, so the whole date becomes 1 January 1949.
        if (year < 1949) {
            year = 1949;
            month = 1;
            dayOfMonth = 1;
        }
        // Converts the 1-based month and day into wheel indices.
        month = month - 1;
        dayOfMonth = dayOfMonth - 1;

        Calendar now = Calendar.getInstance();
        int curYear = now.get(Calendar.YEAR);
        int curMonth = now.get(Calendar.MONTH);
        int curDay = now.get(Calendar.DAY_OF_MONTH);
        // Clamps a future date to today one field at a time: a later year becomes this year, a
        // later month in this year becomes this month, and a later day in this month becomes
        // today. Example: on 10 May 2024, passing 20 August 2024 turns month index 7 into 4 and
        // day index 19 into 9, which gives 10 May.
        if (year > curYear) {
            year = curYear;
        }
        if (month > curMonth && year >= curYear) {
            month = curMonth;
        }
        if (dayOfMonth > curDay - 1 && month >= curMonth && year >= curYear) {
            dayOfMonth = curDay - 1;
        }

        yearWheel.setCurrentItem(year - 1949);
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(dayOfMonth);
    }

    /**
     * 更改每个月天数
     */
    private void updateDayRange(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        // Both calendars start at now. calendar becomes the selected date, while nowCalendar stays
        // at today for the bounds and the age.
        Calendar calendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        // 设置monthAdapter中months长度
        String months[] = new String[nowCalendar.get(Calendar.MONTH) + 1];
        System.arraycopy(monthNames, 0, months, 0, nowCalendar.get(Calendar.MONTH) + 1);
        // calendar starts from the first of this month and then takes the selected year and month, so
        // getActualMaximum reflects that month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearWheel.getCurrentItem() + 1949);
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the chosen day but clamps it to the new month's length; for example, day 31
        // becomes 30 when switching to April.
        int curDay = Math.min(maxDays, dayWheel.getCurrentItem() + 1);

        dayWheel.setViewAdapter(new DayAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        dayWheel.setCurrentItem(curDay - 1, true);
        // calendar now holds the selected year, month and day, which the future check, the age and
        // the sign below all read.
        calendar.set(Calendar.DAY_OF_MONTH, curDay);
        // In the current year the month list is cut to today's month, and the current month's days to
        // today's day.
        if (nowCalendar.get(Calendar.YEAR) == yearWheel.getCurrentItem() + 1949) {

            // Days end at maxDays for months before the current one and at today's day otherwise,
            // e.g. 1 to 10 when May is selected on 10 May. The month adapter gets the shortened
            // months array.
            dayWheel.setViewAdapter(new DayAdapter(context, 1, monthWheel.getCurrentItem() < nowCalendar.get(Calendar.MONTH)
                    ? maxDays : nowCalendar.get(Calendar.DAY_OF_MONTH),
                    Math.min(nowCalendar.get(Calendar.DAY_OF_MONTH) - 1, dayWheel.getCurrentItem() + 1))); // 设置dayAdapter中day长度
            monthWheel.setViewAdapter(new MonthAdapter(context, months, Math.min(nowCalendar.get(Calendar.MONTH) - 1,
                    monthWheel.getCurrentItem() + 1)));
            // 首次切到当前年份时，把选择项限制在当前月份、当前日期之内
            if (!yearIsCurrent) {
                // The flag is set before the two setCurrentItem calls, so the clamp does not
                // repeat if they notify the listener and re-enter this method. Example: moving
                // from 25 August 2020 to 2024 on 10 May gives day index min(9, 24) = 9 and month
                // index min(4, 7) = 4.
                yearIsCurrent = true;
                dayWheel.setCurrentItem(Math.min(nowCalendar.get(Calendar.DAY_OF_MONTH) - 1, dayWheel.getCurrentItem()));
                monthWheel.setCurrentItem(Math.min(nowCalendar.get(Calendar.MONTH), monthWheel.getCurrentItem()));
            }

            yearIsCurrent = true;
        } else {
            yearIsCurrent = false;
            // Outside the current year all twelve month names return, and the next switch into the
            // current year clamps again.
            monthWheel.setViewAdapter(new MonthAdapter(context, monthNames, monthWheel.getCurrentItem()));
        }
        // A selected date after now posts age 0 and an empty sign name.
        if (calendar.after(nowCalendar)) { // 日历在设置日期晚于当前时间
            EventBus.getDefault().post(
                    new BirthdayChangedEvent(0, "", DurationFormatter.formatDate(calendar.get(Calendar.YEAR), calendar
                            .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))));
        } else {
            // The year difference, minus one if the birthday's month and day have not been reached
            // yet. Example: born in October and today is in May, so age is the difference minus
            // 1.
            age = nowCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            // Example for the same-month case: born 15 May 2000 and today is 10 May 2024, so the
            // months are equal, 10 < 15, and the age is 24 - 1 = 23.
            if (nowCalendar.get(Calendar.MONTH) < calendar.get(Calendar.MONTH)
                    || (nowCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && nowCalendar.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH))) {
                --age;
            }
            EventBus.getDefault().post(
                    new BirthdayChangedEvent(age, BirthdayUtils.getConstellation(calendar), DurationFormatter.formatDate(calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))));
        }
    }

    /**
     * Payload posted by updateDayRange; age 0 with an empty constellation marks a selected date
     * after now. As an inner class, each instance is tied to a DateWheelView.
     */
    public class BirthdayChangedEvent {
        private String constellation = ""; // 星座
        private int age; // 年龄
        private String birth; // yyyy-mm-dd格式的生日

        public BirthdayChangedEvent(int age, String constellation, String birth) {
            this.age = age;
            this.constellation = constellation;
            this.birth = birth;
        }

        public int getAge() {
            return this.age;
        }

        public String getConstellation() {
            return this.constellation;
        }

        public String getBirth() {
            return birth;
        }

    }

    /**
     * 年adapter.
     */
    private class YearAdapter extends AbstractWheelTextAdapter {
        /**
         * Years run from minValue to maxValue, both included.
         */
        private int maxValue, minValue;

        public YearAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, R.layout.wheelview_item, 0);
            setItemTextResource(R.id.item);
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The count includes both ends: 1949 to 2024 gives 76 items.
            return maxValue - minValue + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Index 0 shows 1949 followed by the year suffix.
            return String.valueOf(minValue + index) + "年";
        }
    }

    /**
     * 月adapter.
     */
    private class MonthAdapter extends AbstractWheelTextAdapter {
        /**
         * Items are shown as given, so passing the shortened months array limits how far the month
         * wheel scrolls.
         */
        private String[] items;

        public MonthAdapter(Context context, String[] months, int current) {
            super(context, R.layout.wheelview_item, 0);
            setItemTextResource(R.id.item);
            items = months;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // Equals the array length: 12, or the current month number while the current year is
            // selected.
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }

    /**
     * 日adapter.
     */
    private class DayAdapter extends AbstractWheelTextAdapter {
        /**
         * Day numbers run from minValue to maxValue, both included; updateDayRange passes 1 as
         * minValue in both calls.
         */
        private int minValue, maxValue;

        public DayAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, R.layout.wheelview_item, 0);
            setItemTextResource(R.id.item);
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // For example, 1 to 30 gives 30 items.
            return maxValue - minValue + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Index i shows day minValue + i with the day suffix, so index 0 is day 1.
            return String.valueOf(minValue + index) + "日";
        }
    }

}
