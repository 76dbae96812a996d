/*
 * Binds an audio-source element with three required string attributes, one required adjust-volume
 * child and a list of mute children.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "audio-source")
public class AudioSource {

    @Attribute(name = "srcCh")
    private String srcCh;

    @Attribute(name = "outCh")
    private String outCh;

    /**
     * Kept as raw text; nothing here turns it into a boolean, so callers must interpret it
     * themselves.
     */
    @Attribute(name = "enabled")
    private String enabled;

    /**
     * Required by default, so reading an audio-source with no adjust-volume child fails.
     */
    @Element(name = "adjust-volume")
    private AdjustVolume adjustVolume;

    /**
     * Inline, so each mute element sits directly under audio-source with no wrapper element.
     */
    @ElementList(name = "mute", inline = true)
    private List<Mute> mute;

    public String getSrcCh() {
        return srcCh;
    }

    public void setSrcCh(String srcCh) {
        this.srcCh = srcCh;
    }

    public String getOutCh() {
        return outCh;
    }

    public void setOutCh(String outCh) {
        this.outCh = outCh;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public AdjustVolume getAdjustVolume() {
        return adjustVolume;
    }

    public void setAdjustVolume(AdjustVolume adjustVolume) {
        this.adjustVolume = adjustVolume;
    }

    public List<Mute> getMute() {
        return mute;
    }

    public void setMute(List<Mute> mute) {
        this.mute = mute;
    }
}
