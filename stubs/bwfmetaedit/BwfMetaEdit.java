/*
 * Stand-in for the BWFMetaEdit command-line tool, which can't be had from any registry here.
 * It takes exactly what Sydenia's BwfTool.runTool passes:
 *
 *     bwfmetaedit --Timereference=N --in-iXML=FILE target.wav
 *
 * and writes N as the time reference of the WAV's bext chunk (adding a bext chunk after fmt when
 * there is none) and the contents of FILE as its iXML chunk. Anything else is refused.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class BwfMetaEdit {

	static final int BEXT_SIZE = 602;
	static final int TIME_REFERENCE_OFFSET = 338;
	static final int VERSION_OFFSET = 346;

	public static void main(String[] args) throws IOException {
		Long timeReference = null;
		Path ixml = null;
		Path target = null;
		// Any argument beyond one of each kind exits with status 1 here. The real BWFMetaEdit
		// takes many more options.
		for (String arg : args) {
			if (arg.startsWith("--Timereference=") && timeReference == null)
				timeReference = Long.parseLong(arg.substring("--Timereference=".length()));
			else if (arg.startsWith("--in-iXML=") && ixml == null)
				ixml = Path.of(arg.substring("--in-iXML=".length()));
			else if (!arg.startsWith("-") && target == null)
				target = Path.of(arg);
			else
				fail("unsupported argument " + arg);
		}
		if (timeReference == null || ixml == null || target == null)
			fail("usage: bwfmetaedit --Timereference=N --in-iXML=FILE target.wav");

		byte[] wav = Files.readAllBytes(target);
		ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.length < 12 || !id(wav, 0).equals("RIFF") || !id(wav, 8).equals("WAVE"))
			fail(target + " is not a RIFF WAVE file");

		List<String> ids = new ArrayList<>();
		List<byte[]> bodies = new ArrayList<>();
		int at = 12;
		while (at + 8 <= wav.length) {
			int size = in.getInt(at + 4);
			int length = Math.min(size, wav.length - at - 8);
			byte[] body = new byte[length];
			System.arraycopy(wav, at + 8, body, 0, length);
			ids.add(id(wav, at));
			bodies.add(body);
			at += 8 + size + (size & 1);
		}

		int bext = ids.indexOf("bext");
		if (bext < 0 || bodies.get(bext).length < VERSION_OFFSET) {
			byte[] body = new byte[BEXT_SIZE];
			ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).putShort(VERSION_OFFSET, (short) 1);
			if (bext >= 0) {
				bodies.set(bext, body);
			} else {
				bext = ids.indexOf("fmt ") + 1;
				ids.add(bext, "bext");
				bodies.add(bext, body);
			}
		}
		ByteBuffer.wrap(bodies.get(bext)).order(ByteOrder.LITTLE_ENDIAN).putLong(TIME_REFERENCE_OFFSET, timeReference);

		byte[] xml = Files.readAllBytes(ixml);
		int ixmlIndex = ids.indexOf("iXML");
		if (ixmlIndex >= 0) {
			bodies.set(ixmlIndex, xml);
		} else {
			ids.add("iXML");
			bodies.add(xml);
		}

		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		for (int i = 0; i < ids.size(); i++) {
			byte[] body = bodies.get(i);
			chunks.write(ids.get(i).getBytes(StandardCharsets.US_ASCII));
			chunks.write(littleEndian(body.length));
			chunks.write(body);
			if ((body.length & 1) == 1)
				chunks.write(0);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.write(littleEndian(4 + chunks.size()));
		out.write("WAVE".getBytes(StandardCharsets.US_ASCII));
		chunks.writeTo(out);
		Files.write(target, out.toByteArray());
	}

	static String id(byte[] data, int at) {
		return new String(data, at, 4, StandardCharsets.US_ASCII);
	}

	static byte[] littleEndian(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
