/*
 * Identifies a source track by its required media type text and an optional track index.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Sourcetrack {
    @Element
    protected String mediatype;
    /**
     * Null when the element is absent; no default index is assumed.
     */
    @Element(required = false)
    protected BigInteger trackindex;

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String value) {
        this.mediatype = value;
    }

    public BigInteger getTrackindex() {
        return trackindex;
    }

    public void setTrackindex(BigInteger value) {
        this.trackindex = value;
    }

}
