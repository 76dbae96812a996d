/*
 * Reads the chunks of a RIFF file and keeps the raw bytes of a few metadata chunk types, keyed by
 * their four-character id. read checks the RIFF magic, reads past the size and form-type fields,
 * and then walks the chunk list. Each chunk has a four-byte id and a little-endian size; ids
 * listed in supportedChunkIds are copied and all others are skipped. main prints each kept chunk
 * as text.
 */
package audio.wav;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WaveMetadata {
	
	private static final byte[] riffMagic = new byte[] { 0x52, 0x49, 0x46, 0x46 }; // RIFF
	
	public static final String iXmlId = "iXML";
	public static final String bextId = "bext";

	public static final String pmxId = "_PMX";

	public static final String listId = "LIST";
	public static final String infoId = "INFO";
	
	/**
	 * Only chunks with one of these exact, case-sensitive ids are kept.
	 */
	private static final String[] supportedChunkIds =
		new String[] { bextId, iXmlId, pmxId, listId, infoId };
	
	
	private File file;
	/**
	 * A HashMap, so iteration order, and with it main's print order, need not follow the file.
	 */
	private Map<String, byte[]> chunks;
	
	
	public WaveMetadata(File file) {
		this.file = file;
		chunks = new HashMap<>();
	}
	
	public Map<String, byte[]> getChunks() {
		return chunks;
	}
	
	/**
	 * Reads the RIFF header, then walks the chunk list until the stream ends. A later chunk with
	 * the same id replaces an earlier one.
	 */
	public static WaveMetadata read(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
		
			WaveMetadata metadata = new WaveMetadata(file);
		
			byte[] riff_header = new byte[] { 0, 0, 0, 0 };
			in.read(riff_header);
			if (!Arrays.equals(riff_header, riffMagic))
				throw new IOException("Not a RIFF file");
		
			byte[] file_size = new byte[] { 0, 0, 0, 0 };
			in.read(file_size);
			long size = readUInt32LE(file_size);
		
			byte[] wave_header = new byte[] { 0, 0, 0, 0 };
			in.read(wave_header);
		
			byte[] chunk_header = new byte[] { 0, 0, 0, 0 };
			byte[] chunk_size = new byte[] { 0, 0, 0, 0 };
		
			while (in.read(chunk_header) > 0) {
				if (in.read(chunk_size) < 4)
					throw new IOException("inadequate chunk size");
				// The id bytes are decoded with the platform default charset.
				String header = new String(chunk_header);
			
				// Masked to an unsigned value, e.g. bytes 0A 00 00 00 give 10.
				size = readUInt32LE(chunk_size) & 0xFFFFFFFFL;
			
				boolean supported = false;			
			
				for (String id : supportedChunkIds) {
					if (header.equals(id)) {
						supported = true;
						break;
					}
				}
			
				if (supported) {
					// The copy is capped at the bytes left in the file, e.g. a declared size of
					// 100 with 40 bytes remaining keeps 40.
					long remaining = Math.max(0, file.length() - in.getChannel().position());
					long length = Math.min(size, remaining);
					// Checked before the int cast that sizes the array.
					if (length > Integer.MAX_VALUE)
						throw new IOException("inadequate chunk size");
					byte[] data = new byte[(int) length];
					in.read(data);
					metadata.chunks.put(header, data);
				}
				else {
					// Unsupported chunks are skipped by their declared size.
					in.skip(size);
				}
				// RIFF pads an odd-sized chunk with one byte.
				if ((size & 1) == 1)
					in.skip(1);
			}
		
			return metadata;
		}
	}
	
	/**
	 * Reads 32-bit number from 4 consecutive bytes in LITTLE-endian order
	 */
	public static long readUInt32LE(byte[] bytes) {
		// Example: bytes 01 02 00 00 give 1 + 2 * 256 = 513.
		return    (bytes[0] & 0xFF)
		      | ((bytes[1] & 0xFF) << 8)   // 8BitShift  = 2 ^ 8
		      | ((bytes[2] & 0xFF) << 16)  // 16BitShift = 2 ^ 16
		      | ((bytes[3] & 0xFF) << 24); // 24BitShift = 2 ^ 24
	}
	
	public static Map<String, Object> createMetadataMap(byte[] bytes) {
		Map<String, Object> bext = new LinkedHashMap<>();
		
		return bext;
	}
	
	public static void main(String[] args) {
		
		try {
			
			for (String path : args) {
				
				WaveMetadata metadata  =
						WaveMetadata.read(new File(path));
				
				
				System.out.println("---- FILE " + path + " ----");
				
				for (String key : metadata.getChunks().keySet()) {
					byte[] data = metadata.getChunks().get(key);
					
					System.out.println("*** CHUNK " + key + " ***");
					
					// Chunk bytes are printed as text using the default charset.
					System.out.println(new String(data));
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
