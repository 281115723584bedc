// Stand-in for MPAndroidChart 2.x's YAxis (the registries serve only another API): the value range
// of the axis (fixed minimum/maximum, or the data's range plus the top/bottom space in percent,
// from zero when startAtZero) and the label values drawn on it, evenly spaced. Labels are always
// drawn outside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public enum YAxisLabelPosition { OUTSIDE_CHART }

	private float min = Float.NaN, max = Float.NaN, spaceTop = 10f, spaceBottom = 10f;
	private int labelCount = 6;
	private boolean inverted, showOnlyMinMax, startAtZero = true;

	public void setAxisMaxValue(float value) { max = value; }
	public void setAxisMinValue(float value) { min = value; }
	public void setInverted(boolean enabled) { inverted = enabled; }
	public void setSpaceTop(float percent) { spaceTop = percent; }
	public void setSpaceBottom(float percent) { spaceBottom = percent; }
	public void setShowOnlyMinMax(boolean enabled) { showOnlyMinMax = enabled; }
	public void setStartAtZero(boolean enabled) { startAtZero = enabled; }
	public void setPosition(YAxisLabelPosition pos) { }

	/** The labels are always spread evenly over the range, so {@code force} changes nothing. */
	public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, count); }

	public boolean isInverted() { return inverted; }

	/** {bottom, top} of the axis for data between dataMin and dataMax. */
	public float[] range(float dataMin, float dataMax) {
		float span = dataMax - dataMin == 0 ? 1 : dataMax - dataMin;
		float lo = !Float.isNaN(min) ? min : startAtZero ? Math.min(0, dataMin) : dataMin - span * spaceBottom / 100f;
		float hi = !Float.isNaN(max) ? max : dataMax + span * spaceTop / 100f;
		return new float[] { lo, hi == lo ? lo + 1 : hi };
	}

	public float[] labelValues(float lo, float hi) {
		int n = showOnlyMinMax ? 2 : labelCount;
		float[] v = new float[n];
		for (int i = 0; i < n; i++) {
			v[i] = lo + (hi - lo) * i / (n - 1);
		}
		return v;
	}
}
