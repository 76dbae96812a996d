/*
 * Binds audition elements as a StoryElement subclass with no fields of its own.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "audition")
@XmlAccessorType(XmlAccessType.FIELD)
public class Audition extends StoryElement {
}
