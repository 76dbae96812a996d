package net.sydenia.xmeml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for children complex type.
 */
@Root(strict = false)
public class Children {

    /**
     * Each child element is mapped to a type by its tag name (bin, clip or sequence). Document
     * order is kept in one mixed list.
     */
    @ElementListUnion({
            @ElementList(entry = "bin", inline = true, type = Bin.class, required = false),
            @ElementList(entry = "clip", inline = true, type = Clip.class, required = false),
            @ElementList(entry = "sequence", inline = true, type = Sequence.class, required = false)
    })
    protected List<Object> binOrClipOrSequence;

    /**
     * Gets the value of the binOrClipOrSequence property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * This is why there is not a <CODE>set</CODE> method for the binOrClipOrSequence property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBinOrClipOrSequence().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Bin }
     * {@link Clip }
     * {@link Sequence }
     *
     *
     */
    public List<Object> getBinOrClipOrSequence() {
        // Holds Bin, Clip and Sequence objects, so callers must check the type of each entry. The
        // list is null when no children were read.
        return this.binOrClipOrSequence;
    }

}
