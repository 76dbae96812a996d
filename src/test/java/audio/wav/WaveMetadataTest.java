/*
 * Builds a small RIFF/WAVE file byte by byte and checks that WaveMetadata's main prints each
 * chunk's id and body.
 */
package audio.wav;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Printed;

/** WaveMetadata's main: every metadata chunk, also those after an odd-sized (padded) chunk. */
class WaveMetadataTest {

	/**
	 * Writes a four-character id, a little-endian 32-bit size, then the body, and adds a pad byte
	 * when the body length is odd; the size does not count the pad.
	 */
	static void chunk(ByteArrayOutputStream out, String id, String body) {
		byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
		out.writeBytes(bytes);
		if (bytes.length % 2 == 1)
			out.write(0);
	}

	@Test
	void printsChunksAfterAnOddSizedOne(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		// "odd" is 3 bytes, so a pad byte follows it; "description" (11) and "<BWFXML/>" (9) are
		// odd-sized too.
		chunk(chunks, "_PMX", "odd");
		chunk(chunks, "bext", "description");
		chunk(chunks, "iXML", "<BWFXML/>");
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		// The chunks take 12 + 20 + 18 = 50 bytes, so the RIFF size is 4 + 50 = 54, counting
		// "WAVE".
		wav.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(4 + chunks.size()).array());
		wav.writeBytes("WAVE".getBytes(StandardCharsets.US_ASCII));
		chunks.writeTo(wav);
		Path file = Files.write(dir.resolve("odd.wav"), wav.toByteArray());

		String printed = Printed.by(() -> WaveMetadata.main(new String[] { file.toString() }));

		assertTrue(printed.contains("*** CHUNK _PMX ***\nodd"), printed);
		assertTrue(printed.contains("*** CHUNK bext ***\ndescription"), printed);
		assertTrue(printed.contains("*** CHUNK iXML ***\n<BWFXML/>"), printed);
	}
}
