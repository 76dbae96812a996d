/*
 * Converts between decibel text and doubles for JAXB.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DecibelValueAdapter extends XmlAdapter<String, Double> {
    @Override
    public Double unmarshal(String value) throws Exception {
        return toDouble(value);
    }
 
    @Override
    public String marshal(Double value) throws Exception {
        // Writes a lowercase suffix, so -6.0 becomes "-6.0db".
        return value.toString() + "db";
    }
    
    /**
     * Strips a trailing "db" in any letter case before parsing, so "-3.5dB" gives -3.5 and "2"
     * gives 2.0; null gives 0.0, and other text throws NumberFormatException.
     */
    public static double toDouble(String value)
    {
    	if (value == null)
    		return 0.0;
    	return value.toLowerCase().endsWith("db") ?
        		Double.parseDouble(value.substring(0, value.length()-2)) :
        			Double.parseDouble(value);
    }
    
}
