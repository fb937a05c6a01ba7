package com.soldazo.mobile;

/**
 * A winner at the showdown; fields are set directly, with no checks.
 */
final class Winner {
	String hand;
	int playerId;
	int amount;
}
