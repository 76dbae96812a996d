/*
 * Maps an effect element to an optional effect id string and any parameter elements directly under
 * it, with unknown elements ignored by the lax root.
 */
package net.sydenia.xmeml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Effect {
    @Element(required = false)
    private String effectid;
    /**
     * Inline list with no wrapper element; it stays null when no parameter appears, so
     * getParameter can return null.
     */
    @ElementList(inline = true, required = false)
    private List<Parameter> parameter;

    public String getEffectid() {
        return effectid;
    }

    public void setEffectid(String effectid) {
        this.effectid = effectid;
    }

    public List<Parameter> getParameter() {
        return parameter;
    }

    public void setParameter(List<Parameter> parameter) {
        this.parameter = parameter;
    }
}
