package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * At most one of sequence or multicam is present; the getter for the absent one returns null.
 */
@Root(name = "media")
public class Media2 {

    @Attribute(name = "id")
    private String id;

    @Element(name = "sequence", required = false)
    private Sequence2 sequence;

    @Element(name = "multicam", required = false)
    private Multicam2 multicam;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Sequence2 getSequence() {
        return sequence;
    }

    public void setSequence(Sequence2 sequence) {
        this.sequence = sequence;
    }

    public Multicam2 getMulticam() {
        return multicam;
    }

    public void setMulticam(Multicam2 multicam) {
        this.multicam = multicam;
    }
}
