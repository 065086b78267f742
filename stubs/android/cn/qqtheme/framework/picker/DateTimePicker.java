// Stand-in for AndroidPicker's DateTimePicker (cn.qqtheme.framework.picker.DateTimePicker), in
// the year-month-day plus 24-hour form the app opens: a bottom dialog built in code with a
// NumberPicker per field. Confirming hands the values to the listener as zero-padded strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker {
    public static final int YEAR_MONTH_DAY = 0;
    public static final int HOUR_24 = 3;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private CharSequence cancelText = "取消";
    private CharSequence submitText = "确定";
    private int gravity = Gravity.BOTTOM;
    private boolean cycleDisable = true;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private int labelTextColor = Color.BLACK;

    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2030, endMonth = 12, endDay = 31;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    private OnYearMonthDayTimePickListener listener;

    private NumberPicker yearView, monthView, dayView, hourView, minuteView;

    /** timeMode HOUR_24, the only one the app uses; the date is always year-month-day. */
    public DateTimePicker(Activity activity, int timeMode) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setCancelText(CharSequence text) {
        cancelText = text;
    }

    public void setSubmitText(CharSequence text) {
        submitText = text;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** true: the wheels stop at their ends instead of wrapping round. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** NumberPicker draws its own selection dividers, so this colour is not applied. */
    public void setDividerColor(int color) {
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(cancelText, cancelTextColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView submit = button(submitText, submitTextColor);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDateTimePicked(String.valueOf(yearView.getValue()), pad(monthView.getValue()),
                        pad(dayView.getValue()), pad(hourView.getValue()), pad(minuteView.getValue()));
            }
        });
        top.addView(cancel);
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        top.addView(submit);
        root.addView(top);

        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        yearView = wheel(wheels, "年");
        monthView = wheel(wheels, "月");
        dayView = wheel(wheels, "日");
        hourView = wheel(wheels, "时");
        minuteView = wheel(wheels, "分");
        root.addView(wheels);

        setRange(yearView, startYear, endYear);
        yearView.setValue(selectedYear);
        setRange(hourView, startHour, endHour);
        hourView.setValue(selectedHour);
        updateMonths();
        monthView.setValue(selectedMonth);
        updateDays();
        dayView.setValue(selectedDay);
        updateMinutes();
        minuteView.setValue(selectedMinute);
        yearView.setOnValueChangedListener((p, oldValue, newValue) -> {
            updateMonths();
            updateDays();
        });
        monthView.setOnValueChangedListener((p, oldValue, newValue) -> updateDays());
        hourView.setOnValueChangedListener((p, oldValue, newValue) -> updateMinutes());

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        dialog.show();
    }

    /** Months of the chosen year, limited by the range at its first and last year. */
    private void updateMonths() {
        int year = yearView.getValue();
        setRange(monthView, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
    }

    /** Days of the chosen month, limited by the range at its first and last month. */
    private void updateDays() {
        int year = yearView.getValue();
        int month = monthView.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = year == startYear && month == startMonth ? startDay : 1;
        int max = year == endYear && month == endMonth ? Math.min(endDay, last) : last;
        setRange(dayView, min, max);
    }

    /** Minutes of the chosen hour, limited by the range at its first and last hour. */
    private void updateMinutes() {
        int hour = hourView.getValue();
        setRange(minuteView, hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59);
    }

    /** NumberPicker keeps the value inside the new bounds. */
    private void setRange(NumberPicker picker, int min, int max) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(!cycleDisable);
    }

    private NumberPicker wheel(LinearLayout parent, String label) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(DateTimePicker::pad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(textColor);
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(labelTextColor);
        parent.addView(labelView);
        return picker;
    }

    private TextView button(CharSequence text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static String pad(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }
}
