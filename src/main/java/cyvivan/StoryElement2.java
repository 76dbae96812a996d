package cyvivan;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * Base class for timeline elements. Every attribute is optional, so any getter may return null.
 */
public class StoryElement2 {

    @Attribute(name = "offset", required = false)
    private Rational2 offset;

    @Attribute(name = "start", required = false)
    private Rational2 start;

    @Attribute(name = "duration", required = false)
    private Rational2 duration;

    @Attribute(name = "lane", required = false)
    private String lane;

    /**
     * Child elements of any of these tags are read into one list in document order. A tag not
     * listed here is not mapped to any of these types. The sequence entry allows nested sequences.
     */
    @ElementListUnion({
            @ElementList(entry = "clip", inline = true, type = Clip2.class, required = false),
            @ElementList(entry = "audio", inline = true, type = AudioClip.class, required = false),
            @ElementList(entry = "video", inline = true, type = Video2.class, required = false),
            @ElementList(entry = "mc-clip", inline = true, type = McClip.class, required = false),
            @ElementList(entry = "ref-clip", inline = true, type = RefClip2.class, required = false),
            @ElementList(entry = "gap", inline = true, type = Gap2.class, required = false),
            @ElementList(entry = "title", inline = true, type = Title2.class, required = false),
            @ElementList(entry = "spine", inline = true, type = Spine2.class, required = false),
            @ElementList(entry = "audition", inline = true, type = Audition2.class, required = false),
            @ElementList(entry = "sequence", inline = true, type = Sequence2.class, required = false),
            @ElementList(entry = "transition", inline = true, type = Transition2.class, required = false)
    })
    private List<StoryElement2> children;

    public Rational2 getOffset() {
        return offset;
    }

    public void setOffset(Rational2 offset) {
        this.offset = offset;
    }

    public Rational2 getStart() {
        return start;
    }

    public void setStart(Rational2 start) {
        this.start = start;
    }

    public Rational2 getDuration() {
        return duration;
    }

    public void setDuration(Rational2 duration) {
        this.duration = duration;
    }

    public List<StoryElement2> getChildren() {
        return children;
    }

    public void setChildren(List<StoryElement2> storyElement) {
        this.children = storyElement;
    }

    public String getLane() {
        return lane;
    }

    public void setLane(String lane) {
        this.lane = lane;
    }
}
