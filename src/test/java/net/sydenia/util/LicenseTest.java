/*
 * Checks License against a licence file holding only a name: install must throw LicenseException,
 * and isLicensed must stay false both right after that refusal and after a fresh load.
 */
package net.sydenia.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A licence file is refused and the program stays unlicensed. */
class LicenseTest {

	@Test
	void licenceFileIsRefused(@TempDir Path dir) throws Exception {
		File lic = Files.writeString(dir.resolve("someone.lic"), "{\"name\":\"Someone\"}").toFile();
		License license = new License();
		license.load();

		assertThrows(LicenseException.class, () -> license.install(lic));
		assertFalse(license.isLicensed());
		// Loading again checks that the refused install is not picked up by a later load.
		license.load();
		assertFalse(license.isLicensed());
	}
}
