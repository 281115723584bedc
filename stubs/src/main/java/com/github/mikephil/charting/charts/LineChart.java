// Stand-in for MPAndroidChart 2.x's LineChart (the registries serve only another API): a View that
// draws its LineData with the Canvas - optional grid background, grid lines, axis lines, y labels
// beside the chart, x labels below or above it (skipping labelsToSkip between two), each data set
// as a line with circles and values, and the description at the lower right. It takes no
// gestures, so the touch/drag/zoom settings are accepted and not used.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Redraws the whole chart in each onDraw from the current LineData and axis settings, handling no
 * touches and drawing no legend, unlike MPAndroidChart's LineChart, which supports dragging and
 * zooming and draws its legend unless it is disabled.
 */
public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF box = new RectF();
	private LineData data;
	private String description = "", noDataTextDescription;
	private boolean drawGridBackground = true;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() { return xAxis; }
	public YAxis getAxisLeft() { return axisLeft; }
	public YAxis getAxisRight() { return axisRight; }
	public Legend getLegend() { return legend; }
	public LineData getData() { return data; }

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void setDescription(String desc) { description = desc; }
	public void setNoDataTextDescription(String text) { noDataTextDescription = text; }
	public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
	/**
	 * These gesture setters have empty bodies because the view takes no touches; in MPAndroidChart
	 * they switch on or off the chart's double-tap zoom, touch, drag, scale and pinch-zoom
	 * handling.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) { }
	public void setTouchEnabled(boolean enabled) { }
	public void setDragEnabled(boolean enabled) { }
	public void setScaleEnabled(boolean enabled) { }
	public void setPinchZoom(boolean enabled) { }

	public void setHardwareAccelerationEnabled(boolean enabled) {
		setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
	}

	/** onDraw works everything out from the data each time, so there is nothing to recompute. */
	public void notifyDataSetChanged() {
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		float dp = getResources().getDisplayMetrics().density, w = getWidth(), h = getHeight();
		paint.setTextSize(10 * dp);
		paint.setStyle(Paint.Style.FILL);
		if (data == null) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			// The no-data text here is fixed, while MPAndroidChart lets setNoDataText replace it.
			c.drawText("No chart data available.", w / 2, h / 2, paint);
			if (noDataTextDescription != null) {
				c.drawText(noDataTextDescription, w / 2, h / 2 + 14 * dp, paint);
			}
			return;
		}
		List<String> xs = data.getXVals();
		float dMin = Float.MAX_VALUE, dMax = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				dMin = Math.min(dMin, e.getVal());
				dMax = Math.max(dMax, e.getVal());
			}
		}
		if (dMin > dMax) {
			dMin = 0;
			dMax = 1;
		}
		float[] lRange = axisLeft.range(dMin, dMax), rRange = axisRight.range(dMin, dMax);
		float[] lVals = axisLeft.labelValues(lRange[0], lRange[1]), rVals = axisRight.labelValues(rRange[0], rRange[1]);
		float textH = -paint.ascent(), halfX = 0;
		for (String s : xs) {
			halfX = Math.max(halfX, paint.measureText(s) / 2);
		}
		float left = Math.max(6 * dp, halfX), right = Math.max(6 * dp, halfX), top = 10 * dp, bottom = 6 * dp;
		if (axisLeft.isDrawLabelsEnabled()) {
			left = Math.max(left, widest(lVals, lRange) + 8 * dp);
		}
		if (axisRight.isDrawLabelsEnabled()) {
			right = Math.max(right, widest(rVals, rRange) + 8 * dp);
		}
		boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (xAxis.isDrawLabelsEnabled()) {
			if (xBottom) {
				bottom += textH + 6 * dp;
			} else {
				top += textH + 6 * dp;
			}
		}
		box.set(left, top, w - right, h - bottom);
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			c.drawRect(box, paint);
		}

		// x: grid lines and labels at every (labelsToSkip + 1)-th label, then the axis line
		float stepX = box.width() / Math.max(1, xs.size() - 1);
		for (int i = 0; i < xs.size(); i += xAxis.getLabelsToSkip() + 1) {
			float x = box.left + i * stepX;
			if (xAxis.isDrawGridLinesEnabled()) {
				line(c, x, box.top, x, box.bottom, xAxis.getGridColor(), 1);
			}
			if (xAxis.isDrawLabelsEnabled()) {
				boolean clip = xAxis.isAvoidFirstLastClippingEnabled();
				paint.setTextAlign(clip && i == 0 ? Paint.Align.LEFT
						: clip && i == xs.size() - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
				paint.setColor(Color.DKGRAY);
				c.drawText(xs.get(i), x, xBottom ? box.bottom + 4 * dp + textH : box.top - 4 * dp, paint);
			}
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			float y = xBottom ? box.bottom : box.top;
			line(c, box.left, y, box.right, y, Color.DKGRAY, xAxis.getAxisLineWidth() * dp);
		}

		drawYAxis(c, axisLeft, lRange, lVals, true, dp, textH);
		drawYAxis(c, axisRight, rRange, rVals, false, dp, textH);

		// the data sets, on the left axis
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getYVals();
			path.reset();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				// Every set is plotted against the left axis's range, whereas MPAndroidChart uses
				// the right axis for a set whose axis dependency is set to it.
				float x = box.left + e.getXIndex() * stepX, y = y(e.getVal(), axisLeft, lRange);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * dp);
			paint.setColor(set.getColor());
			c.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			for (Entry e : entries) {
				float x = box.left + e.getXIndex() * stepX, y = y(e.getVal(), axisLeft, lRange);
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getCircleColor());
					c.drawCircle(x, y, set.getCircleSize() * dp, paint);
				}
				if (set.isDrawValuesEnabled()) {
					paint.setColor(Color.DKGRAY);
					c.drawText(String.format(Locale.US, "%.1f", e.getVal()), x, y - set.getCircleSize() * dp - 3 * dp, paint);
				}
			}
		}

		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		c.drawText(description, box.right - 2 * dp, box.bottom - 4 * dp, paint);
	}

	private void drawYAxis(Canvas c, YAxis axis, float[] range, float[] vals, boolean isLeft, float dp, float textH) {
		float edge = isLeft ? box.left : box.right;
		paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
		for (float v : vals) {
			float y = y(v, axis, range);
			if (axis.isDrawGridLinesEnabled()) {
				line(c, box.left, y, box.right, y, axis.getGridColor(), 1);
			}
			if (axis.isDrawLabelsEnabled()) {
				paint.setColor(Color.DKGRAY);
				c.drawText(label(v, range, vals.length), isLeft ? edge - 4 * dp : edge + 4 * dp, y + textH / 2, paint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			line(c, edge, box.top, edge, box.bottom, Color.DKGRAY, axis.getAxisLineWidth() * dp);
		}
	}

	private float y(float v, YAxis axis, float[] range) {
		float f = (v - range[0]) / (range[1] - range[0]) * box.height();
		return axis.isInverted() ? box.top + f : box.bottom - f;
	}

	private float widest(float[] vals, float[] range) {
		float max = 0;
		for (float v : vals) {
			max = Math.max(max, paint.measureText(label(v, range, vals.length)));
		}
		return max;
	}

	// whole numbers when the range and its label step are whole, else one decimal
	private static String label(float v, float[] range, int count) {
		float step = (range[1] - range[0]) / (count - 1);
		boolean whole = step == Math.round(step) && range[0] == Math.round(range[0]);
		return String.format(Locale.US, whole ? "%.0f" : "%.1f", v);
	}

	private void line(Canvas c, float x0, float y0, float x1, float y1, int color, float width) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		c.drawLine(x0, y0, x1, y1, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
