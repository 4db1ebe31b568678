// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart 3.0, not served by
// the registry): an axis' range, its label values and how they are written.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private static final IAxisValueFormatter DEFAULT_FORMATTER = new IAxisValueFormatter() {
        private final DecimalFormat format = new DecimalFormat("###,###,###,##0.#");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return format.format(value);
        }
    };

    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMinimum;
    private float axisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** About how many labels to show; with force exactly that many, evenly spread. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the axis range from the lowest and highest value it shows. */
    public void calculate(float dataMin, float dataMax) {
        if (dataMax <= dataMin) {
            dataMin -= 1f;
            dataMax += 1f;
        }
        axisMinimum = dataMin;
        axisMaximum = dataMax;
    }

    /** The values labelled on the axis, at least step apart (step 0: from the label count). */
    public float[] getLabelValues(float step) {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = axisMinimum + range * i / (labelCount - 1);
            }
            return values;
        }
        if (step <= 0) {
            step = niceStep(range / labelCount);
        }
        double first = Math.ceil(axisMinimum / step) * step;
        int count = 0;
        for (double v = first; v <= axisMaximum && count < 1000; v += step) {
            count++;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /** The smallest of 1, 2 or 5 times a power of ten that is at least raw. */
    public static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10;
        return (float) (step * magnitude);
    }
}
