/*
 * Binds the transition element with nothing beyond StoryElement's members.
 */
package cyvivan;

import org.simpleframework.xml.Root;

@Root(name = "transition")
public class Transition extends StoryElement {
}
