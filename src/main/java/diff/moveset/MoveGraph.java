/*
 * A JavaFX pane that draws a moveset as two gray bars, source clips above and target clips below.
 * Each move is a green ribbon joining its source and target spans, each delete a red box on the
 * source bar, and each add an orange box on the target bar. setMoveset derives the regions and
 * entries, and redraw rebuilds the whole scene from them on resize, pan, zoom, selection or new
 * moves. Scrolling pans and Alt-scrolling zooms a shared view window, and a click hit-tests the
 * drawn shapes to select a move and notify the listener.
 */
package diff.moveset;

import java.util.ArrayList;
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
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;

import org.jscience.mathematics.number.Rational;

public class MoveGraph extends Pane {

	public static final Color BLACK = Color.BLACK;
	public static final Color WHITE = Color.WHITE;

	private static final String RED_BAR_CLASS = "red-bar";
	private static final String YELLOW_BAR_CLASS = "yellow-bar";
	private static final String ORANGE_BAR_CLASS = "orange-bar";
	private static final String GREEN_BAR_CLASS = "green-bar";
	private static final String[] BAR_CLASSES = { RED_BAR_CLASS, ORANGE_BAR_CLASS, YELLOW_BAR_CLASS, GREEN_BAR_CLASS };

	private SimpleListProperty<MoveEntry> moves = new SimpleListProperty<>(this, "moves");
	private Region sourceRegion;
	private Region targetRegion;
	/**
	 * The union of the source and target spans; null means there is nothing to draw, and pan, zoom
	 * and redraw all stop early on it.
	 */
	private Region fullRegion;
	/**
	 * The visible time window, stretched over the full pane width; pan and zoom change it in
	 * place, which is why setMoveset gives it its own copy rather than sharing fullRegion.
	 */
	private Region viewRegion;
	/**
	 * Shapes from the latest redraw, used for click hit-testing; null until something is drawn.
	 */
	private Group moveShapes;
	private Moveset moveset;
	/**
	 * Matched by reference against each entry's operation, so only the very object passed to
	 * selectMove is highlighted.
	 */
	private EditOperation selectedMove;
	private MoveListener listener;

	private Map<Shape, MoveEntry> shapeToMove = new HashMap<>();

	public MoveGraph() {
		super();
		getStyleClass().add("move-graph");
		setOnScroll(event -> handleScroll(event));
		setOnMouseClicked(event -> handleClick(event));
		layoutBoundsProperty().addListener(event -> redraw());
	}

	/**
	 * The view starts as the union of the source and target spans, so both bars fit the full
	 * width. A side with no clips (all added or all deleted) is an empty span where the other side
	 * starts; with no clips on either side nothing is drawn.
	 */
	public void setMoveset(Moveset moveset) {
		this.moveset = moveset;
		sourceRegion = moveset.sourceRegion();
		targetRegion = moveset.targetRegion();
		if (sourceRegion == null && targetRegion != null)
			sourceRegion = new Region(targetRegion.getStart(), targetRegion.getStart());
		if (targetRegion == null && sourceRegion != null)
			targetRegion = new Region(sourceRegion.getStart(), sourceRegion.getStart());
		fullRegion = sourceRegion != null ? new Region(sourceRegion, targetRegion) : null;
		viewRegion = fullRegion != null ? new Region(fullRegion) : null;

		List<MoveEntry> items = new ArrayList<>();

		for (EditOperation move : moveset.getMoves()) {
			items.add(new MoveEntry(moveset, move));
		}

		setMoves(items);
	}

	public Moveset getMoveset() {
		return moveset;
	}

	public void setListener(MoveListener in) {
		listener = in;
	}

	/**
	 * The listener is told before the redraw, and is told again even when the same move is
	 * selected a second time.
	 */
	public void selectMove(EditOperation move) {
		selectedMove = move;
		if (listener != null) {
			listener.moveSelected(move);
		}
		redraw();
	}

	public void setMoves(List<MoveEntry> items) {
		ObservableList<MoveEntry> moves = FXCollections.observableArrayList(items);
		this.moves = new SimpleListProperty<MoveEntry>(moves);
		redraw();
	}

	private void onMousePressed(MouseEvent event) {
	}

	private void handleClick(MouseEvent event) {
		event.consume();

		if (moveShapes == null) {
			return;
		}

		// Shapes are tested in child order and the first that contains the point wins; the group
		// is not translated, so the event's pane coordinates match the shapes' coordinates.
		for (Node node : moveShapes.getChildren()) {
			if (node instanceof Shape) {
				Shape shape = (Shape) node;
				if (shape.contains(event.getX(), event.getY())) {
					MoveEntry item = shapeToMove.get(shape);
					System.out.println("Clicked on " + item.getMove());
					selectMove(item.getMove());
					return;
				}
			}
		}

		System.out.println("Clicked on nothing.");
	}

	private void handleScroll(ScrollEvent event) {
		event.consume();

		// Scrolling up (positive delta) gives -1, which pans toward earlier times or zooms in;
		// scrolling down gives +1.
		if (event.isAltDown()) {
			zoom(event.getX(), event.getDeltaY() > 0.0 ? -1 : 1);
		} else {
			pan(event.getDeltaY() > 0.0 ? -1 : 1);
		}
	}

	private void pan(int count) {
		if (fullRegion == null) {
			return;
		}

		// Each step moves the window by a twentieth of its length and keeps its size: a 0..100
		// view panned with -1 becomes -5..95.
		Rational offset = viewRegion.getLength().divide(Rational.valueOf(20L, 1L).times(count));
		viewRegion.setStart(viewRegion.getStart().plus(offset));
		viewRegion.setEnd(viewRegion.getEnd().plus(offset));
		redraw();
	}

	private Rational positionAt(double x) {

		int percentage = (int) (100.0 * x / getLayoutBounds().getWidth());
		return viewRegion.getLength().times(Rational.valueOf(percentage, 100L))
			.plus(viewRegion.getStart());
	}

	private void zoom(final double x, int count) {
		if (fullRegion == null) {
			return;
		}

		Rational factor = Rational.valueOf(11L, 10L);
		// amount is a tenth of the current length. Zooming out pushes each end out by it, so
		// 0..100 becomes -10..110; zooming in pulls each end in, so 0..100 becomes 10..90, and
		// repeated steps shrink the length by 0.8 each time without reaching zero.
		Rational amount = viewRegion.getLength().times(factor).minus(viewRegion.getLength());

		viewRegion.setStart(count > 0 ? viewRegion.getStart().minus(amount) : viewRegion.getStart().plus(amount));
		viewRegion.setEnd(count > 0 ? viewRegion.getEnd().plus(amount) : viewRegion.getEnd().minus(amount));
		redraw();
	}

	private void redraw() {
		if (fullRegion == null) {
			getChildren().clear();
			moveShapes = null;
			return;
		}

		// Bars go in before the move shapes, so the moves paint over the gray bars.
		Group group = new Group();
		Group shapes = new Group();
		Group bars = new Group();
		group.getChildren().add(bars);
		group.getChildren().add(shapes);

		Bounds bounds = getLayoutBounds();
		// xScale is pixels per time unit and xPan puts the view start at x = 0. With width 800 and
		// view 10..20, xScale is 80 and xPan is -800, so time 15 lands at x = 400.
		double xScale = bounds.getWidth() / viewRegion.getLength().doubleValue();
		// The height is split into six rows: the source bar fills row 1 to 2, the target bar row 4
		// to 5, and move ribbons cross rows 2 to 4.
		double yScale = bounds.getHeight() / 6.0;
		double xPan = -(xScale * viewRegion.getStart().doubleValue());

        Rectangle sourceBar = new Rectangle(sourceRegion.getStart().doubleValue() * xScale + xPan,
			1.0 * yScale,
			(sourceRegion.getEnd().doubleValue() - sourceRegion.getStart().doubleValue()) * xScale, 1.0 * yScale);
		sourceBar.setFill(Color.GRAY);

        Rectangle targetBar = new Rectangle(targetRegion.getStart().doubleValue() * xScale + xPan,
			4.0 * yScale,
			(targetRegion.getEnd().doubleValue() - targetRegion.getStart().doubleValue()) * xScale, 1.0 * yScale);
		targetBar.setFill(Color.GRAY);

		bars.getChildren().add(sourceBar);
		bars.getChildren().add(targetBar);

		Shape selectedShape = null;
		shapeToMove.clear();

		// Build shapes from move entries.
		for (MoveEntry move : moves) {
			Shape shape = createShape(move, xScale, yScale, xPan);
			shapes.getChildren().add(shape);
			shapeToMove.put(shape, move);

			if (selectedMove == move.getMove()) {
				selectedShape = shape;
			}
		}

		moveShapes = shapes;

		// Bring selected move to front so it renders on top.
		if (selectedShape != null) {
			selectedShape.toFront();
		}

		getChildren().clear();
		getChildren().add(group);
	}

	private Shape createShape(MoveEntry move, double xScale, double yScale, double xPan) {
        // A side without a region stays at x = 0. Deletes have no target region and adds no source
        // region, and each of those kinds uses only its other side.
        double sx1 = 0.0;
        double sx2 = 0.0;
        double tx1 = 0.0;
        double tx2 = 0.0;

		if (move.getSourceRegion() != null) {
            sx1 = xScale * move.getSourceRegion().getStart().doubleValue() + xPan;
            sx2 = xScale * move.getSourceRegion().getEnd().doubleValue() + xPan;
		}

		if (move.getTargetRegion() != null) {
			tx1 = xScale * move.getTargetRegion().getStart().doubleValue() + xPan;
			tx2 = xScale * move.getTargetRegion().getEnd().doubleValue() + xPan;
		}

		switch (move.getMove().getType()) {
		case MOVE:
			// The outline goes up the left edge of the source span, across its top and down its
			// right edge, then curves to the target span's right edge. It runs around the target
			// box and curves back. Control points on row 3 make both curves leave and enter
			// vertically.
			Path path = new Path();
			path.getElements()
				.addAll(
					new PathElement[]{new MoveTo(sx1, 2.0 * yScale), new LineTo(sx1, 1.0 * yScale),
						new LineTo(sx2,
							1.0 * yScale), new LineTo(sx2, 2.0 * yScale),
						new CubicCurveTo(sx2, 3.0 * yScale, tx2, 3.0 * yScale, tx2,
							4.0 * yScale), new LineTo(tx2,
						5.0 * yScale), new LineTo(tx1,
						5.0 * yScale), new LineTo(tx1, 4.0 * yScale),
						new CubicCurveTo(tx1, 3.0 * yScale, sx1,
							3.0 * yScale, sx1, 2.0 * yScale)});

			// A selected shape gets a brighter fill and a wider white stroke drawn outside its
			// edge, so it stands out from its neighbors.
			path.setFill(move.getMove() == selectedMove ? Color.GREEN.brighter() : Color.GREEN);
			path.setOpacity(0.8);
			path.setStroke(move.getMove() == selectedMove ? WHITE : BLACK);
			path.setStrokeType(move.getMove() == selectedMove ? StrokeType.OUTSIDE : StrokeType.CENTERED);
			path.setStrokeWidth(move.getMove() == selectedMove ? 2.0 : 1.0);
			path.setSmooth(true);
			return path;

		case DELETE:
		{
			Rectangle rd = new Rectangle(sx1, 1.0 * yScale, sx2 - sx1, 1.0 * yScale);
			rd.setFill(move.getMove() == selectedMove ? Color.RED.brighter() : Color.RED);
			rd.setOpacity(0.8);
			rd.setStroke(move.getMove() == selectedMove ? WHITE : BLACK);
			rd.setStrokeType(move.getMove() == selectedMove ? StrokeType.OUTSIDE : StrokeType.CENTERED);
			rd.setStrokeWidth(move.getMove() == selectedMove ? 2.0 : 1.0);
			rd.setSmooth(true);
			return rd;
		}

		case ADD:
		{
			Rectangle ra = new Rectangle(tx1, 4.0 * yScale, tx2 - tx1, 1.0 * yScale);
			ra.setFill(move.getMove() == selectedMove ? Color.ORANGE.brighter() : Color.ORANGE);
			ra.setOpacity(0.8);
			ra.setStroke(move.getMove() == selectedMove ? WHITE : BLACK);
			ra.setStrokeType(move.getMove() == selectedMove ? StrokeType.OUTSIDE : StrokeType.CENTERED);
			ra.setStrokeWidth(move.getMove() == selectedMove ? 2.0 : 1.0);
			ra.setSmooth(true);
			return ra;
		}
		}

		return null;
	}

	protected SimpleListProperty<MoveEntry> movesProperty() {
		return moves;
	}

}
