/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }
    public PieDataSet getDataSet() { return dataSet; }
    public void setHighlightEnabled(boolean enabled) { dataSet.setHighlightEnabled(enabled); }
}
