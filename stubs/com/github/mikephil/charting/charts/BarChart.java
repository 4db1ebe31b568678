// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart 3.0, not served by the
// registry): a view holding its BarData, description, axes and marker. It draws the bars between
// a bottom or top x axis and y axes on both sides, with labels from the axes' value formatters,
// the bar values, and a legend naming each series. Tapping a bar shows the marker at it; tapping it again hides the marker.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

public class BarChart extends View {

    /**
     * This stub's empty-chart text; MPAndroidChart's Chart shows "No chart data available." by
     * default.
     */
    private static final String NO_DATA_TEXT = "No data to show";

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.#");
    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    /**
     * Kept for callers to configure, but onDraw never draws it; MPAndroidChart draws an enabled
     * description's text in the chart's corner.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private MarkerView marker;
    private Highlight highlight;
    private ValueAnimator animator;
    /** How far the bars have grown in, 0 to 1. */
    private float phaseY = 1f;
    private boolean drawGridBackground;
    private boolean scaleEnabled = true;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private float downX;
    private float downY;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The view shown at a tapped bar. */
    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Whether the plot area gets a grey background. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Whether the chart may be zoomed; this chart is never zoomed. */
    public void setScaleEnabled(boolean enabled) {
        // Only stored and never read: this stub has no pinch or axis zoom, whereas
        // MPAndroidChart's BarChart zooms by pinch unless scaling is turned off.
        scaleEnabled = enabled;
    }

    /** Grows the bars up from zero over the given time. */
    public void animateY(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /** Values are written above the bars, or inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** Lets the x axis end half a bar beyond the first and last bar, so whole bars show. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    /** Sets the axis ranges from the data. */
    private void calculateRanges(BarData data) {
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    private void useLabelStyle(AxisBase axis) {
        labelPaint.setTypeface(axis.getTypeface());
        labelPaint.setTextSize(dp(axis.getTextSize()));
        labelPaint.setColor(Color.DKGRAY);
    }

    private float maxLabelWidth(YAxis axis) {
        useLabelStyle(axis);
        float width = 0;
        for (float value : axis.getLabelValues(0)) {
            width = Math.max(width, labelPaint.measureText(axis.getValueFormatter().getFormattedValue(value, axis)));
        }
        return width;
    }

    private float toPixelX(float x) {
        XAxis axis = xAxis;
        return content.left + (x - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.width();
    }

    /**
     * Every y value goes through the left axis's range, so right-axis labels and bars are all
     * placed on that scale; MPAndroidChart maps each axis by its own range and each data set by
     * the axis it depends on.
     */
    private float toPixelY(float y) {
        YAxis axis = axisLeft;
        return content.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            labelPaint.setTypeface(null);
            labelPaint.setTextSize(dp(12));
            labelPaint.setColor(Color.DKGRAY);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, labelPaint);
            return;
        }
        calculateRanges(data);
        YAxis left = axisLeft;
        YAxis right = axisRight;

        // Plot area: room for the y labels at the sides, the x labels and the legend.
        float pad = dp(8);
        useLabelStyle(xAxis);
        float xLabelHeight = xAxis.isEnabled() ? labelPaint.getFontSpacing() + dp(4) : 0f;
        float legendHeight = dp(20);
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(pad + (left.isEnabled() ? maxLabelWidth(left) + dp(4) : 0f),
                pad + (xAtBottom ? 0f : xLabelHeight),
                getWidth() - pad - (right.isEnabled() ? maxLabelWidth(right) + dp(4) : 0f),
                getHeight() - pad - legendHeight - (xAtBottom ? xLabelHeight : 0f));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }

        drawYAxis(canvas, left, content.left - dp(4), Paint.Align.RIGHT);
        drawYAxis(canvas, right, content.right + dp(4), Paint.Align.LEFT);
        drawXAxis(canvas, xAxis, xAtBottom);
        drawBars(canvas, data);

        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        if (left.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (right.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
        drawLegend(canvas, data);
        drawMarker(canvas, data);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        useLabelStyle(axis);
        labelPaint.setTextAlign(align);
        float textOffset = labelPaint.getTextSize() / 3f;
        for (float value : axis.getLabelValues(0)) {
            float y = toPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setAlpha(60);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
                linePaint.setAlpha(255);
            }
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x, y + textOffset, labelPaint);
        }
    }

    private void drawXAxis(Canvas canvas, XAxis axis, boolean atBottom) {
        if (!axis.isEnabled()) {
            return;
        }
        useLabelStyle(axis);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Labels at round steps, the step doubled until the widest label fits between two labels.
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float step = AxisBase.niceStep(range / axis.getLabelCount());
        float[] values;
        String[] labels;
        while (true) {
            values = axis.getLabelValues(step);
            labels = new String[values.length];
            float widest = 0;
            for (int i = 0; i < values.length; i++) {
                labels[i] = axis.getValueFormatter().getFormattedValue(values[i], axis);
                widest = Math.max(widest, labelPaint.measureText(labels[i]));
            }
            if (values.length <= 1 || step / range * content.width() >= widest + dp(4)) {
                break;
            }
            step *= 2;
        }
        float y = atBottom ? content.bottom + dp(4) - labelPaint.ascent() : content.top - dp(4) - labelPaint.descent();
        for (int i = 0; i < values.length; i++) {
            float x = toPixelX(values[i]);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setAlpha(60);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                linePaint.setAlpha(255);
            }
            canvas.drawText(labels[i], x, y, labelPaint);
        }
    }

    private void drawBars(Canvas canvas, BarData data) {
        float half = data.getBarWidth() / 2f;
        labelPaint.setTypeface(data.getValueTypeface());
        labelPaint.setTextSize(dp(data.getValueTextSize()));
        labelPaint.setColor(data.getValueTextColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        int save = canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = toPixelY(Math.max(0f, e.getY() * phaseY));
                float bottom = toPixelY(Math.min(0f, e.getY() * phaseY));
                bar.set(toPixelX(e.getX() - half), top, toPixelX(e.getX() + half), bottom);
                fillPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, fillPaint);
                if (data.isDrawValuesEnabled()) {
                    float y = drawValueAboveBar ? top - dp(4) : top + dp(4) - labelPaint.ascent();
                    canvas.drawText(valueFormat.format(e.getY()), bar.centerX(), y, labelPaint);
                }
            }
        }
        canvas.restoreToCount(save);
    }

    private void drawLegend(Canvas canvas, BarData data) {
        labelPaint.setTypeface(null);
        labelPaint.setTextSize(dp(11));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float x = content.left;
        float baseline = getHeight() - dp(8) - labelPaint.descent();
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getEntryCount() == 0) {
                continue;
            }
            fillPaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint);
            x += box + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, labelPaint);
            x += labelPaint.measureText(set.getLabel()) + dp(12);
        }
    }

    private void drawMarker(Canvas canvas, BarData data) {
        if (highlight == null || marker == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return;
        }
        IBarDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                marker.refreshContent(e, highlight);
                marker.draw(canvas, toPixelX(e.getX()), toPixelY(e.getY() * phaseY));
                return;
            }
        }
    }

    /**
     * Only a tap, a down and up within the touch slop, does anything here; drags, flings, pinches
     * and double taps are taken but ignored, unlike MPAndroidChart, whose touch listener pans and
     * zooms the chart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || content.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    highlightAt(data, event.getX());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /** Marks the bar under x (the nearest one within its width), or clears the mark. */
    private void highlightAt(BarData data, float x) {
        Highlight found = null;
        float best = Float.MAX_VALUE;
        // The hit area is at least 12dp either side of a bar's centre, even when bars are drawn
        // thinner; MPAndroidChart's bar highlighter instead picks the entry for the x value
        // touched.
        float halfWidth = Math.max(dp(12), (toPixelX(data.getBarWidth()) - toPixelX(0f)) / 2f);
        for (int d = 0; d < data.getDataSets().size(); d++) {
            IBarDataSet set = data.getDataSets().get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float distance = Math.abs(toPixelX(e.getX()) - x);
                if (distance <= halfWidth && distance < best) {
                    best = distance;
                    found = new Highlight(e.getX(), e.getY(), d);
                }
            }
        }
        if (found != null && highlight != null && highlight.getX() == found.getX()
                && highlight.getDataSetIndex() == found.getDataSetIndex()) {
            found = null;
        }
        highlight = found;
        invalidate();
    }
}
