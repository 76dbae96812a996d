/*
 * Groups the video and audio parts of a media block, each read as a list of repeated child
 * elements with no wrapping element.
 */
package net.sydenia.xmeml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Media {

    @ElementList(inline=true,required=false)
    protected List<Video> video;
    @ElementList(inline=true,required=false)
    protected List<Audio> audio;

    /**
     * Creates an empty list on first call when none was read, so callers never get null and any
     * items they add stay in this object.
     */
    public List<Video> getVideo() {
        if (video == null) {
            video = new ArrayList<>();
        }
        return this.video;
    }

    public List<Audio> getAudio() {
        if (audio == null) {
            audio = new ArrayList<Audio>();
        }
        return this.audio;
    }
}
