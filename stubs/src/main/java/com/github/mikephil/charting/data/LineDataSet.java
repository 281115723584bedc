// Stand-in for MPAndroidChart 2.x's LineDataSet (the registries serve only another API): the
// entries of one line and how LineChart draws it. There is no touch highlighting here, so the
// highlight colour is accepted and not used.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;
	private float lineWidth = 1f, circleSize = 4f;
	private int color = Color.rgb(140, 234, 255), circleColor = color;
	private boolean drawCircles = true, drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() { return yVals; }
	public float getLineWidth() { return lineWidth; }
	public float getCircleSize() { return circleSize; }
	public int getColor() { return color; }
	public int getCircleColor() { return circleColor; }
	public boolean isDrawCirclesEnabled() { return drawCircles; }
	public boolean isDrawValuesEnabled() { return drawValues; }

	public void setLineWidth(float width) { lineWidth = width; }
	public void setCircleSize(float size) { circleSize = size; }
	public void setColor(int color) { this.color = color; }
	public void setCircleColor(int color) { circleColor = color; }
	public void setHighLightColor(int color) { }
	public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
	public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
