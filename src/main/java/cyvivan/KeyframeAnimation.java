/*
 * Binds a keyframeAnimation element, collecting its keyframe entries into a list that the getter
 * hands back as is, without copying.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "keyframeAnimation")
public class KeyframeAnimation {
    @ElementList(name = "keyframe")
    private List<Keyframe> keyframes;

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    public void setKeyframes(List<Keyframe> keyFrames) {
        this.keyframes = keyFrames;
    }
}
