/*
 * Holds two optional text values, scene and shottake, read from child elements by Simple XML;
 * other child elements are ignored because strict is false.
 */
package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Logginginfo {

    /**
     * A missing element leaves the field null, and the getter returns it without a default.
     */
    @Element(required = false)
    private String scene;
    @Element(required = false)
    private String shottake;

    public String getScene() {
        return scene;
    }

    public void setScene(String value) {
        this.scene = value;
    }

    public String getShottake() {
        return shottake;
    }

    public void setShottake(String value) {
        this.shottake = value;
    }
}
