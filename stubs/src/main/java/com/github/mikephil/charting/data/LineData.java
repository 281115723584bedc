// Stand-in for MPAndroidChart 2.x's LineData (the registries serve only another API): the x labels
// and the line data sets of a LineChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
