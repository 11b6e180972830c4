/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.utils.Utils;
import java.util.Collections;
import java.util.List;

/** The slices of a pie, their colours and the gap between slices (set in dp, kept in pixels). */
public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    private float sliceSpace;
    private boolean highlightEnabled = true;

    public PieDataSet(List<PieEntry> entries, String label) { this.entries = entries; }
    public List<PieEntry> getEntries() { return entries; }
    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public int getColor(int index) { return colors.get(index % colors.size()); }
    public float getSliceSpace() { return sliceSpace; }
    public void setSliceSpace(float dp) { sliceSpace = Utils.convertDpToPixel(Math.max(0f, Math.min(dp, 20f))); }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
