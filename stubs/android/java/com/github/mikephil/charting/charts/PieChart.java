/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;
import java.util.List;
import java.util.Locale;

/** A donut chart drawn on a Canvas: slices, their percent or raw values, and the legend. */
public class PieChart extends View {
    private PieData data;
    /**
     * The description is kept but never drawn in this stub, unlike MPAndroidChart, which draws an
     * enabled description's text in a corner of the chart.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    /**
     * The rotation and tap-highlight flags are only stored, because this stub handles no touches.
     * MPAndroidChart rotates the pie on a drag when rotation is enabled and highlights a tapped
     * slice.
     */
    private boolean rotationEnabled = true, highlightPerTapEnabled = true, usePercentValues, drawEntryLabels = true;
    private int holeColor = Color.WHITE;
    private final float[] offsets = new float[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Built on a plain View, whereas MPAndroidChart's charts extend ViewGroup.
     */
    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieData getData() { return data; }
    public void setData(PieData data) { this.data = data; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    /** Radii in percent of the pie's radius. */
    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public float getTransparentCircleRadius() { return transparentCircleRadius; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }
    /** Degrees clockwise from 3 o'clock where the first slice starts. */
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        float[] dp = {left, top, right, bottom};
        for (int i = 0; i < 4; i++) offsets[i] = Utils.convertDpToPixel(dp[i]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<PieEntry> entries = data == null ? null : data.getDataSet().getEntries();
        if (entries == null || entries.isEmpty()) return;
        PieDataSet set = data.getDataSet();
        float left = offsets[0], top = offsets[1], right = getWidth() - offsets[2], bottom = getHeight() - offsets[3];
        float legendWidth = legendWidth(entries);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            float h = legend.getTextSize() * 1.5f + legend.getYOffset();
            if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) left += legendWidth;
            else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) right -= legendWidth;
            else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += h;
            else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) bottom -= h;
        }
        float r = Math.max(0f, Math.min(right - left, bottom - top) / 2f), cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        float sum = 0f;
        for (PieEntry e : entries) sum += Math.abs(e.getValue());
        // Slices (sliceSpace apart) as a ring around the hole, then the translucent ring and the hole.
        float hole = r * holeRadius / 100f, mid = (r + hole) / 2f;
        RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        float gap = r > 0 ? (float) Math.toDegrees(set.getSliceSpace() / mid) : 0f, angle = rotationAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r - hole);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum > 0 ? Math.abs(entries.get(i).getValue()) / sum * 360f : 0f;
            float g = sweep < 360f ? Math.min(gap, sweep / 2f) : 0f;
            paint.setColor(set.getColor(i));
            if (sweep > 0f) canvas.drawArc(oval, angle + g / 2f, sweep - g, false, paint);
            angle += sweep;
        }
        paint.setColor(Color.argb(100, 255, 255, 255));
        paint.setStrokeWidth(r * (transparentCircleRadius - holeRadius) / 100f);
        if (hole > 0f) canvas.drawCircle(cx, cy, r * (transparentCircleRadius + holeRadius) / 200f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, hole, paint);
        // Values (percent of the total, or raw) and entry labels at each slice's middle.
        text.setTextSize(Utils.convertDpToPixel(12f));
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.BLACK);
        angle = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = sum > 0 ? Math.abs(e.getValue()) / sum * 360f : 0f;
            double at = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(at) * mid, y = cy + (float) Math.sin(at) * mid;
            if (sweep > 0f) canvas.drawText(usePercentValues ? String.format(Locale.US, "%.1f %%", Math.abs(e.getValue()) / sum * 100f)
                    : String.format(Locale.US, "%.1f", e.getValue()), x, y, text);
            if (sweep > 0f && drawEntryLabels) canvas.drawText(label(e), x, y + text.getTextSize(), text);
            angle += sweep;
        }
        if (legend.isEnabled()) drawLegend(canvas, set, vertical, legendWidth);
    }

    private float legendWidth(List<PieEntry> entries) {
        text.setTextSize(legend.getTextSize());
        float max = 0f;
        for (PieEntry e : entries) max = Math.max(max, text.measureText(label(e)));
        return Utils.convertDpToPixel(13f) + max + legend.getXOffset();
    }

    /** One coloured square and label per slice, in a column or a row, placed by the legend's alignments. */
    private void drawLegend(Canvas canvas, PieDataSet set, boolean vertical, float columnWidth) {
        List<PieEntry> entries = set.getEntries();
        float form = Utils.convertDpToPixel(8f), formSpace = Utils.convertDpToPixel(5f), line = legend.getTextSize() * 1.2f;
        float xSpace = Utils.convertDpToPixel(legend.getXEntrySpace()), ySpace = Utils.convertDpToPixel(legend.getYEntrySpace());
        text.setTextSize(legend.getTextSize());
        text.setColor(legend.getTextColor());
        text.setTextAlign(Paint.Align.LEFT);
        float width = vertical ? columnWidth - legend.getXOffset() : 0f;
        if (!vertical) for (PieEntry e : entries) width += form + formSpace + text.measureText(label(e)) + xSpace;
        float height = vertical ? entries.size() * (line + ySpace) - ySpace : line;
        Legend.LegendHorizontalAlignment h = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment v = legend.getVerticalAlignment();
        float x = h == Legend.LegendHorizontalAlignment.LEFT ? legend.getXOffset()
                : h == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - legend.getXOffset() - width : (getWidth() - width) / 2f;
        float y = v == Legend.LegendVerticalAlignment.TOP ? legend.getYOffset()
                : v == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - legend.getYOffset() - height : (getHeight() - height) / 2f;
        for (int i = 0; i < entries.size(); i++) {
            String label = label(entries.get(i));
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (line - form) / 2f, x + form, y + (line + form) / 2f, paint);
            canvas.drawText(label, x + form + formSpace, y + (line + legend.getTextSize()) / 2f - text.descent() / 2f, text);
            if (vertical) y += line + ySpace;
            else x += form + formSpace + text.measureText(label) + xSpace;
        }
    }

    private static String label(PieEntry e) { return e.getLabel() == null ? "" : e.getLabel(); }
}
