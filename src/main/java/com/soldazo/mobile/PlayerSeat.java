package com.soldazo.mobile;

import java.util.Vector;

/**
 * One occupied seat; bets stays null until the first bet arrives.
 */
final class PlayerSeat {
	int seatNo;
	int playerId;
	String playerName;
	int chips;
	Vector bets;
}
