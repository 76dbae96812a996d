package app.adl;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;

/**
 * Splits an ADL file into tokens. Quoted strings come out as STRING with the quotes removed, and
 * everything else comes out as a whitespace-delimited WORD.
 */
public class AdlTokenizer {

	final static char ESCAPE=0x1B;

	static enum TokenType {
		WORD,
		STRING;
	}

	private PushbackReader reader;
	private StringBuffer buffer;
	private TokenType tokenType=null;

	public AdlTokenizer(File file) throws IOException {
		reader=new PushbackReader(new FileReader(file));
		buffer=new StringBuffer(2048);
	}

	/**
	 * Returns the next token, or null at end of file. Slash-star comments between tokens are
	 * skipped. An empty quoted string returns an empty string.
	 */
	public String nextToken() throws IOException {
		buffer.setLength(0);
		int n=0;
		boolean commentFound=false;

		while (true) {
			n=reader.read();
			if (n<0) return null;
			if (!Character.isWhitespace(n)) {
				commentFound=false;
				// A '/' that does not start a comment has the character after it pushed back. The
				// '/' itself still becomes the first character of the word.
				if (n=='/') {
					int n2=reader.read();
					if (n2=='*') {
						commentFound=true;
						boolean commentContinue=true;

						while (true) {
							n=reader.read();
							if (n<0) {
								commentContinue=false;
							}else if (n=='*') {
								int n3=reader.read();
								if (n3=='/' || n3<0) {
									commentContinue=false;
								}else{
									// Pushes the character after the '*' back, so it is checked
									// again: it may be the '*' of a closing "*/".
									reader.unread(n3);
								}
							}
							if (!commentContinue) break;
						}
					}else{
						reader.unread(n2);
					}
				}
				if (!commentFound) break;
			}
		}

		if (n<0) return null;

		if (n=='"') {
			tokenType=TokenType.STRING;
			while (true) {
				n=reader.read();
				if (n<0 || n=='"') break;
				// ESCAPE is dropped and the character after it is kept, so an escaped quote does
				// not end the string.
				if (n==ESCAPE) {
					n=reader.read();
					if (n<0) break;
				}
				buffer.append((char)n);
			}
			return buffer.toString();
		}

		tokenType=TokenType.WORD;
		buffer.append((char)n);
		while (true) {
			n=reader.read();
			if (n<0 || Character.isWhitespace(n)) {
				break;
			}
			buffer.append((char)n);
		}
		return buffer.length()>0 ? buffer.toString() : null;
	}

	public TokenType getTokenType() {
		return tokenType;
	}

	public static void main(String[] args) {
		try{
			AdlTokenizer tok=new AdlTokenizer(new File(args[0]));
			String text=null;
			while ((text=tok.nextToken())!=null) {
				System.out.println(tok.getTokenType()+": "+text);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

}
