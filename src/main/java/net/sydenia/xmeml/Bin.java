package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for bin complex type.
 */
@Root(strict = false)
public class Bin {

    @Element(required = false)
    protected String name;
    /**
     * Children can hold nested bins, which makes the bin hierarchy recursive through this field.
     */
    @Element(required = false)
    protected Children children;
    @Element(required = false)
    protected Labels labels;
    @Element(required = false)
    protected Comments comments;
    /**
     * Kept as a plain string. No format is checked when it is read or written.
     */
    @Element(required = false)
    protected String uuid;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the children property.
     *
     * @return possible object is
     * {@link Children }
     */
    public Children getChildren() {
        // Null when the bin element has no children element.
        return children;
    }

    /**
     * Sets the value of the children property.
     *
     * @param value allowed object is
     *              {@link Children }
     */
    public void setChildren(Children value) {
        this.children = value;
    }

    /**
     * Gets the value of the labels property.
     *
     * @return possible object is
     * {@link Labels }
     */
    public Labels getLabels() {
        return labels;
    }

    /**
     * Sets the value of the labels property.
     *
     * @param value allowed object is
     *              {@link Labels }
     */
    public void setLabels(Labels value) {
        this.labels = value;
    }

    /**
     * Gets the value of the comments property.
     *
     * @return possible object is
     * {@link Comments }
     */
    public Comments getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value allowed object is
     *              {@link Comments }
     */
    public void setComments(Comments value) {
        this.comments = value;
    }

    /**
     * Gets the value of the uuid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the value of the uuid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUuid(String value) {
        this.uuid = value;
    }

}
