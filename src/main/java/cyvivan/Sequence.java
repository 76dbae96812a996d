/*
 * Binds a sequence element, adding optional audioLayout and audioRate strings to TimedElement's
 * attributes, and lets callers pick out its spine child.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "sequence")
public class Sequence extends TimedElement {

    @Attribute(name = "audioLayout", required = false)
    private String audioLayout;

    @Attribute(name = "audioRate", required = false)
    private String audioRate;

    public String getAudioLayout() {
        return audioLayout;
    }

    public void setAudioLayout(String audioLayout) {
        this.audioLayout = audioLayout;
    }

    public String getAudioRate() {
        return audioRate;
    }

    public void setAudioRate(String audioRate) {
        this.audioRate = audioRate;
    }

    // Returns the first spine among the children, or null
    public Spine findSpine() {
        // getChildren may return null, so it is checked before the loop; any Spine after the first
        // is never looked at.
        if (getChildren()!=null)
            for (StoryElement se : getChildren())
                if (se instanceof Spine)
                    return (Spine)se;
        return null;
    }
}
