// Stand-in for MPAndroidChart 2.x's Entry (the registries serve only another API): one value at
// an x index (the position in LineData's x labels).
package com.github.mikephil.charting.data;

public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
