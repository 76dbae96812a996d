/*
 * Lets JAXB read time attributes as TimeValue objects and write them back, using
 * TimeValue.getAsObject and toCYVIVANString.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TimeValueAdapter extends XmlAdapter<String,TimeValue> {

    @Override
    public TimeValue unmarshal(String value) throws Exception {
        return TimeValue.getAsObject(value);
    }

    @Override
    public String marshal(TimeValue value) throws Exception {
        return value.toCYVIVANString();
    }
}
