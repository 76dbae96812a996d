/*
 * Binds the resources element, gathering its format, asset and media children, each inline and
 * optional, into three lists.
 */
package cyvivan;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "resources")
public class Resources {

    /**
     * Each list starts empty, so a Resources built in code has no null list until a setter stores
     * one.
     */
    @ElementList(name = "format", inline = true, required = false)
    private List<Format> formats = new ArrayList<>();

    @ElementList(name = "asset", inline = true, required = false)
    private List<Asset> assets = new ArrayList<>();

    @ElementList(name = "media", inline = true, required = false)
    private List<Media> media = new ArrayList<>();

    public List<Format> getFormats() {
        return formats;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show through the getter.
     */
    public void setFormats(List<Format> formats) {
        this.formats = formats;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }
}
