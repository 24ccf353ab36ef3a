/*
 * Builds ErrorType objects that pair a stock-out error kind with a value. Both must be non-null,
 * or a NullPointerException is thrown.
 */
package cz.jalsanex.spagetka.factory;

import cz.jalsanex.spagetka.models.ErrorType;
import cz.jalsanex.spagetka.models.enums.STOCK_OUT_ERROR_TYPE;

import java.util.Objects;

/**
 * Factory for creating ErrorType objects.
 */
public class ErrorTypeFactory {

    public <T> ErrorType<T> getErrorType(STOCK_OUT_ERROR_TYPE errorType, T value) {

        Objects.requireNonNull(errorType, "Argument 'errorType' must not be null");
        Objects.requireNonNull(value, "Argument 'value' must not be null");

        return new ErrorType<>(errorType, value);
    }


    /**
     * Overload for kinds that need no value: it passes an empty string, which meets the non-null
     * check in the generic overload.
     */
    public ErrorType<String> getErrorType(STOCK_OUT_ERROR_TYPE errorType) {
        return getErrorType(errorType, "");
    }
}
