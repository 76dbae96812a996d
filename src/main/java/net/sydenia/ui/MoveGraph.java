/*
 * Draws a list of edit regions as shapes between two timeline bars: a source bar on row 1 and a
 * target bar on row 4 of six equal rows. setRegions computes bounds and a viewport, updateMoves
 * stores the list, and redraw rebuilds every shape from the viewport and the pane size. Regions
 * whose type is MOVE or EDGE become curved bands joining the two bars, DEL becomes a red block on
 * the source bar and ADD an orange block on the target bar. A click finds the shape under the
 * pointer, maps it back to its region and selects it, which notifies the listener and redraws with
 * that shape highlighted.
 */
package net.sydenia.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;

import net.sydenia.util.Region;

/**
 * Edit List Move Graph
 */
public class MoveGraph extends Pane {

	/**
	 * Outline colours for unselected and selected shapes.
	 */
	public static final Color DEFAULT_STROKE = Color.BLACK;
	public static final Color SELECTED_STROKE = Color.WHITE;

	private static final String RED_BAR = "red-bar";
	private static final String YELLOW_BAR = "yellow-bar";
	private static final String ORANGE_BAR = "orange-bar";
	private static final String GREEN_BAR = "green-bar";
	private static final String[] BAR_STYLES = {RED_BAR, ORANGE_BAR, YELLOW_BAR, GREEN_BAR};

	/**
	 * Read by redraw. updateMoves replaces this property object rather than its contents, so a
	 * reference taken from movesProperty earlier keeps the previous list.
	 */
	private SimpleListProperty<? extends Region> moves = new SimpleListProperty<>(this, "moves");
	protected SimpleListProperty<? extends Region> movesProperty() {
		return moves;
	}

	/**
	 * Rebuilt on every redraw, so its keys are exactly the shapes now on screen; handleClick uses
	 * it to get from a hit shape back to its region.
	 */
	private Map<Shape, Region> shapeToRegion = new HashMap<>();

	/**
	 * Span of all regions, drawn as the upper bar; sourceRegion starts as a copy of it and is
	 * drawn as the lower bar.
	 */
	private Region combinedRegion;
	private Region sourceRegion;
	private Region mergedRegion;
	/**
	 * Visible time span: the pane width always shows viewport.getIn() to viewport.getOut().
	 */
	private Region viewport;
	/**
	 * Null before the first drawing and after a clear, in which case clicks hit nothing.
	 */
	private Group shapeGroup;
	private List<? extends Region> regions;
	private Region selectedRegion;
	private RegionSelectionListener listener;

	public MoveGraph() {
		getStyleClass().add("move-graph");
		setOnScroll(e -> handleScroll(e));
		setOnMouseClicked(e -> handleClick(e));
		// Scales come from the pane's width and height, so any resize redraws.
		layoutBoundsProperty().addListener(e -> redraw());
	}

	/**
	 * Copies the first region so the caller's regions are not changed, then passes each later one
	 * to expand on that copy. Null or an empty list gives null.
	 */
	Region combine(List<? extends Region> regions) {

		Region bounds = null;
		if (regions != null) {
			for (Region r : regions) {
				if (bounds == null) {
					bounds = new Region(r);
				} else {
					bounds.expand(r);
				}
			}
		}
		return bounds;		

	}

	/**
	 * Null or an empty list clears the drawing. Otherwise bounds and the viewport are rebuilt from
	 * the new regions, which resets any pan or zoom.
	 */
	public void setRegions(List<? extends Region> regions) {
		this.regions = regions;
		if (regions != null && !regions.isEmpty()) {
			combinedRegion = combine(regions);
			sourceRegion = new Region(combinedRegion);
			mergedRegion = new Region(combinedRegion, sourceRegion);
			// A separate copy, so pan and zoom change only the viewport and leave mergedRegion as
			// it was.
			viewport = new Region(mergedRegion);
			updateMoves(regions);
		} else {
			// nothing is left to redraw or to click
			mergedRegion = null;
			// A null mergedRegion makes redraw and pan return early.
			shapeGroup = null;
			getChildren().clear();
		}
	}

	public List<? extends Region> getRegions() {
		return regions;
	}

	public void setListener(RegionSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener hears of the selection before the graph redraws; passing null clears the
	 * highlight.
	 */
	public void select(Region region) {
		selectedRegion = region;
		if (listener != null)
			listener.onRegionSelected(region);
		redraw();
	}

	public void updateMoves(List<? extends Region> regions) {
		// Copies the regions into a new observable list. If setRegions has not yet set
		// mergedRegion, the redraw does nothing.
		ObservableList<Region> movesList = FXCollections.observableArrayList(regions);
		moves = new SimpleListProperty<>(movesList);
		redraw();
	}

	private void handleMouse(MouseEvent e) {
	}

	private void handleClick(MouseEvent e) {
		
		// Shapes are tested in child order and the first hit wins. The selected shape is moved to
		// the end by toFront, so where shapes overlap an unselected one earlier in the order is
		// picked first.
		e.consume();
		if (shapeGroup != null) {
			for (Node node : shapeGroup.getChildren()) {

				if (node instanceof Shape) {

					Shape shape = (Shape) node;
					if (shape.contains(e.getX(), e.getY())) {
						Region item = shapeToRegion.get(shape);
						select(item);
						return;
					}
				}
			}
		}

	}

	private void handleScroll(ScrollEvent e) {

		e.consume();
	}

	/**
	 * Shifts the viewport by a twentieth of its duration per count. Example: viewport 0 to 100,
	 * count -2 gives offset -10 and a new span of -10 to 90.
	 */
	private void pan(int count) {

		if (mergedRegion == null)
			return;

		double offset = viewport.getDuration() / 20. * count;
		viewport.setIn(viewport.getIn() + offset);
		viewport.setOut(viewport.getOut() + offset);
		redraw();
	}

	/**
	 * Truncates to a whole percent of the width. Example: width 800, x 399 gives 49; with viewport
	 * 0 to 200 that is time 98.
	 */
	private double timeAt(double x) {
		int percentage = (int) (100. * x / getLayoutBounds().getWidth());
		return viewport.getDuration() * percentage / 100. + viewport.getIn();
	}

	/**
	 * Moves each edge by a tenth of the duration: positive counts widen the span, others narrow
	 * it. Example: 0 to 100 becomes -10 to 110 or 10 to 90.
	 */
	private void zoom(double x, int count) {

		double factor = 1.1;

		double amount = viewport.getDuration() * factor - viewport.getDuration();
		viewport.setIn((count > 0) ? viewport.getIn() - amount : viewport.getIn() + amount);
		viewport.setOut((count > 0) ? viewport.getOut() + amount : viewport.getOut() - amount);
		redraw();
	}

	/**
	 * Redraw this graph
	 */
	private void redraw() {

		if (mergedRegion == null)
			return;

		Group group = new Group();
		Group shapes = new Group();
		Group bars = new Group();
		// Bars go in first so the move shapes paint over them.
		group.getChildren().add(bars);
		group.getChildren().add(shapes);

		Bounds bounds = getLayoutBounds();
		// xScale is pixels per time unit and xPan moves viewport.getIn() to x = 0. Example: width
		// 600, viewport 100 to 300 gives xScale 3 and xPan -300, so time 150 lands at x 150.
		double xScale = bounds.getWidth() / viewport.getDuration();
		// Six rows: bars on rows 1 and 4, with the curves linking them across rows 2 to 4.
		double yScale = bounds.getHeight() / 6.;
		double xPan = - (xScale * viewport.getIn());

		Rectangle sourceBar = new Rectangle(combinedRegion.getIn() * xScale + xPan, 1. * yScale, (combinedRegion.getOut() - combinedRegion.getIn()) * xScale, 1. * yScale);
		sourceBar.setFill(Color.GRAY);
		Rectangle targetBar = new Rectangle(sourceRegion.getIn() * xScale + xPan, 4. * yScale, (sourceRegion.getOut() - sourceRegion.getIn()) * xScale, 1. * yScale);
		targetBar.setFill(Color.GRAY);
		bars.getChildren().add(sourceBar);
		bars.getChildren().add(targetBar);

		Shape selectedShape = null; 
		// Cleared so that shapes from the previous drawing cannot match a click.
		shapeToRegion.clear();
		
		for (Region move : moves) {
			Shape shape = createShape(move, xScale, yScale, xPan);
			shapes.getChildren().add(shape);
			shapeToRegion.put(shape, move);
			// Compared by identity, so only the very region object passed to select is
			// highlighted.
			if (selectedRegion == move)
				selectedShape = shape;
		}

		shapeGroup = shapes;

		// Brings the highlighted shape forward so its outline is not hidden under its neighbours.
		if (selectedShape != null)
			selectedShape.toFront();

		getChildren().clear();
		getChildren().add(group);
	}

	/**
	 * Source x values come from in and out; target x values add delta to both. ADD has no source
	 * side and DEL no target side, so those stay 0. Example: xScale 2, xPan 0, in 10, out 20,
	 * delta 5 gives source 20 to 40 and target 30 to 50.
	 */
	private Shape createShape(Region move, double xScale, double yScale, double xPan) {

		double sx1 = 0.;
		double sx2 = 0.;
		double tx1 = 0.;
		double tx2 = 0.;

		if (move.getType() != Region.ChangeType.ADD) {
			sx1 = (xScale * move.getIn()) + xPan;
			sx2 = (xScale * move.getOut()) + xPan;
		}
		if (move.getType() != Region.ChangeType.DEL) {
			tx1 = (xScale * (move.getIn() + move.getDelta())) + xPan;
			tx2 = (xScale * (move.getOut() + move.getDelta())) + xPan;
		}

		switch (move.getType()) {
			case MOVE:
			case EDGE: {

				// Outlines the source span on rows 1 to 2, curves down to the target span on rows
				// 4 to 5, then curves back up.
				Path path = new Path();
				path.getElements().addAll(
						new MoveTo(sx1, 2. * yScale),
						new LineTo(sx1, 1. * yScale),
						new LineTo(sx2, 1. * yScale),
						new LineTo(sx2, 2. * yScale),
						new CubicCurveTo(sx2, 3. * yScale, tx2, 3. * yScale, tx2, 4. * yScale),
						new LineTo(tx2, 5. * yScale),
						new LineTo(tx1, 5. * yScale),
						new LineTo(tx1, 4. * yScale),
						new CubicCurveTo(tx1, 3. * yScale, sx1, 3. * yScale, sx1, 2. * yScale));

				// A MOVE whose delta is under 0.01 either way is blue, any other MOVE is green,
				// and an EDGE is yellow.
				Color color = (move.getType() == Region.ChangeType.MOVE) ? (Math.abs(move.getDelta()) < .01) ? Color.BLUE : Color.GREEN : Color.YELLOW;
				path.setFill((move == selectedRegion) ? color.brighter() : color);
				path.setOpacity(.8);
				path.setStroke((move == selectedRegion) ? SELECTED_STROKE : DEFAULT_STROKE);
				path.setStrokeType((move == selectedRegion) ? StrokeType.OUTSIDE : StrokeType.CENTERED);
				path.setStrokeWidth((move == selectedRegion) ? 2 : 1);
				path.setSmooth(true);
				return path;
			}
			case DEL: {

				// A deletion is marked on the source bar only.
				Rectangle rd = new Rectangle(sx1, 1. * yScale, sx2 - sx1, 1. * yScale);
				rd.setFill((move == selectedRegion) ? Color.RED.brighter() : Color.RED);
				rd.setOpacity(.8);
				rd.setStroke((move == selectedRegion) ? SELECTED_STROKE : DEFAULT_STROKE);		
				rd.setStrokeType((move == selectedRegion) ? StrokeType.OUTSIDE : StrokeType.CENTERED);
				rd.setStrokeWidth((move == selectedRegion) ? 2 : 1);
				rd.setSmooth(true);
				return rd;
			}
			case ADD: {
				
				// An addition is marked on the target bar only.
				Rectangle ra = new Rectangle(tx1, 4. * yScale, tx2 - tx1, 1. * yScale);
				ra.setFill((move == selectedRegion) ? Color.ORANGE.brighter() : Color.ORANGE);
				ra.setOpacity(.8);
				ra.setStroke((move == selectedRegion) ? SELECTED_STROKE : DEFAULT_STROKE);		
				ra.setStrokeType((move == selectedRegion) ? StrokeType.OUTSIDE : StrokeType.CENTERED);
				ra.setStrokeWidth((move == selectedRegion) ? 2 : 1);
				ra.setSmooth(true);
				return ra;
			}
		}

		// Reached only for a type outside the four cases above.
		return null;
	}
}
