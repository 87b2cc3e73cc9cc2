/*
 * Checks that Encryption turns a licence into bytes and back under one key, and refuses a
 * different key. The first test builds two instances from the same key string. The second encrypts
 * with one fresh key and expects decryption with another to fail.
 */
package ru.evdaren.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EncryptionTest {

    @Test
    void decryptsWithItsKeyToTheSameLicense() throws Exception {
        String key = new String(Encryption.generateSecretKey());
        Map<String, Boolean> modules = new HashMap<>(Map.of("reports", true, "export", false));
        LicenseInfo licenseInfo = new LicenseInfo("L-1", "Acme", key, new Date(), new Date(), LicenseTypes.PROD, modules);

        LicenseInfo decrypted = new Encryption(key).decrypt(new Encryption(key).encrypt(licenseInfo));

        // Map equality ignores order, so the modules are checked here before the original map is
        // put back for the whole-licence toString comparison.
        assertEquals(modules, decrypted.modules);
        decrypted.modules = modules; // a HashMap's order may change on the way
        assertEquals(licenseInfo.toString(), decrypted.toString());
    }

    @Test
    void refusesAnotherOrShortKey() throws Exception {
        byte[] body = new Encryption(Encryption.generateSecretKey()).encrypt(LicenseInfo.community());

        assertThrows(Exception.class, () -> new Encryption(Encryption.generateSecretKey()).decrypt(body));
        // A key one character short of 32 is rejected already in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new Encryption("0123456789abcdef0123456789abcde"));
    }
}
