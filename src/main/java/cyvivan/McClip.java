/*
 * Binds the mc-clip element with nothing beyond StoryElement's members.
 */
package cyvivan;

import org.simpleframework.xml.Root;

@Root(name = "mc-clip")
public class McClip extends StoryElement {
}
