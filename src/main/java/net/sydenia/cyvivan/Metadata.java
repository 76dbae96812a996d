/*
 * Holds a metadata element's md entries and looks up a value by key.
 */
package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class Metadata
{
	/**
	 * Without an annotation, FIELD access maps this to child elements named md.
	 */
	private List<MD> md;

	public List<MD> getMd() {
		return md;
	}

	public void setMd(List<MD> md) {
		this.md = md;
	}
	
	/**
	 * Returns the value of the first entry whose key equals the argument, or null if none matches
	 * or the list is unset; each entry's key must be non-null.
	 */
	public String getValue(String key)
	{
		if (md != null) {
			for(MD entry : md) {
				if (entry.getKey().equals(key))
					return entry.getValue();
			}
		}
		return null;
	}
}
