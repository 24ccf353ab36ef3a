/*
 * Pairs a stock-out error kind with a value of any type, copying the kind's description at
 * construction so getDescription answers without consulting the enum again.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.models.enums.STOCK_OUT_ERROR_TYPE;

public class ErrorType<T> {

	private String description;

	private T value;

	private STOCK_OUT_ERROR_TYPE errorType;

	public ErrorType(STOCK_OUT_ERROR_TYPE errorType, T value) {
		this.description = errorType.getDescription();
		this.value = value;
		this.errorType = errorType;
	}

	public String getDescription() {
		return description;
	}

	public T getValue() {
		return value;
	}

	public STOCK_OUT_ERROR_TYPE getErrorType() {
		return this.errorType;
	}
}
