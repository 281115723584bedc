// Stand-in for MPAndroidChart 2.x's XAxis (the registries serve only another API): where LineChart
// puts the x labels and how many it skips between two drawn ones.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	public enum XAxisPosition { TOP, BOTTOM }

	private XAxisPosition position = XAxisPosition.TOP;
	private int labelsToSkip;
	private boolean avoidFirstLastClipping;

	public XAxisPosition getPosition() { return position; }
	public int getLabelsToSkip() { return labelsToSkip; }
	public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }

	public void setPosition(XAxisPosition pos) { position = pos; }
	public void setLabelsToSkip(int count) { labelsToSkip = Math.max(0, count); }
	public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }
}
