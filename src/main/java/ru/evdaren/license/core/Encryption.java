/*
 * Encrypts a LicenseInfo to bytes and back. encrypt serializes the object with Java serialization
 * and runs the bytes through an AES cipher. decrypt reverses the cipher, then deserializes under a
 * filter that admits only the license classes and java.lang/java.util types. The 32-byte key is
 * copied once in the constructor and turned into an AES key on every call by Base64-decoding it,
 * so both sides must use the same key bytes.
 */
package ru.evdaren.license.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    /**
     * Accepts the two license classes and anything directly in java.lang or java.util, such as
     * Date and HashMap for the fields; the trailing !* rejects every other class in the stream.
     */
    private static final ObjectInputFilter LICENSE_FILTER = ObjectInputFilter.Config.createFilter(
            "ru.evdaren.license.core.LicenseInfo;ru.evdaren.license.core.LicenseTypes;java.lang.*;java.util.*;!*");

    private final String algorithm = "AES";
    private final byte[] secretKey;

    /**
     * A dashless random UUID is exactly 32 hex characters, and hex characters are valid Base64, so
     * the result decodes in makeSecretKey to 24 bytes, a 192-bit AES key.
     */
    public static byte[] generateSecretKey() {
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 32).getBytes();
    }

    public Encryption(String key) {
        this(key.getBytes());
    }

    /**
     * Keeps only the first 32 bytes: longer keys are truncated and shorter ones are rejected.
     */
    public Encryption(byte[] key) {
        if (key.length < 32)
            throw new IllegalArgumentException("Key must be 32 bytes");
        byte[] _key = new byte[32];
        System.arraycopy(key, 0, _key, 0, 32);
        this.secretKey = _key;
    }

    public byte[] encrypt(LicenseInfo licenseInfo) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, IOException {
        byte[] body = serialize(licenseInfo);
        Cipher cipher = Cipher.getInstance(this.algorithm);
        SecretKey secretKey = makeSecretKey();
        // With the bare "AES" name the mode and padding are the provider's defaults, so decrypt
        // must build the cipher the same way.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(body);
    }

    public LicenseInfo decrypt(byte[] body) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, IOException, ClassNotFoundException {
        Cipher cipher = Cipher.getInstance(this.algorithm);
        SecretKey secretKey = makeSecretKey();
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedBytes = cipher.doFinal(body);
        return deserialize(decryptedBytes);
    }

    /**
     * The stored bytes are read as Base64 text, so 32 characters yield 24 key bytes; a key holding
     * non-Base64 characters makes decode throw IllegalArgumentException.
     */
    private SecretKey makeSecretKey() {
        byte[] decodedKey = Base64.getDecoder().decode(secretKey);
        return new SecretKeySpec(decodedKey, 0, decodedKey.length, this.algorithm);
    }

    private byte[] serialize(LicenseInfo obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(obj);
            out.flush();
            return bos.toByteArray();
        }
    }

    private LicenseInfo deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        try (ObjectInputStream in = new ObjectInputStream(bis)) {
            // The filter must be set before readObject so that each class is checked as it is
            // read.
            in.setObjectInputFilter(LICENSE_FILTER);
            return (LicenseInfo) in.readObject();
        }
    }
}
