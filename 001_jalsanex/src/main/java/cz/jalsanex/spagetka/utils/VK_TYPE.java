/*
 * Input kinds, each with a fixed integer code, from TEXT 0 up to EMAIL 3.
 */
package cz.jalsanex.spagetka.utils;

public enum VK_TYPE {
	EMAIL(3), URL(2), NUMERIC(1), TEXT(0);

	private int code;

	VK_TYPE(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
