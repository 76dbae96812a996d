package project.format;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Reads text-based project files and reports their blocks and properties
 * to a ParserHandler.
 *
 */
public class ProjectReader
{

    /**
     * Parse a file. The file identified by <code>file</code> is
     * parsed, and appropriate methods of the given handler are
     * called. For details see <code>parse()</code>.
     *
     * @param file The project file to be parsed.
     * @throws IOException if an I/O error occurs while reading.
     * @throws FileNotFoundException if the file does not exist.
     * @param parser the reader will call back hooks on this object as the file is parsed.
     */
    public void parseFile(File file, ParserHandler parser) throws IOException
    {
        try (FileReader reader = new FileReader(file)) {
            parseReader(reader, parser);
        }
    }

    /**
     * Parse some sort of text-based project input source. The source identified by
     * <code>input</code> is parsed, and appropriate methods of the given parser are
     * called. For details see <code>parse()</code>.
     *
     * @param input Text-based project input source to be parsed.
     * @throws IOException if an I/O error occurs while reading.
     */
    public void parseReader(Reader input, ParserHandler parser) throws IOException
    {
        // Wrapped in a PushbackReader so the unquoted-token loop can push a delimiter back for the
        // main loop to see.
        parse(new PushbackReader(input), parser);
    }

    /**
     * Returns the first non-whitespace character, or -1 at end of input.
     */
    private int readNonWhitespace(PushbackReader input)
        throws IOException
    {
        int ch = 0;
        while ((ch = input.read()) >= 0 && Character.isWhitespace(ch)) {}
        return ch;
    }

    /**
     * Parse the contents of <code>input</code>. As objects and properties are
     * discovered, the handler is called back.
     *
     * @param input Text-based project input source to be parsed.
     * @throws IOException if an I/O error occurs while reading.
     * @param parser the reader will call back hooks on this object as the file is parsed.
     */
    public void parse(PushbackReader input, ParserHandler parser)
        throws IOException
    {
        // The token is reused and cleared only when a new token starts, so a delimiter always sees
        // the most recent token, e.g. "A{B{" opens "A" and then "B".
        StringBuffer    token = new StringBuffer (2048);
        String          name = null;
        String          value = null;
        int             ch = 0;

        // A '#' ends parsing just as end of input does; anything after it is never read.
        while  ((ch = readNonWhitespace(input)) >= 0
                && ch != '#') { // check for end-of-file.
            if (ch == '{') {
                // A '{' with no token since the last delimiter reuses the previous token, so
                // repeated braces can report the same block name.
                name = token.toString();
                parser.onOpen(name);
            }
            else if (ch == '}') {
                parser.onClose();
            }
            else if (ch == '(') {
                name = token.toString();
            }
            else if (ch == ')') {
                // Two properties in a row with no new '(' reuse the earlier name.
                value = token.toString();
                parser.onProperty(name, value);
            }
            else {
                // Every non-delimiter character starts a fresh token.
                token.setLength(0);

                if (ch == '"') {
                    // Consume a quoted string.
                    while ((ch = input.read()) >= 0) {
                        if (ch == '\\') {
                            // A backslash takes the next character literally, so \" and \\ undo
                            // what ProjectWriter.writeQuoted escapes.
                            ch = input.read();
                            if (ch >= 0) {
                                token.append((char) ch);
                            }
                            else { // escape followed by eof - no match.
                                // An unclosed quote or a trailing backslash keeps what was read so
                                // far and then meets end of input.
                                break;
                            }
                        }
                        else if (ch == '"') { // end quotes.
                            break;
                        }
                        else {
                            token.append((char) ch);
                        }
                    }
                }
                else {
                    // Consume an unquoted string
                    boolean done = false;
                    // The first character has already been read by readNonWhitespace, so it is
                    // added before the loop.
                    token.append((char) ch);

                    do {
                        ch = input.read();
                        switch (ch) {
                        case -1: // eof
                            done = true;
                            break;

                        case '{':
                        case '}':
                        case '(':
                        case ')':
                        case '#':
                            // leave the delimiter for the outer loop.
                            input.unread(ch);
                            done = true;
                            break;

                        default:
                            if (Character.isWhitespace(ch)) {
                                // Whitespace ends the token and is dropped; it is not pushed back.
                                done = true;
                            }
                            else {
                                token.append((char) ch);
                            }
                        }
                    } while (!done);
                }
            }
        }
    }
}
