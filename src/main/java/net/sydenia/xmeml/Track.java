/*
 * Maps a track element: an optional track type attribute; enabled, locked and output channel
 * values read from the text of same-named child elements; and one list holding both clip items and
 * transition items. Enabled starts true and stays true when its element is absent, while locked
 * defaults to false.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class Track {

	@Attribute(required = false)
	protected String premiereTrackType;
    /**
     * Path with Text reads the text content of an enabled child element into this field; when that
     * child is missing, the initializer value true is kept.
     */
    @Path("enabled")
    @Text(required=false)
    protected boolean enabled = true;
    @Path("locked")
    @Text(required=false)
    protected boolean locked;
    /**
     * Null when the outputchannelindex element is absent.
     */
    @Path("outputchannelindex")
    @Text(required=false)
    protected BigInteger outputchannelindex;
    /**
     * The union reads clipitem entries as Clipitem and transitionitem entries as Transitionitem
     * into one list, so readers must test each element's type before casting.
     */
    @ElementListUnion({ @ElementList(entry = "clipitem", required = false, inline = true, type = Clipitem.class), @ElementList(entry = "transitionitem", required = false, inline = true, type = Transitionitem.class) })
    protected List<Object> clipitemOrTransitionitem;

    public String getPremiereTrackType() {
		return premiereTrackType;
	}

	public void setPremiereTrackType(String premiereTrackType) {
		this.premiereTrackType = premiereTrackType;
	}

	/**
	 * Replaces the list reference; if null is passed, the next getter call creates a fresh empty
	 * list.
	 */
	public void setClipitemOrTransitionitem(List<Object> clipitemOrTransitionitem) {
		this.clipitemOrTransitionitem = clipitemOrTransitionitem;
	}

	public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public BigInteger getOutputchannelindex() {
        return outputchannelindex;
    }

    public void setOutputchannelindex(BigInteger value) {
        this.outputchannelindex = value;
    }

    /**
     * Creates an empty list on first call if none was read, so the result is never null and
     * additions persist in this track.
     */
    public List<Object> getClipitemOrTransitionitem() {
        if (clipitemOrTransitionitem == null) {
            clipitemOrTransitionitem = new ArrayList<>();
        }
        return this.clipitemOrTransitionitem;
    }

}
