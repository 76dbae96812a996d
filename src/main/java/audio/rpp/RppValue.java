/*
 * Wraps one parameter value. Parsed values are kept as strings and converted on each access, while
 * values built from numbers or booleans keep their boxed type. A typed accessor casts a non-string
 * value to exactly that type, so a value built from an int and read with asLong throws.
 */
package audio.rpp;

import net.sydenia.util.SydeniaUtils;

public class RppValue {
	
	private Object value;

	
	public RppValue(String value) {
		this.value = value;
	}
	
	public RppValue(long value) {
		this.value = value;
	}
	
	public RppValue(int value) {
		this.value = value;
	}

	public RppValue(double value) {
		this.value = value;
	}
	
	public RppValue(float value) {
		this.value = value;
	}
	
	public RppValue(boolean value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
	
	public String asString() {
		if (value instanceof String)
			return (String) value;
		else if (value instanceof Boolean)
			return (Boolean) value ? "1" : "0";
		else
			return String.valueOf(value);
	}
	
	public double asDouble() {
		if (value instanceof String)
			return SydeniaUtils.parseLocaleDouble((String) value);
		else
			return (Double) value;
	}
	
	public float asFloat() {
		if (value instanceof String)
			return SydeniaUtils.parseLocaleFloat((String) value);
		else
			return (Float) value;
	}
	
	public boolean asBoolean() {
		// Any string other than "0" counts as true, e.g. "2" and "" both give true.
		if (value instanceof String)
			return !((String) value).equals("0");
		else
			return (Boolean) value;
	}
	
	public long asLong() {
		if (value instanceof String)
			return Long.parseLong((String) value);
		else
			return (Long) value;
	}

	public int asInt() {
		if (value instanceof String)
			return Integer.parseInt((String) value);
		else
			return (Integer) value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return asString();
	}

	/**
	 * Quotes only when needed. An empty string becomes "", and text without a space is written
	 * bare. Text with a space is double-quoted, or single-quoted if it holds a double quote, or
	 * backtick-quoted if it holds both, with inner backticks turned into single quotes.
	 */
	public String toRppString() {
		if (value instanceof String) {
			String s = (String) value;
			
			if (s.length() == 0)
				return "\"\"";
			
			if (s.contains(" ")) {
				
				if (s.contains("\"")) {
					if (s.contains("'")) {
						s = s.replace("`", "'");
						return "`" + s + "`";
					}
					else
						return "'" + s + "'";
				}
				else
					return "\"" + s + "\"";
			}
			else
				return s;
		}
		else if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		else
			return String.valueOf(value);
	}
	
}
