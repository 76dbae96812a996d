/*
 * A span between two Rational positions. The two-point constructor orders its arguments so start
 * is not after end, while the union constructor and extend only grow the span to cover another.
 * The setters store values as given, and getLength takes the absolute difference, so it is never
 * negative.
 */
package diff.moveset;

import org.jscience.mathematics.number.Rational;

/**
 * A region between a start and an end position. This can represent a region in
 * either the source or the target clip list.
 */
public class Region {

	private Rational start;
	private Rational end;

	public Region(Region that) {
		this(that.start, that.end);
	}

	public Region(Rational in, Rational out) {
		// Region(5, 2) and Region(2, 5) both give start 2 and end 5.
		start = in.isLessThan(out) ? in : out;
		end = out.isGreaterThan(in) ? out : in;
	}

	public Region(Region first, Region second) {
		this.start = (first.start.isLessThan(second.start)) ? first.start : second.start;
		this.end = (first.end.isGreaterThan(second.end)) ? first.end : second.end;
	}

	public Rational getStart() {
		return start;
	}

	public void setStart(Rational in) {
		start = in;
	}

	public Rational getEnd() {
		return end;
	}

	public void setEnd(Rational out) {
		end = out;
	}

	public Rational getLength() {
		return end.minus(start).abs();
	}

	public void extend(Region that) {
		if (that.start.isLessThan(start)) {
			start = that.start;
		}

		if (that.end.isGreaterThan(end)) {
			end = that.end;
		}
	}

	@Override
	public String toString() {
		return start + ".." + end + "(" + getLength() + ")";
	}

	@Override
	public int hashCode() {
		return start.hashCode() ^ end.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Region) {
			Region that = (Region) o;
			return (start.equals(that.start)) && (end.equals(that.end));
		} else {
			return false;
		}
	}

}
