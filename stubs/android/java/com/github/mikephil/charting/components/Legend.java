/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.utils.Utils;

/** Where and how the chart draws its legend (one coloured square and label per slice). */
public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside = false;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float xOffset = Utils.convertDpToPixel(5f);
    private float yOffset = Utils.convertDpToPixel(3f);
    private int textColor = Color.BLACK;
    private final float textSize = Utils.convertDpToPixel(10f);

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

    /** Space between horizontal entries, in dp. */
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }

    /** Space between vertical entries, in dp. */
    public float getYEntrySpace() { return yEntrySpace; }
    public void setYEntrySpace(float space) { yEntrySpace = space; }

    /** In pixels; the setter takes dp. */
    public float getXOffset() { return xOffset; }
    public void setXOffset(float dp) { xOffset = Utils.convertDpToPixel(dp); }

    /** In pixels; the setter takes dp. */
    public float getYOffset() { return yOffset; }
    public void setYOffset(float dp) { yOffset = Utils.convertDpToPixel(dp); }

    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }

    public float getTextSize() { return textSize; }
}
