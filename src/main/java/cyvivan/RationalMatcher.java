/*
 * Supplies RationalTransform for Rational fields and null for any other type, leaving those types
 * to the library's own handling.
 */
package cyvivan;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class RationalMatcher implements Matcher {

	@Override
	public Transform match(Class type) throws Exception {
		if (type.equals(Rational.class))
			return new RationalTransform();
		else
			return null;
	}
}
