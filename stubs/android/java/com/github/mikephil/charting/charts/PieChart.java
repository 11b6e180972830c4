/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;
import java.util.Locale;

/** A pie (or donut) chart drawn on a Canvas: slices, their percent or raw values, and the legend. */
public class PieChart extends View {
    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues = false;
    private boolean drawEntryLabels = true;
    private int holeColor = Color.WHITE;
    private final float[] extraOffsets = new float[4];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public PieData getData() { return data; }
    public void setData(PieData data) { this.data = data; }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    /** Percent of the pie's radius. */
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }

    /** Percent of the pie's radius; the ring between the hole and this circle is drawn translucent. */
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    /** Degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) { rotationAngle = angle; }

    public void setHoleColor(int color) { holeColor = color; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = Utils.convertDpToPixel(left);
        extraOffsets[1] = Utils.convertDpToPixel(top);
        extraOffsets[2] = Utils.convertDpToPixel(right);
        extraOffsets[3] = Utils.convertDpToPixel(bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        textPaint.setTextSize(Utils.convertDpToPixel(12f));
        if (set == null || set.getEntries().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float left = extraOffsets[0], top = extraOffsets[1], right = getWidth() - extraOffsets[2], bottom = getHeight() - extraOffsets[3];
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                float w = legendWidth(set) + legend.getXOffset();
                if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) left += w;
                else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) right -= w;
            } else {
                float h = legend.getTextSize() * 1.5f + legend.getYOffset();
                if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += h;
                else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) bottom -= h;
            }
        }
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        drawPie(canvas, set, cx, cy, radius);
        if (legend.isEnabled()) drawLegend(canvas, set);
    }

    private void drawPie(Canvas canvas, PieDataSet set, float cx, float cy, float radius) {
        float sum = set.getYValueSum();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int layer = canvas.saveLayer(oval, null);
        float gap = radius > 0 ? (float) Math.toDegrees(set.getSliceSpace() / radius) : 0f;
        float angle = rotationAngle;
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = sum > 0 ? Math.abs(set.getEntries().get(i).getValue()) / sum * 360f : 0f;
            if (sweep > 0f) {
                paint.setColor(set.getColor(i));
                float g = sweep < 360f ? Math.min(gap, sweep / 2f) : 0f;
                canvas.drawArc(oval, angle + g / 2f, sweep - g, true, paint);
            }
            angle += sweep;
        }
        if (holeRadius > 0f) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            paint.setXfermode(null);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        canvas.restoreToCount(layer);

        // Values (percent of the total, or the raw value) and entry labels at each slice's middle.
        float labelRadius = holeRadius > 0f ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        textPaint.setTextSize(Utils.convertDpToPixel(12f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        angle = rotationAngle;
        for (PieEntry e : set.getEntries()) {
            float sweep = sum > 0 ? Math.abs(e.getValue()) / sum * 360f : 0f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * labelRadius, y = cy + (float) Math.sin(mid) * labelRadius;
                String value = usePercentValues
                        ? String.format(Locale.US, "%.1f %%", Math.abs(e.getValue()) / sum * 100f)
                        : String.format(Locale.US, "%.1f", e.getValue());
                canvas.drawText(value, x, y, textPaint);
                if (drawEntryLabels && e.getLabel() != null) canvas.drawText(e.getLabel(), x, y + textPaint.getTextSize(), textPaint);
            }
            angle += sweep;
        }
    }

    private float legendWidth(PieDataSet set) {
        textPaint.setTextSize(legend.getTextSize());
        float max = 0f;
        for (PieEntry e : set.getEntries()) max = Math.max(max, textPaint.measureText(e.getLabel() == null ? "" : e.getLabel()));
        return Utils.convertDpToPixel(8f + 5f) + max;
    }

    private void drawLegend(Canvas canvas, PieDataSet set) {
        float form = Utils.convertDpToPixel(8f), formSpace = Utils.convertDpToPixel(5f);
        float lineHeight = legend.getTextSize() * 1.2f;
        textPaint.setTextSize(legend.getTextSize());
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        int n = set.getEntries().size();
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float ySpace = Utils.convertDpToPixel(legend.getYEntrySpace()), xSpace = Utils.convertDpToPixel(legend.getXEntrySpace());
        float width = vertical ? legendWidth(set) : 0f;
        if (!vertical) for (PieEntry e : set.getEntries()) width += form + formSpace + textPaint.measureText(label(e)) + xSpace;
        float height = vertical ? n * lineHeight + (n - 1) * ySpace : lineHeight;
        float x;
        switch (legend.getHorizontalAlignment()) {
            case LEFT: x = legend.getXOffset(); break;
            case RIGHT: x = getWidth() - legend.getXOffset() - width; break;
            default: x = (getWidth() - width) / 2f;
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP: y = legend.getYOffset(); break;
            case BOTTOM: y = getHeight() - legend.getYOffset() - height; break;
            default: y = (getHeight() - height) / 2f;
        }
        for (int i = 0; i < n; i++) {
            PieEntry e = set.getEntries().get(i);
            paint.setColor(set.getColor(i));
            float top = y + (lineHeight - form) / 2f;
            canvas.drawRect(x, top, x + form, top + form, paint);
            canvas.drawText(label(e), x + form + formSpace, y + lineHeight - (lineHeight - legend.getTextSize()) / 2f - textPaint.descent() / 2f, textPaint);
            if (vertical) y += lineHeight + ySpace;
            else x += form + formSpace + textPaint.measureText(label(e)) + xSpace;
        }
    }

    private static String label(PieEntry e) { return e.getLabel() == null ? "" : e.getLabel(); }
}
