// Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart 3.0, not served by the
// registry).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
        this.label = label;
    }

    /**
     * The library copies the colours into its own list; this stub keeps the caller's array, so
     * editing it recolours bars.
     */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** Colour of the shadow behind bars; bar shadows are not drawn by this chart. */
    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
