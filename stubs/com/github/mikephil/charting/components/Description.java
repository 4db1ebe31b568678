// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.0, not served
// by the registry): the chart's description; this chart shows no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
