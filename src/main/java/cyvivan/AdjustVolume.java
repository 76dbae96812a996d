/*
 * Binds the adjust-volume XML element, declaring no attributes or children.
 */
package cyvivan;

import org.simpleframework.xml.Root;

@Root(name = "adjust-volume")
public class AdjustVolume {
}
