/*
 * Binds the sequence that CYVIVAN reads from library/event/project; all its content comes from
 * StoryElement.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sequence")
@XmlAccessorType(XmlAccessType.FIELD)
public class Sequence extends StoryElement
{
}
