/*
 * Chains each story element to the context it came from; relativeOffset needs a parent and returns
 * offset minus the parent's start, e.g. 12 − 10 = 2.
 */
package cyvivan.reaper;

import net.sydenia.cyvivan.StoryElement;

import org.jscience.mathematics.number.Rational;

public class ExpansionContext {
	ExpansionContext parent;
	StoryElement element;

	ExpansionContext(ExpansionContext parent, StoryElement element) {
		this.parent = parent;
		this.element = element;
	}

	public Rational relativeOffset() {
		Rational baseElementTime = CyvivanExpander.toRational(parent.element.getStart());
		return CyvivanExpander.toRational(element.getOffset()).minus(baseElementTime);
	}
}
