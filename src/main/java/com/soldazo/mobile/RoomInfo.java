package com.soldazo.mobile;

final class RoomInfo {
	String name;
	String host;
	String address;
	String description;
	int maxPlayers;
	int tableId;
	String password;

	/**
	 * maxPlayers starts at -1 rather than 0 until assigned.
	 */
	RoomInfo() {
		this.maxPlayers = -1;
	}
}
