/*
 * Runs a Main with System.out sent into a UTF-8 buffer and returns what it printed; the original
 * stream comes back even when the call throws.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test support: what a command-line main prints. */
public class Printed {

	public interface Main {
		void run() throws Exception;
	}

	public static String by(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}
}
