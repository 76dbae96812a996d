package cyvivan;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The lists start empty so that absent sections do not leave them null, although a setter can
 * still set null.
 */
@Root(name = "resources")
public class Resources {

    @ElementList(name = "format", inline = true, required = false)
    private List<Format2> formats = new ArrayList<>();

    @ElementList(name = "asset", inline = true, required = false)
    private List<Asset2> assets = new ArrayList<>();

    @ElementList(name = "media", inline = true, required = false)
    private List<Media2> media = new ArrayList<>();

    public List<Format2> getFormats() {
        return formats;
    }

    public void setFormats(List<Format2> formats) {
        this.formats = formats;
    }

    public List<Asset2> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset2> assets) {
        this.assets = assets;
    }

    public List<Media2> getMedia() {
        return media;
    }

    public void setMedia(List<Media2> media) {
        this.media = media;
    }
}
