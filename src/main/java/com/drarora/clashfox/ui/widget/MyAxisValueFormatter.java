/*
 * Formats chart axis values with thousands grouping and one decimal place, then appends " $".
 */
package com.drarora.clashfox.ui.widget;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatter() {
        // For example, 1234.5 formats as "1,234.5" and 0.04 as "0.0".
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Log.d("MyAxisValueFormatter","value : "+value);
        return mFormat.format(value) + " $";
    }
}
