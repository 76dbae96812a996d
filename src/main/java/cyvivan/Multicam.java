/*
 * Binds the multicam element, using TimedElement's format and timecode attributes.
 */
package cyvivan;

import org.simpleframework.xml.Root;

@Root(name = "multicam")
public class Multicam extends TimedElement {
}
