// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.0, not served by the
// registry). The range always takes in zero, where the bars stand, plus room above the highest
// value (and below the lowest, when it is negative).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = Math.min(0f, dataMin);
        float max = Math.max(0f, dataMax);
        float range = max - min;
        if (range == 0f) {
            range = 1f;
        }
        super.calculate(min < 0f ? min - range * spaceBottom / 100f : 0f, max + range * spaceTop / 100f);
    }
}
