/*
 * Decrypts a stored password string whose first 32 hex characters hold a salt. A key is derived
 * from the spagBase environment variable and the salt with 10000 iterations at 128 bits, and the
 * rest of the string is decrypted with MySecretKey. Any failure is logged and returned as null
 * instead of thrown.
 */
package cz.jalsanex.spagetka.utils;

import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

public class PasswordDecryptor {
    public static String decryptPassword(String encryptedString) {
        MySecretKey mySecretKey;
        try {
            // 32 hex characters parse to a 16-byte salt; a shorter string throws here, and the
            // caught exception makes the method return null.
            byte[] salt = HexFormat.of().parseHex(encryptedString.substring(0, 32));
            int iterationCount = 10000;
            int keyLength = 128;
            // If the variable is not set, getenv gives null and toCharArray throws, which also
            // ends in the logged null result.
            String keyBase = System.getenv("spagBase");
            mySecretKey = new MySecretKey();
            SecretKeySpec key = mySecretKey.generateSecretKey(keyBase.toCharArray(), salt, iterationCount, keyLength);
            // Everything after the salt is the ciphertext, in whatever format MySecretKey.decrypt
            // expects.
            String decryptedPassword = mySecretKey.decrypt(encryptedString.substring(32), key);
            return decryptedPassword;
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            return null;
        }
    }
}
