/*
 * Binds chapter-marker elements to the start, duration, value and completed fields Marker maps,
 * adding nothing.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "chapter-marker")
@XmlAccessorType(XmlAccessType.FIELD)
public class ChapterMarker extends Marker {
}
