package com.soldazo.mobile;

final class Account {
	String name;
	String login;
	String country;
	String imageFileName;
	int playerId;
	int balance;
	String city;

	/**
	 * playerId starts at -1 rather than 0 until assigned.
	 */
	Account() {
		this.playerId = -1;
	}
}
