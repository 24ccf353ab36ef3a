package cz.jalsanex.spagetka.utils.exceptions;

/**
 * Thrown when the input for making pasta is incomplete or invalid.
 */
public class PastaMakingValidationException extends Exception {

    public PastaMakingValidationException(String message) {
        super(message);
    }
}
