// Stand-in for MPAndroidChart 2.x's AxisBase (the registries serve only another API): the settings
// XAxis and YAxis share, read by LineChart when it draws.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase {
	private boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;
	private int gridColor = Color.GRAY;
	private float axisLineWidth = 1f;

	public boolean isDrawGridLinesEnabled() { return drawGridLines; }
	public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
	public boolean isDrawLabelsEnabled() { return drawLabels; }
	public int getGridColor() { return gridColor; }
	public float getAxisLineWidth() { return axisLineWidth; }

	public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
	public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
	public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
	public void setGridColor(int color) { gridColor = color; }
	public void setAxisLineWidth(float width) { axisLineWidth = width; }
}
