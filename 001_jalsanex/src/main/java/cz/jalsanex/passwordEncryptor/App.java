/*
 * Reads one line from standard input and encrypts it, or with -d decrypts it, using a key
 * MySecretKey derives from the spagBase environment variable, a 16-byte salt, 10000 iterations and
 * length 128. Encrypted text is the salt in hex followed by the ciphertext, so decryption recovers
 * the salt from the first 32 characters and derives the same key again.
 */
package cz.jalsanex.passwordEncryptor;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Scanner;

import javax.crypto.spec.SecretKeySpec;

public class App 
{
    public static void main( String[] args ) throws IOException, GeneralSecurityException {

        String action = "ENCRYPT";
        // A "-d" anywhere among the arguments selects decryption; any other arguments are ignored.
        if (args.length > 0 && Arrays.asList(args).contains("-d")) {
            action = "DECRYPT";
        }

        Scanner scanner = new Scanner(System.in);
        System.out.println("Enter password:");
        String rawPassword = scanner.nextLine();
        if (rawPassword == null) {
            throw new IllegalArgumentException("Password cannot be empty!");
        }
        byte[] salt = generateSalt();
        int iterCount = 10000;
        int keyLength = 128;
        String password = System.getenv("spagBase");
        if (password == null) {
            throw new IllegalStateException("Environment variable spagBase is not set!");
        }

        MySecretKey mySecretKey = new MySecretKey();
        SecretKeySpec key = mySecretKey.generateSecretKey(password.toCharArray(), salt, iterCount, keyLength);
        if (action.equals("ENCRYPT")) {
            String originalPassword = rawPassword;
            System.out.println("Original password: " + originalPassword);

            // Sixteen salt bytes always become exactly 32 lowercase hex characters, e.g. bytes
            // 0x00 to 0x0F give "000102030405060708090a0b0c0d0e0f", which is why the ciphertext
            // starts at index 32.
            String encryptedPassword = HexFormat.of().formatHex(salt) + mySecretKey.encrypt(originalPassword, key);
            System.out.println("Encrypted password: " + encryptedPassword);

            // Decrypts the fresh output with the same key as a round-trip check.
            String decryptedPassword = mySecretKey.decrypt(encryptedPassword.substring(32), key);
            System.out.println("Decrypted password: " + decryptedPassword);

        } else {
            // Input shorter than 32 characters makes the substring calls below throw
            // StringIndexOutOfBoundsException.
            String encryptedPassword = rawPassword;
            System.out.println("Encrypted password: " + encryptedPassword);

            // The input carries the same 32-character salt prefix as the encrypt output, and the
            // key is derived from that salt.
            key = mySecretKey.generateSecretKey(password.toCharArray(),
                    HexFormat.of().parseHex(encryptedPassword.substring(0, 32)), iterCount, keyLength);
            String decryptedPassword = mySecretKey.decrypt(encryptedPassword.substring(32), key);
            System.out.println("Decrypted password: " + decryptedPassword);

        }
    }
    /**
     * Returns 16 bytes from SecureRandom, so each call yields a new salt.
     */
    public static byte[] generateSalt() {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return salt;
    }
}
