package net.sydenia.xmeml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for filter complex type.
 */
@Root(strict = false)
public class Filter {

    /**
     * Inline effect entries. The list stays null when there are none.
     */
    @ElementList(inline = true, required = false)
    protected List<Effect> effect;

    /**
     * Null, not an empty list, when the filter has no effect entries.
     */
    public List<Effect> getEffect() {
        return effect;
    }

}
