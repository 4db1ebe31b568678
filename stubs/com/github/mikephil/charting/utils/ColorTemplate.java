// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart 3.0, not served by
// the registry).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Five soft colours: green, yellow, orange, blue, pink. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(176, 230, 140), Color.rgb(250, 236, 130), Color.rgb(250, 196, 128),
            Color.rgb(140, 214, 240), Color.rgb(240, 152, 170)
    };
}
