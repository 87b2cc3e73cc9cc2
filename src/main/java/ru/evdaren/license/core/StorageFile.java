/*
 * Keeps one encrypted license record in the single file given at construction. save encrypts with
 * the key held in the record's own encrypt field. load needs that same key passed in to read the
 * file back.
 */
package ru.evdaren.license.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class StorageFile implements Storage {

    private final File file;

    public StorageFile(File file)  {
        this.file = file;
    }

    @Override
    public LicenseInfo load(String key) throws RuntimeException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, ClassNotFoundException, IOException {
        // A missing file is reported as FileNotFoundException, which LicLoad.loadOrCommunity turns
        // into a community license.
        if (!file.exists())
            throw new FileNotFoundException("License file '" + file.getAbsolutePath() + "' not found!");
        Encryption encryption = new Encryption(key);
        try (FileInputStream fin = new FileInputStream(file)) {
            return encryption.decrypt(fin.readAllBytes());
        }
    }

    @Override
    public void save(LicenseInfo licenseInfo) throws RuntimeException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, IOException {
        // Refuses to overwrite an existing file and reuses FileNotFoundException for that case.
        if (file.exists())
            throw new FileNotFoundException("License file '" + file.getAbsolutePath() + "' already created!");
        // Built before the stream is opened, so a null encrypt field (NullPointerException) or one
        // shorter than 32 bytes (IllegalArgumentException) fails without creating the file.
        Encryption encryption = new Encryption(licenseInfo.encrypt);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(encryption.encrypt(licenseInfo));
        }
    }
}
