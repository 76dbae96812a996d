/*
 * Binds spine elements as a StoryElement subclass, adding no fields or behavior.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "spine")
@XmlAccessorType(XmlAccessType.FIELD)
public class Spine extends StoryElement
{
}
