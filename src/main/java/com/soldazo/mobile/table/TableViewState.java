/*
 * Holds one integer view mode for the game table: 0 is the default mode and TABLE_VIEW (1) is the
 * table mode, and setView logs each change before storing it.
 */
package com.soldazo.mobile.table;

import com.soldazo.mobile.Logger;

/**
 * Keeps the current view mode of the game table.
 * 
 */
public final class TableViewState {
	/**
	 * Logger instance.
	 */
	private static final Logger log = new Logger("GameTableView");

	private static int counter = 0;

	public static int TABLE_VIEW = 1;
	
	private int view = 0;

	public final void setView(int newView) {
		log.debug("Change table view to: " + newView);
		view = newView;
	}
	
	public final boolean isDefaultView() {
	    return view == 0;
	}
	
	public final boolean isTableView() {
		return view == TABLE_VIEW;
	}
 }
