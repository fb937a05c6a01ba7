/*
 * Checked exception carrying a message; CipherSession throws it when its ciphers are not ready or
 * fail.
 */
package com.soldazo.mobile;

public final class GameException extends Exception {
	public GameException(String s) {
		super(s);
	}
}
