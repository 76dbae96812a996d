/*
 * Binds the clip element, adding nothing to TimedElement's attributes.
 */
package cyvivan;

import org.simpleframework.xml.Root;

@Root(name = "clip")
public class Clip extends TimedElement {
}
