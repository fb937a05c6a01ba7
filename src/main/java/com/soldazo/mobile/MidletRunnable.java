/*
 * When run, switches the midlet to whatever nextScreen holds at that moment, not at construction.
 */
package com.soldazo.mobile;

final class MidletRunnable implements java.lang.Runnable {
	private final com.soldazo.mobile.PokerMIDLet midlet;

	MidletRunnable(com.soldazo.mobile.PokerMIDLet midlet) {
		this.midlet = midlet;
	}

	public void run() {
		this.midlet.switchScreen(this.midlet.nextScreen);
	}
}
