/*
 * Binds a project element: a required name attribute and one required sequence child, without
 * which reading fails.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "project")
public class Project {

	@Attribute
	private String name;

	@Element(name = "sequence")
	private Sequence sequence;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Sequence getSequence() {
		return sequence;
	}

	public void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}
}
