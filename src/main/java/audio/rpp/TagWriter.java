/*
 * Writes an RppProject out as text by recursing from its root tag. saveTo opens the file and calls
 * writeDocument, which calls writeTag. A tag is written as "<" plus its name and space-separated
 * params, then its raw lines, then its children in order, and it closes with ">" on a line of its
 * own.
 */
package audio.rpp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class TagWriter {
	public void saveTo(RppProject rpp, File file) throws IOException {
		// The try-with-resources closes the writer, and with it the file, even when writing fails
		// partway.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			writeDocument(writer, rpp);
		}
	}
	
	public void writeDocument(PrintWriter writer, RppProject rpp) throws IOException {
		writeTag(writer, rpp.getRoot());
		writer.flush();
	}
	
	void writeTag(PrintWriter writer, RppTag tag) throws IOException {
		writer.print("<");
		writer.print(tag.getName());
		writeParams(writer, tag.getParams());
		writer.println();
		if (tag.getLines() != null) {
			for(String line : tag.getLines()) {
				writer.println(line);
			}
		}
		
		// Only RppTag and RppAttribute children produce output; any other node type is passed
		// over.
		for(RppNode child : tag.getChildren()) {
			if (child instanceof RppTag) {
				writeTag(writer, (RppTag)child);
			} else 	if (child instanceof RppAttribute) {
				writeAttribute(writer, (RppAttribute)child);
			}
		}
		writer.println(">");
	}
	
	void writeParams(PrintWriter writer, List<RppValue> params) {
		if (params != null) {
			for(RppValue param : params) {
				writer.print(" ");
				writer.print(param.toRppString());
			}
		}
	}

	/**
	 * An attribute becomes one line: its name followed by its params, with no angle brackets.
	 */
	void writeAttribute(PrintWriter writer, RppAttribute attribute) {
		writer.print(attribute.getName());
		writeParams(writer, attribute.getParams());
		writer.println();
	}
}
