package com.drarora.clashfox.ui.widget;

import android.text.format.DateUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels the x axis of an activity chart. The x values are whole hours since the epoch
 * (DisplayUtils.getHours), so a value is turned back into a time and shown as a day, e.g. 420000
 * gives "30 Nov".
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    /**
     * @param chart the chart whose x axis (and marker) this formatter labels; its x values are
     *              hours, so the label needs nothing else from it
     */
    public DayAxisValueFormatter(BarChart chart) {
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        long time = (long) value * DateUtils.HOUR_IN_MILLIS;
        return mFormat.format(new Date(time));
    }
}
