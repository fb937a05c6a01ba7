package com.soldazo.mobile;

import java.util.Vector;

/**
 * One occupied seat; cards stays null until the first card arrives.
 */
final class PlayerSeat {
	int seatNo;
	int playerId;
	String playerName;
	int chips;
	Vector cards;
}
