package com.soldazo.mobile;

/**
 * A card's number, stored in the table's and the seats' card lists.
 */
final class Card {
	int value;

	Card(int value) {
		this.value = value;
	}
}
