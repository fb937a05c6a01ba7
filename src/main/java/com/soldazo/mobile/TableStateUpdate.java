package com.soldazo.mobile;

/**
 * A table's state in a table list (key 309), applied to the stored TableInfo of the same id.
 */
public final class TableStateUpdate {
    /** Key 352: hands per hour. */
    public int handPerHour;

    /** Key 351. */
    public int middlePlayerPercent;

    /** Key 300: the table's id, as in the table's info (key 204) and server info (key 203). */
    public int tableId;

    /** Key 306: the players, in its last two decimal digits. */
    public int playerSmartCount;

    /** Key 350: the average pot. */
    public int averagePot;

    /** Last message at table.*/
    public String lastMessage = null;
}
