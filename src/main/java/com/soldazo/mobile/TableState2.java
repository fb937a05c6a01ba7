package com.soldazo.mobile;

/**
 * Current table state.
 */
public final class TableState2 {
    /** The user Unique identify in the room. */
    public int userId;

    /** Seat number of hero at  table game. */
    public int seatNo;

    /** Key 300: the table's id, as in the table's info (key 204) and server info (key 203). */
    public int stakeLow;

    /** Maximum possible bet value at table.*/
    public int stakeHigh;

    /** Small blind value at table.*/
    public int smallBlind;

    /** Last message at table.*/
    public String lastMessage = null;
}
