/*
 * Encrypts and decrypts strings with AES under a key derived from a password with PBKDF2.
 * generateSecretKey has to run first, because both encrypt and decrypt take the SecretKeySpec it
 * returns. The same password, salt, iteration count and key length always give the same key.
 * encrypt draws a fresh IV from the instance's SecureRandom on every call and puts it in front of
 * the cipher text. decrypt therefore needs no IV argument: it splits the IV back off the decoded
 * bytes using the same IV_LENGTH.
 */
package cz.jalsanex.spagetka.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based AES encryption. The key is derived with PBKDF2WithHmacSHA256; the cipher text is
 * Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding output.
 */
public class MySecretKey {

    private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes is the AES block size, which CBC requires for the IV; decrypt uses the same
     * constant to find where the cipher text starts.
     */
    private static final int IV_LENGTH = 16;

    /**
     * Because of the random IV, encrypting one text twice with one key gives two different
     * results.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Derives an AES key of keyLength bits from the password and salt.
     */
    public SecretKeySpec generateSecretKey(char[] password, byte[] salt, int iterations, int keyLength)
            throws GeneralSecurityException {
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, keyLength);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
            byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
            // keyLength must be a valid AES size (128, 192 or 256 bits), or Cipher.init will
            // reject the key later.
            return new SecretKeySpec(keyBytes, "AES");
        } finally {
            // Runs in finally, so the PBEKeySpec's own copy of the password is wiped even when the
            // factory throws; the caller's char array is not touched.
            keySpec.clearPassword();
        }
    }

    public String encrypt(String plainText, SecretKeySpec key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Layout example: a 5-byte text pads to one 16-byte block, so the output is 16 + 16 = 32
        // bytes, which Base64 turns into 44 characters.
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(output);
    }

    /**
     * Reverses encrypt.
     *
     * @throws GeneralSecurityException when the input is not valid cipher text for this key
     */
    public String decrypt(String encryptedText, SecretKeySpec key) throws GeneralSecurityException {
        byte[] input;
        try {
            input = Base64.getDecoder().decode(encryptedText.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Encrypted text is not valid Base64", e);
        }
        // Valid input always holds at least one cipher block after the IV, so 16 bytes or fewer
        // can only be rejected.
        if (input.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted text is too short");
        }
        byte[] iv = Arrays.copyOfRange(input, 0, IV_LENGTH);
        byte[] encrypted = Arrays.copyOfRange(input, IV_LENGTH, input.length);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // A wrong key or altered text mostly fails the padding check here and throws; when the
        // padding happens to pass, the result is meaningless text rather than an exception.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
