/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.utils.Utils;

/** Where and how the chart draws its legend. Entry spaces are in dp, offsets in pixels (set in dp). */
public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true, drawInside;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float xEntrySpace = 6f, yEntrySpace, xOffset = Utils.convertDpToPixel(5f), yOffset = Utils.convertDpToPixel(3f);
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { horizontalAlignment = value; }
    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment value) { verticalAlignment = value; }
    public LegendOrientation getOrientation() { return orientation; }
    public void setOrientation(LegendOrientation value) { orientation = value; }
    public boolean isDrawInsideEnabled() { return drawInside; }
    public void setDrawInside(boolean value) { drawInside = value; }
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
    public float getYEntrySpace() { return yEntrySpace; }
    public void setYEntrySpace(float space) { yEntrySpace = space; }
    /**
     * Fixed at 5 dp in pixels in this stub, since it has no setXOffset as the library does.
     */
    public float getXOffset() { return xOffset; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float dp) { yOffset = Utils.convertDpToPixel(dp); }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    /**
     * Fixed at 10 dp in pixels in this stub; the library returns a field that setTextSize changes.
     */
    public float getTextSize() { return Utils.convertDpToPixel(10f); }
}
