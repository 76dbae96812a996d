/*
 * Turns line-based project text into a tag tree. Each trimmed line either opens a tag ('<'
 * followed by a name and parameters) or closes the current one ('>'). Otherwise it is stored
 * verbatim when the current tag is a text block, or it becomes an attribute of the current tag.
 * The current field tracks the innermost open tag, and the first tag opened becomes the root.
 */
package audio.rpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class RppParser {
	
	LineNumberReader reader;
	
	RppProject project;
	
	RppTag root;	
	
	RppTag current;
	
	
	
	public RppProject parseFile(File file) throws IOException {
		
		try (FileInputStream in = new FileInputStream(file)) {
			
			return parseStream(in);
		}
	}


	public RppProject parseStream(InputStream in_) throws IOException {
		
		reader = new LineNumberReader(new InputStreamReader(in_));
		
		project = new RppProject();
		
		parseLines();

		project.setRoot(root);
		
		return project;
	}


	/**
	 * The checks run in this order, so a line starting with '<' or '>' is structure even inside a
	 * text block.
	 */
	void parseLines() throws IOException {
		String line;
		
		while ((line = reader.readLine()) != null) {
			
			line = line.trim();
			
			if (line.startsWith("<"))
				openTag(line.substring(1));
			else if (line.startsWith(">"))
				closeTag();
			else if (current.isTextBlock())
				addText(line);
			else
				addAttribute(line);
		}
	}


	void openTag(String line) {
		
		// The tag is appended to the current tag's children before its name is known; the first
		// token fills the name in.
		current = new RppTag(current, null);
		
		if (root == null)
			root = current;
		
		LineTokenizer tok = new LineTokenizer(line);
		
		String name = tok.nextToken();
		
		current.setName(name);
		
		current.setParams(readParams(tok));
	}
	
	
	/**
	 * Returns null rather than an empty list when the line has no parameters.
	 */
	List<RppValue> readParams(LineTokenizer tok) {
		List<RppValue> params = null;
		
		while (tok.hasMore()) {
			String value = tok.nextToken();
			
			if (params == null)
				params = new ArrayList<>();
			
			params.add(new RppValue(value));
		}
		
		return params;
	}
	
	
	void addText(String line) {
		
		if (current.getLines() == null)
			current.setLines(new ArrayList<String>());
		
		current.getLines().add(line);
	}


	void addAttribute(String line) {
		
		LineTokenizer tok = new LineTokenizer(line);
		
		String name = tok.nextToken();
		
		new RppAttribute(current, name, readParams(tok));
	}
	
	
	/**
	 * Moves back to the enclosing tag; once the root closes, current becomes null.
	 */
	void closeTag() {
		
		current = (RppTag) current.getParent();
		
	}
}
