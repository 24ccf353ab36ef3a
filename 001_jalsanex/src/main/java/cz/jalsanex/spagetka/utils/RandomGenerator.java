package cz.jalsanex.spagetka.utils;

import java.security.SecureRandom;

public class RandomGenerator {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomGenerator() {
    }

    /**
     * Random string of upper-case letters, with digits mixed in when includeDigits is true. For
     * example (6, true) may give "A7KQ2Z".
     */
    public static String generateRandomString(int length, boolean includeDigits) {
        if (length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }
        String alphabet = includeDigits ? LETTERS + DIGITS : LETTERS;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
