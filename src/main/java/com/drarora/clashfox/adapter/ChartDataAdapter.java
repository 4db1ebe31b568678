/*
 * Supplies one styled bar chart per BarData entry to a list widget, with a font loaded once from
 * assets in the constructor. The adapter and its ArrayAdapter superclass share the same list, and
 * the overridden add, addAll and clear change that list directly. getView reuses a row's chart
 * through a view holder and reapplies every axis, marker and data setting on each call, so a
 * recycled row never keeps another entry's setup.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.widget.DayAxisValueFormatter;
import com.drarora.clashfox.ui.widget.XYMarkerView;

import java.util.Collection;
import java.util.List;

public class ChartDataAdapter extends ArrayAdapter<BarData> {

    private static final String TAG = ChartDataAdapter.class.getSimpleName();

    /**
     * Kept for building the marker view in getView.
     */
    private Context context;
    private List<BarData> chartDataList;
    /**
     * Read from assets once and applied to the bar values and to all three axes.
     */
    private Typeface mTfLight;

    public ChartDataAdapter(Context context, List<BarData> chartDataList) {
        super(context, 0, chartDataList);
        this.context = context;
        this.chartDataList = chartDataList;
        mTfLight = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-regular.otf");
    }

    @Override
    public void add(BarData object) {
        // Null entries are dropped silently; unlike ArrayAdapter's own versions, none of these
        // overrides call notifyDataSetChanged, so the caller must do so for the list to redraw.
        if (object != null) chartDataList.add(object);
    }

    @Override
    public void addAll(Collection<? extends BarData> collection) {
        chartDataList.addAll(collection);
    }

    @Override
    public void clear() {
        chartDataList.clear();
    }

    @Override
    public int getCount() {
        return chartDataList.size();
    }

    @Override
    public BarData getItem(int position) {
        return chartDataList.get(position);
    }

    private class ViewHolder {
        BarChart chart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BarData barData = getItem(position);

        // A null convertView means there is no row to reuse, so one is inflated and its chart
        // cached in a holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_barchart, null);
            holder.chart = convertView.findViewById(R.id.chart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        barData.setValueTypeface(mTfLight);
        barData.setValueTextColor(Color.BLACK);
        holder.chart.getDescription().setEnabled(false);
        holder.chart.setDrawGridBackground(false);
        holder.chart.setDrawValueAboveBar(true);

        // A new formatter is built for each bind because it takes this chart, and the marker below
        // shares it.
        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(holder.chart);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setTextSize(10f);
        // Five labels on each side, not forced to exact spacing, and 15 percent headroom above the
        // tallest bar so values drawn above the bars still fit.
        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setTypeface(mTfLight);
        rightAxis.setTextSize(10f);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(15f);

        XYMarkerView mv = new XYMarkerView(context, xAxisFormatter);
        mv.setChartView(holder.chart); // For bounds control
        holder.chart.setMarker(mv); // Set the marker to the chart

        holder.chart.setData(barData);
        holder.chart.setFitBars(true);
        holder.chart.setScaleEnabled(false);

        // The bars grow upward over 700 ms on every bind, including when a row is recycled.
        holder.chart.animateY(700);
        holder.chart.invalidate();

        return convertView;
    }

}
