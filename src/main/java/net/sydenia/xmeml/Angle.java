package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for angle complex type.
 */
@Root(strict = false)
public class Angle {

    /**
     * Required element: Simple XML fails the read of an angle that lacks a clip, and fails the
     * write while this field is null.
     */
    @Element
    protected Clip clip;
    /**
     * A primitive boolean stays false when the element is absent, so a missing flag reads the same
     * as an explicit false.
     */
    @Element(required = false)
    protected boolean activevideoangle;
    @Element(required = false)
    protected boolean activeaudioangle;

    /**
     * Gets the value of the clip property.
     *
     * @return possible object is
     * {@link Clip }
     */
    public Clip getClip() {
        return clip;
    }

    /**
     * Sets the value of the clip property.
     *
     * @param value allowed object is
     *              {@link Clip }
     */
    public void setClip(Clip value) {
        this.clip = value;
    }

    /**
     * Gets the value of the activevideoangle property.
     */
    public boolean isActivevideoangle() {
        return activevideoangle;
    }

    /**
     * Sets the value of the activevideoangle property.
     */
    public void setActivevideoangle(boolean value) {
        this.activevideoangle = value;
    }

    /**
     * Gets the value of the activeaudioangle property.
     */
    public boolean isActiveaudioangle() {
        return activeaudioangle;
    }

    /**
     * Sets the value of the activeaudioangle property.
     */
    public void setActiveaudioangle(boolean value) {
        this.activeaudioangle = value;
    }

}
