package cyvivan;

import org.simpleframework.xml.transform.Transform;

/**
 * Converts Rational2 to and from its attribute string, such as "1001/30000s" or "5s".
 */
public class RationalTransform implements Transform<Rational2> {

	public Rational2 fromString(String value) throws Exception {
		return Rational2.parse(value);
	}

	public String formatValue(Rational2 value) throws Exception {
		return value!=null ? value.toString() : null;
	}

	@Override
	public String write(Rational2 o) throws Exception {
		return formatValue(o);
	}

	@Override
	public Rational2 read(String s) throws Exception {
		return fromString(s);
	}
}
