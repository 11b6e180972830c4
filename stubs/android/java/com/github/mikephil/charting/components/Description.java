/* Stand-in for MPAndroidChart 3.1.0 (JitPack only, not served here): the called members only. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
