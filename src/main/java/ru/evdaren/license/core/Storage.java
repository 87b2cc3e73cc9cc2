/*
 * Persistence contract for license records. load returns the record decrypted with the given key,
 * and save writes one record; cipher, serialization and I/O failures are passed up as checked
 * exceptions.
 */
package ru.evdaren.license.core;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface Storage {
    LicenseInfo load(String key) throws RuntimeException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, ClassNotFoundException, IOException;

    void save(LicenseInfo licenseInfo) throws RuntimeException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, IOException;
}
