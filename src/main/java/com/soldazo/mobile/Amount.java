package com.soldazo.mobile;

/**
 * Single integer amount, stored in table and seat bet lists.
 */
final class Amount {
	int value;

	Amount(int value) {
		this.value = value;
	}
}
