package cyvivan;

import org.simpleframework.xml.transform.Transform;

/**
 * Converts Rational to and from its attribute string, such as "1001/30000s" or "5s".
 */
public class RationalTransform implements Transform<Rational> {

	public Rational fromString(String value) throws Exception {
		return Rational.parse(value);
	}

	public String formatValue(Rational value) throws Exception {
		return value!=null ? value.toString() : null;
	}

	@Override
	public String write(Rational o) throws Exception {
		return formatValue(o);
	}

	@Override
	public Rational read(String s) throws Exception {
		return fromString(s);
	}
}
