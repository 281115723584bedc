// Stand-in for MPAndroidChart 2.x's Legend (the registries serve only another API). The only
// chart in the app switches its legend off, so LineChart draws none and these settings are
// accepted and not used.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {
	public enum LegendPosition { BELOW_CHART_CENTER }

	public enum LegendForm { CIRCLE }

	public void setEnabled(boolean enabled) { }
	public void setTextColor(int color) { }
	public void setTextSize(float size) { }
	public void setTypeface(Typeface tf) { }
	public void setWordWrapEnabled(boolean enabled) { }
	public void setMaxSizePercent(float percent) { }
	public void setPosition(LegendPosition pos) { }
	public void setForm(LegendForm form) { }
	public void setFormSize(float size) { }
	public void setXEntrySpace(float space) { }
	public void setYEntrySpace(float space) { }
	public void setFormToTextSpace(float space) { }
}
