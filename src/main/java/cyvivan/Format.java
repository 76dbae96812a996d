/*
 * Binds a format element from resources: id is required, while name and frameDuration may be
 * absent and then stay null.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "format")
public class Format {

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "name", required = false)
    private String name;

    /**
     * A frame duration like "1001/30000s" gives 1001/30000, about 0.0334 seconds per frame.
     */
    @Attribute(name = "frameDuration", required = false)
    private Rational frameDuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Rational getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(Rational frameDuration) {
        this.frameDuration = frameDuration;
    }
}
