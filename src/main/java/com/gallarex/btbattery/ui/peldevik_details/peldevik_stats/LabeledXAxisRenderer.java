/*
 * Draws the chart's x axis labels, with an extra row of labels computed by a supplied formatter.
 * renderAxisLabels is the entry point. It first draws vertical lines at cached positions, then
 * sets the label paint and anchor for the axis position. In the two-sided position it draws the
 * formatter's labels along the top before the inherited labels along the bottom. drawValueLabels
 * converts entry values to pixels, keeps one Label per run of equal texts and centers each over
 * the span its run covers, while computeAxis clears the cached positions whenever the axis range
 * is recomputed.
 */
package com.gallarex.btbattery.ui.peldevik_details.peldevik_stats;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.common.collect.Lists;

import java.util.List;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.renderer.XAxisRenderer;

import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.google.common.base.Objects;

/**
 * X axis renderer that draws formatted labels once per run of equal texts,
 * centered over the range they cover.
 */
public class LabeledXAxisRenderer extends XAxisRenderer {

	/**
	 * Axis values for the vertical lines; null or empty makes drawLimitLines draw nothing. Set to
	 * null in computeAxis.
	 */
	private float[] cachedPositions;
	/**
	 * Source of the top-row label texts; null makes drawValueLabels fall back to the inherited
	 * labels.
	 */
	private ValueFormatter formatter;

	/**
	 * The callback argument is not stored.
	 */
	public LabeledXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, ValueFormatter formatter, RendererCallback callback) {
		super(viewPortHandler, xAxis, trans);
		this.formatter = formatter;
	}

	/**
	 * draws the limit lines once positions have been calculated
	 */
	private void drawLimitLines(Canvas canvas) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		if (cachedPositions == null || cachedPositions.length == 0) {
			return;
		}

		// Saves the canvas so the clip to the grid area is undone by restoreToCount below and does
		// not affect later drawing.
		int saveId = canvas.save();
		canvas.clipRect(getGridClippingRect());

		int size = cachedPositions.length;
		int digPerEntry = 2;
		// Each position becomes an x,y pair because pointValuesToPixel takes interleaved pairs;
		// both slots get the value, but only the x slot is read after the transform.
		float[] vertices = new float[size * digPerEntry];
		for (int i = 0; i < vertices.length; i+=digPerEntry) {
			vertices[i] = cachedPositions[i/digPerEntry];
			vertices[i+1] = cachedPositions[i/digPerEntry];
		}

		mTrans.pointValuesToPixel(vertices);

		preparePaint();

		Path limitLinePath = new Path();
		for (int i = 0; i < vertices.length; i+= digPerEntry) {
			// Each line spans the full content height at its pixel x; the path is reset after
			// drawing so earlier lines are not drawn again.
			limitLinePath.moveTo(vertices[i], mViewPortHandler.contentBottom());
			limitLinePath.lineTo(vertices[i], mViewPortHandler.contentTop());
			canvas.drawPath(limitLinePath, paint);
			limitLinePath.reset();
		}

		canvas.restoreToCount(saveId);
	}

	private void preparePaint() {
		// The paint is created once and reused, but its settings are reapplied on each call so
		// changes to the axis grid color, width and dash take effect.
		if (paint == null) {
			paint = new Paint();
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mXAxis.getGridColor());
		// Lines are four times the axis grid width, e.g. a grid width of 1 gives 4.
		paint.setStrokeWidth(
			mXAxis.getGridLineWidth()*4
		);
		paint.setPathEffect(mXAxis.getGridDashPathEffect());
	}

	@Override protected void computeAxis(float minX, float maxX) {
		super.computeAxis(minX, maxX);
		// Cached positions belong to the previous range, so they are dropped whenever the axis is
		// recomputed.
		cachedPositions = null;
	}

	@Override public void renderAxisLabels(Canvas c) {
		drawLimitLines(c);
		if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
			return;
		}

		float xoffset = mXAxis.getYOffset();
		mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
		mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
		mAxisLabelPaint.setColor(mXAxis.getTextColor());

		// Pooled point used as the text anchor: x 0.5 centers each label on its x, y 1 places the
		// text above the given y and y 0 below it. It goes back to the pool at the end.
		MPPointF pointF = MPPointF.getInstance(0f, 0f);
		final float position;
		if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
			pointF.x = 0.5f;
			pointF.y = 1f;
			position = mViewPortHandler.contentTop() - xoffset;
		} else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE) {
			pointF.x = 0.5f;
			pointF.y = 1f;
			position = mViewPortHandler.contentTop() + xoffset + mXAxis.mLabelRotatedHeight;
		} else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
			pointF.x = 0.5f;
			pointF.y = 0f;
			position = mViewPortHandler.contentBottom() + xoffset;
		} else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE) {
			pointF.x = 0.5f;
			pointF.y = 0f;
			position = mViewPortHandler.contentBottom() - xoffset - mXAxis.mLabelRotatedHeight;
		} else { // mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED
			pointF.x = 0.5f;
			pointF.y = 1f;
			// Two-sided: the formatter's run labels go above the content, then the anchor is
			// switched for the inherited labels below it.
			drawValueLabels(c, mViewPortHandler.contentTop() - xoffset, pointF);
			pointF.x = 0.5f;
			pointF.y = 0f;
			position = mViewPortHandler.contentBottom() + xoffset;
		}

		drawLabels(c, position, pointF);

		MPPointF.recycleInstance(pointF);

	}

	private void drawValueLabels(Canvas anchor, float margin, MPPointF left) {
		if (formatter == null) {
			drawLabels(anchor, margin, left);
			return;
		}

		// Despite its name this is the label rotation angle, passed to drawLabel as the angle.
		float yoffset = mXAxis.getLabelRotationAngle();
		boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

		final int labelCount = mXAxis.mEntryCount;

		final int entries = labelCount * 2;
		// Holds x and y pairs for pointValuesToPixel. Only the x slots are filled and read.
		float[] position = new float[entries];

		for (int i = 0; i < position.length; i += 2) {

			// only fill x values
			if (centeringEnabled) {
				// Centered entries sit between ticks; the text below is still taken from the
				// uncentered entry at the same index.
				position[i] = mXAxis.mCenteredEntries[i / 2];
			} else {
				position[i] = mXAxis.mEntries[i / 2];
			}
		}

		mTrans.pointValuesToPixel(position);

		// Collect one label per run of equal texts and skip the ones out of the content area
		List<Label> X = Lists.newArrayList();
		for (int i = 0; i < position.length; i += 2) {
			final float v = position[i];
			// Ticks outside the visible content are skipped, so a run partly scrolled off starts
			// at its first visible tick.
			if (!mViewPortHandler.isInBoundsX(v)) continue;

			String label = formatter.getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
			// Example: texts A, A, B, B, B give two labels, at the pixel x of the first A and of
			// the first B.
			if (X.isEmpty() || !Objects.equal(X.get(X.size() - 1).text, label)) {
				X.add(new Label(v, label));
			}
		}

		// With a single run, its label is centered in the content width.
		if (X.size() == 1) {
			final Label label = X.get(0);
			final float x1 = mViewPortHandler.contentLeft();
			final float midle = mViewPortHandler.contentWidth() / 2;
			final float centered = x1 + midle;
			drawLabel(anchor, label.text, centered, margin, left, yoffset);
		} else if (X.size() >= 2) {
			// Distance between two neighbouring label positions
			final float groupWidth = position[2] - position[0];

			for (int i = 0; i < X.size(); i++) {
				Label label = X.get(i);

				float x1;
				if (i == 0) { // first/left
					x1 = mViewPortHandler.contentLeft();
				} else {
					// A later run's span starts one step before its first tick.
					x1 = X.get(i).position - groupWidth;
				}

				float x2;
				if (i >= X.size() - 1) {
					x2 = mViewPortHandler.contentRight();
				} else {
					x2 = X.get(i + 1).position;
				}

				// Example: step 50, runs at 100 and 400, content 0 to 600. First: x1 0, x2 400,
				// center 200, kept as min(200, 350) = 200. Second: x1 350, x2 600, center 475,
				// kept as max(475, 400) = 475.
				final float midle = (x2 - x1) / 2;
				final float centered = x1 + midle;
				final float finalPosition;
				if (i == 0) {
					// Keep the first label before the start of the second run
					finalPosition = Math.min(centered, X.get(i + 1).position - groupWidth);
				} else {
					// Keep every other label at or after the start of its own run
					finalPosition = Math.max(centered, label.position);
				}

				drawLabel(anchor, label.text, finalPosition, margin, left, yoffset);
			}
		}

	}

	public interface RendererCallback {}

	protected Paint paint;

	/**
	 * Pixel x of a run's first visible tick and that run's text.
	 */
	private class Label{
		private final float position;
		private final String text;
		public Label(float position, String text) {
			this.position = position;
			this.text = text;
		}
	}
}
