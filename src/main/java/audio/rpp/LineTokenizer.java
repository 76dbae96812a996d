package audio.rpp;

/**
 * Splits one line into whitespace-separated tokens, where a token opened by a single quote, double
 * quote or backtick runs to the same quote character and may contain spaces.
 */
public class LineTokenizer {
	private String line;
	private int pos;
	private StringBuffer buffer;

	public LineTokenizer(String line) {
		this.line = line;
		pos = 0;
		buffer = new StringBuffer(256);
	}

	/**
	 * True while a token is left; trailing whitespace holds none.
	 */
	public boolean hasMore() {
		return !line.substring(pos).isBlank();
	}

	/**
	 * Call only while hasMore() is true.
	 */
	public String nextToken() 
	{
		buffer.delete(0,  buffer.length());
		while(pos < line.length()) {
			char ch = line.charAt(pos);
			if (!Character.isWhitespace(ch))
				break;
			pos++;
		}
		// Reached with pos at the line's end when only whitespace remained (hasMore() false), so
		// charAt throws StringIndexOutOfBoundsException.
		char ch = line.charAt(pos);
		boolean quote = false;
		char quoteChar = 0;
		// The opening quote is consumed but not kept, and a missing closing quote takes the rest
		// of the line.
		if (ch == '\'' || ch == '"' || ch == '`') {
			quote = true;
			quoteChar = ch;
		} else {
			buffer.append(ch);
		}
		pos++;

		while (pos < line.length()) {
			ch = line.charAt(pos++);
			if (quote) {
				if (ch == quoteChar)
					break;
				else {
					buffer.append(ch);
				}
			} else {
				if (Character.isWhitespace(ch))
					break;
				else {
					buffer.append(ch);
				}
			}
		}
		return buffer.toString();
	}
}
