/*
 * Binds a media element from resources: a required id plus optional sequence and multicam
 * children, each left null when absent.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "media")
public class Media {

    @Attribute(name = "id")
    private String id;

    /**
     * The two children are optional independently of each other, so callers must check each for
     * null before use.
     */
    @Element(name = "sequence", required = false)
    private Sequence sequence;

    @Element(name = "multicam", required = false)
    private Multicam multicam;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public void setSequence(Sequence sequence) {
        this.sequence = sequence;
    }

    public Multicam getMulticam() {
        return multicam;
    }

    public void setMulticam(Multicam multicam) {
        this.multicam = multicam;
    }
}
