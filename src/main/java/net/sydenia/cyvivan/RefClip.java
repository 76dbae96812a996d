/*
 * Binds ref-clip elements as a StoryElement subclass with no added fields.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ref-clip")
@XmlAccessorType(XmlAccessType.FIELD)
public class RefClip extends StoryElement
{
}
