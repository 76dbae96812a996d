/*
 * Maps the video element onto StoryElement, adding nothing to the inherited attributes and
 * children.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "video")
@XmlAccessorType(XmlAccessType.FIELD)
public class Video extends StoryElement {

}
