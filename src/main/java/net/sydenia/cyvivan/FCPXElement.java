package net.sydenia.cyvivan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;

/**
 * Base of the story elements: a name and the story elements nested under it, in document order
 * (an empty list when there are none).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FCPXElement
{
	@XmlAttribute(name = "name")
	private String name;

	@XmlElementRefs({
		@XmlElementRef(type = Spine.class),
		@XmlElementRef(type = Clip.class),
		@XmlElementRef(type = MCClip.class),
		@XmlElementRef(type = RefClip.class),
		@XmlElementRef(type = Audio.class),
		@XmlElementRef(type = Video.class),
		@XmlElementRef(type = Gap.class),
		@XmlElementRef(type = Title.class),
		@XmlElementRef(type = Audition.class),
		@XmlElementRef(type = Multicam.class),
		@XmlElementRef(type = MCAngle.class),
		@XmlElementRef(type = Sequence.class)
	})
	private List<FCPXElement> children = new ArrayList<FCPXElement>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the field itself, not a copy. Changes through it change this element.
	 */
	public List<FCPXElement> getChildren() {
		return children;
	}
}
