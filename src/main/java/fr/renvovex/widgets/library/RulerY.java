/*
 * Draws a vertical ruler in a JavaFX Pane: an axis line and graduationCount + 2 evenly spaced
 * ticks from the bottom up, optionally labelled from startingValue to endingValue. build creates
 * the Pane and must run before updateX or updateY. updateY recomputes the spacing between ticks
 * from the new height; both then clear the Pane and redraw everything. Positions come from the
 * available size multiplied by widthRatio and heightRatio, computed with BigDecimal.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.widgets.shared.Widget;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

public class RulerY extends Widget {

	private final float STROKE_WIDTH = 2;
	private final float BOTTOM_GAP = 1;
	private final float SPACE_X_WITH_CONTENT = 1.2f;
	private final float VALUE_LABEL_RIGHT_MARGIN = 1f; // SPACE

	/**
	 * Last sizes given to updateX and updateY; both start at 0, so the first drawing uses zero for
	 * whichever is not yet set.
	 */
	private Number xLength = 0, yLength = 0;

	/**
	 * Vertical distance between ticks, set by updateUnit.
	 */
	private float currentUnitHeight = 0;

	/**
	 * Never changed here, so subtracting it from startY (and lineHeight from startX) removes
	 * nothing.
	 */
	private float startingSpace = 0;
	private float lineHeight = 0;

	private float heightRatio = 0;
	private float widthRatio = 0;
	private float startX = 0, startY = 0;

	private int graduationWidth = 6;
	private int graduationCount = 0;
	private int startingValue = 0, endingValue = 0;
	private boolean displayLabels = false;

	public RulerY(int graduationCount, float heightRatio, float widthRatio) {
		super("ruler_y");
		this.graduationCount = graduationCount;
		this.heightRatio = heightRatio;
		this.widthRatio = widthRatio;

	}

	/**
	 * The axis runs from BOTTOM_GAP above startY up to y = 0, placed STROKE_WIDTH +
	 * SPACE_X_WITH_CONTENT, that is 3.2, left of startX.
	 */
	private void createVertical() {
		float startLineX = new BigDecimal(startX)
				.subtract(new BigDecimal(STROKE_WIDTH).add(new BigDecimal(SPACE_X_WITH_CONTENT))).floatValue();
		float startLineY = new BigDecimal(startY).subtract(new BigDecimal(BOTTOM_GAP)).floatValue();
		Line line = new Line(startLineX, startLineY, startLineX, 0);
		line.setStrokeWidth(STROKE_WIDTH);
		line.setSmooth(true);
		((Pane) getRootNode()).getChildren().add(line);

	}

	/**
	 * Ticks are graduationWidth wide and end at the axis x. They are drawn from startY - 1 upward.
	 * With the updateUnit example (99 available, 4 graduations, step 19.8), the 6 ticks fall at
	 * 99, 79.2, 59.4, 39.6, 19.8 and 0.
	 */
	private void graduate() {
		float startLineX = new BigDecimal(startX)
				.subtract(new BigDecimal(STROKE_WIDTH).add(new BigDecimal(SPACE_X_WITH_CONTENT)))
				.subtract(new BigDecimal(graduationWidth)).floatValue();
		float startLineY = new BigDecimal(startY).subtract(new BigDecimal(BOTTOM_GAP)).floatValue();
		int lastVisibleValue = startingValue;
		int totalPts = new BigDecimal(graduationCount).add(new BigDecimal(2)).intValue();
		BigDecimal valueUnit = getValueUnit();
		for (int i = 0; i < totalPts; i++) {
			Line graduation = new Line(startLineX, startLineY, startLineX + graduationWidth, startLineY);
			graduation.setStrokeWidth(STROKE_WIDTH);
			graduation.setSmooth(true);
			((Pane) getRootNode()).getChildren().add(graduation);
			if (displayLabels) {
				Text t = new Text();
				// The top label shows endingValue exactly rather than the computed value, which
				// can be off because the step is rounded to 2 decimals and then truncated to int.
				if (i == totalPts - 1) {
					t.setText(endingValue + "");
				} else {
					t.setText(+lastVisibleValue + "");
				}
				t.getStyleClass().add("rule-y-label");
				float textX = new BigDecimal(startLineX)
						.subtract(new BigDecimal(t.getLayoutBounds().getWidth()).add(new BigDecimal(VALUE_LABEL_RIGHT_MARGIN)))
						.floatValue();
				// The label baseline sits a quarter of the text height below the tick, minus 1.
				float textY =

						new BigDecimal(startLineY)
								.add(new BigDecimal(t.getLayoutBounds().getHeight()).divide(new BigDecimal(4), 2,
										RoundingMode.HALF_DOWN))
								.subtract(new BigDecimal(2).divide(new BigDecimal(2), 2, RoundingMode.HALF_DOWN))
								.floatValue();

				t.setX(textX);
				t.setY(textY);
				((Pane) getRootNode()).getChildren().add(t);
				// Each value is computed from startingValue and the step, then truncated to an int;
				// for example, 0 to 10 with 2 graduations gives a step of 3.33 and labels 0, 3, 6, 10.
				lastVisibleValue = new BigDecimal(startingValue).add(valueUnit.multiply(new BigDecimal(i + 1)))
						.intValue();
			}
			startLineY = new BigDecimal(startLineY).subtract(new BigDecimal(currentUnitHeight)).floatValue();

		}
	}

	/**
	 * A width change only moves the drawing; the tick spacing is kept.
	 */
	public void updateX(Number xLength) {
		this.xLength = xLength;
		updateAfterResizing();
	}

	public void updateY(Number yLength) {
		this.yLength = yLength;
		updateUnit();
		updateAfterResizing();
	}

	/**
	 * The drawable height is split into graduationCount + 1 gaps, rounded to 2 decimals. For
	 * example, yLength 200 with heightRatio 0.5 and 4 graduations gives (100 - 1) / 5 = 19.8. When
	 * totalPts is 0 or less, the previous spacing is kept.
	 */
	private void updateUnit() {
		int totalPts = new BigDecimal(graduationCount).add(new BigDecimal(1)).intValue();
		if (totalPts > 0) {
			float log_y_length = new BigDecimal(yLength.floatValue()).multiply(new BigDecimal(heightRatio))
					.subtract(new BigDecimal(BOTTOM_GAP)).floatValue();
			currentUnitHeight = new BigDecimal(log_y_length).divide(new BigDecimal(totalPts), 2, RoundingMode.HALF_DOWN)
					.floatValue();
		}
	}

	/**
	 * Value step per tick, (endingValue - startingValue) / (graduationCount + 1), rounded to 2
	 * decimals; it is 0 when totalPts is 0 or less.
	 */
	private BigDecimal getValueUnit() {
		int totalPts = new BigDecimal(graduationCount).add(new BigDecimal(1)).intValue();
		if (totalPts > 0) {
			float value_delta = new BigDecimal(endingValue).subtract(new BigDecimal(startingValue)).floatValue();
			return new BigDecimal(value_delta).divide(new BigDecimal(totalPts), 2, RoundingMode.HALF_DOWN);
		} else {
			return new BigDecimal(0);
		}
	}

	public RulerY withStartingValue(int startingValue) {
		this.startingValue = startingValue;
		return this;
	}

	public RulerY withEndingValue(int endingValue) {
		this.endingValue = endingValue;
		return this;
	}

	public RulerY withLabel(boolean displayLabels) {
		this.displayLabels = displayLabels;
		return this;
	}

	@Override
	protected float getWidthBindingRatio() {
		return 0;
	}

	@Override
	protected float getHeightBindingRatio() {
		return 0;
	}

	@Override
	public Widget withAllOptions() {
		return null;
	}

	/**
	 * Labels are switched off when endingValue is not above startingValue, so an empty or reversed
	 * range is drawn without numbers.
	 */
	@Override
	public Region build() {
		if (startingValue == endingValue) {
			displayLabels = false;
		} else if (endingValue < startingValue) {
			displayLabels = false;
		}

		setRootNode(new Pane());
		getRootNode().getStyleClass().add("widget-container");
		getRootNode().getStyleClass().add("rulerY-container");
		return getRootNode();
	}

	/**
	 * Every position depends on both sizes, so all nodes are cleared and redrawn rather than
	 * moved.
	 */
	@Override
	protected void updateAfterResizing() {
		((Pane) getRootNode()).getChildren().clear();
		startX = new BigDecimal(xLength.floatValue()).multiply(new BigDecimal(widthRatio))
				.subtract(new BigDecimal(lineHeight)).floatValue();
		startY = new BigDecimal(yLength.floatValue()).multiply(new BigDecimal(heightRatio))
				.subtract(new BigDecimal(startingSpace)).floatValue();
		createVertical();
		graduate();

	}

}
