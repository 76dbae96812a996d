package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Gap element whose fields all come from StoryElement.
 */
@XmlRootElement(name = "gap")
@XmlAccessorType(XmlAccessType.FIELD)
public class Gap extends StoryElement
{
}
