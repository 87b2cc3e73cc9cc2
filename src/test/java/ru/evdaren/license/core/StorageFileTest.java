/*
 * Checks that StorageFile writes a licence to the file LicenseInfo.getFile names and reads it
 * back. The licence carries the same key that is later passed to load, so the round trip should
 * give an equal toString.
 */
package ru.evdaren.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageFileTest {

    @TempDir
    File directory;

    private final String key = new String(Encryption.generateSecretKey());
    private final LicenseInfo licenseInfo = new LicenseInfo("L-1", "Acme", key, new Date(), new Date(), LicenseTypes.PROD, Map.of("reports", true));

    @Test
    void savesAndLoadsLicense() throws Exception {
        StorageFile storage = new StorageFile(licenseInfo.getFile(directory));
        storage.save(licenseInfo);

        assertEquals(licenseInfo.toString(), storage.load(key).toString());
    }

    @Test
    void refusesExistingOrMissingFile() throws Exception {
        File existing = licenseInfo.getFile(directory);
        // An empty file at the target path is enough to make save refuse, so save does not
        // overwrite an existing licence file.
        existing.createNewFile();

        assertThrows(FileNotFoundException.class, () -> new StorageFile(existing).save(licenseInfo));
        assertThrows(FileNotFoundException.class, () -> new StorageFile(new File(directory, "missing.dat")).load(key));
    }
}
