/*
 * Runs the password tool end to end through App.main, with standard input and output redirected.
 * The tests read values back from the tool's labelled output lines. They check that a value the
 * tool encrypts decrypts both through its -d option and through PasswordDecryptor, and that a
 * value made under another base gives null.
 */
package cz.jalsanex.passwordEncryptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jalsanex.spagetka.utils.PasswordDecryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The password tool through App.main, with spagBase=spagetka-dev set by the build. */
class AppTest {

    /**
     * Swaps System.in and System.out only for this call and restores them in finally, so a failing
     * main cannot leave later tests on the buffers. The appended newline ends the single input
     * line.
     */
    private static String run(String input, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream((input + "\n").getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            App.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static String line(String output, String label) {
        // Returns the rest of the first output line that starts with the label; orElseThrow fails
        // the test when the tool printed no such line.
        return output.lines().filter(l -> l.startsWith(label)).findFirst().orElseThrow().substring(label.length());
    }

    @Test
    void encryptedValueDecryptsWithDashDAndInTheKiosk() throws Exception {
        String encrypted = line(run("api-key-1"), "Encrypted password: ");
        // The encrypted form must start with 32 lowercase hex characters and have more text after
        // them.
        assertTrue(encrypted.matches("[0-9a-f]{32}.+"), encrypted);

        assertEquals("api-key-1", line(run(encrypted, "-d"), "Decrypted password: "));
        assertEquals("api-key-1", PasswordDecryptor.decryptPassword(encrypted));
    }

    @Test
    void encryptPrintsTheRoundTrip() throws Exception {
        assertEquals("api-key-2", line(run("api-key-2"), "Decrypted password: "));
    }

    @Test
    void valueMadeWithAnotherSpagBaseDoesNotDecrypt() {
        // Decryption under the wrong base must come back as null rather than throw.
        assertNull(PasswordDecryptor.decryptPassword("9286cf3ln8v120m8449t931q6z1629m1AhYgysD7HkRHi4vgKuObQ3CqMAAcWgBC1cTvTdqu+ZF="));
    }
}
