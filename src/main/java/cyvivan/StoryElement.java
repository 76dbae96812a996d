/*
 * Holds the timing and nesting of one timeline element as read by the Simple XML framework:
 * optional offset, start and duration as Rational values, an optional lane kept as text, and the
 * nested elements in document order. The tag of each nested element picks the class it becomes
 * through the union mapping, so a whole tree is built recursively from one document. Every
 * attribute and list is optional, so any getter may return null.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class StoryElement {

    @Attribute(name = "offset", required = false)
    private Rational offset;

    @Attribute(name = "start", required = false)
    private Rational start;

    @Attribute(name = "duration", required = false)
    private Rational duration;

    @Attribute(name = "lane", required = false)
    private String lane;

    /**
     * Each entry maps one child tag to the class created for it, so a "gap" child becomes a Gap
     * and a "spine" child becomes a Spine. Each listed type has to be a StoryElement for the list
     * to hold it.
     */
    @ElementListUnion({
            @ElementList(entry = "clip", inline = true, type = Clip.class, required = false),
            @ElementList(entry = "audio", inline = true, type = AudioClip.class, required = false),
            @ElementList(entry = "video", inline = true, type = Video.class, required = false),
            @ElementList(entry = "mc-clip", inline = true, type = McClip.class, required = false),
            @ElementList(entry = "ref-clip", inline = true, type = RefClip.class, required = false),
            @ElementList(entry = "gap", inline = true, type = Gap.class, required = false),
            @ElementList(entry = "title", inline = true, type = Title.class, required = false),
            @ElementList(entry = "spine", inline = true, type = Spine.class, required = false),
            @ElementList(entry = "audition", inline = true, type = Audition.class, required = false),
            @ElementList(entry = "sequence", inline = true, type = Sequence.class, required = false),
            @ElementList(entry = "transition", inline = true, type = Transition.class, required = false)
    })
    private List<StoryElement> children;

    public Rational getOffset() {
        return offset;
    }

    public void setOffset(Rational offset) {
        this.offset = offset;
    }

    public Rational getStart() {
        return start;
    }

    public void setStart(Rational start) {
        this.start = start;
    }

    public Rational getDuration() {
        return duration;
    }

    public void setDuration(Rational duration) {
        this.duration = duration;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change this element.
     */
    public List<StoryElement> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, so later changes to that list show up here.
     */
    public void setChildren(List<StoryElement> storyElement) {
        this.children = storyElement;
    }

    public String getLane() {
        return lane;
    }

    public void setLane(String lane) {
        this.lane = lane;
    }
}
