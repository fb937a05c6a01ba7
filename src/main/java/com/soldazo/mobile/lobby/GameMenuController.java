/*
 * Keeps the menu selection within 0..optionCount-1 and works out where the menu rows are drawn.
 * Each position method overwrites and returns one reused MutablePoint, so a caller must read the
 * result before asking for the next one. openGame passes the selected index to the midlet, and the
 * GAME_NAMES order matches the 0 = HOLDEM, 1 = OMAHA numbering used by TableListCanvas.
 */
package com.soldazo.mobile.lobby;

import com.soldazo.mobile.PokerMIDLet;
import com.soldazo.mobile.view.MutablePoint;
import com.soldazo.mobile.view.Point;

public final class GameMenuController {

	private int selected;
	private int optionCount;
	private PokerMIDLet midlet;
	
	private MutablePoint itemLayout;
	private MutablePoint footerLayout;
	
	public final static String[] GAME_NAMES = { "HOLDEM", "OMAHA" };
	
	public GameMenuController(final PokerMIDLet midlet) {
		this.itemLayout = new MutablePoint();
		this.footerLayout = new MutablePoint();
		
		this.midlet = midlet;
		this.selected = 0;
		this.optionCount = 2;
	}

	public final void selectPrevious() {
		if (selected > 0)
			selected--;
	}
	
	public final void selectNext() {
		 // Stops at the last item, so repeated presses stay on it.
		 if (selected < optionCount - 1)
             selected++;
	}

	public final void quit() {
		midlet.destroyApp(false);
	}
	
	public final void openGame() {
		midlet.showTableList(selected);
	}
	
	public final Point getFooterPosition(final int index, final int width, final int height, final int fontHeight) {
		final int padding = 2;
		final int midWidth = width / 2;
		// x is width/2 - width/4, the same for every index; width 240 gives 120 - 60 = 60.
		final int itemWidth = midWidth / 2;
		final int x = midWidth - itemWidth;
		final int y = centerOffset(height) + index * fontHeight + padding;
		footerLayout.updateY(y);
		footerLayout.updateX(x);
		return footerLayout;
	}
	
	public final Point getItemPosition(final int panelHeight, final int fontHeight) {
		// Only Y is set here; X keeps whatever value itemLayout already holds.
		final int y = centerOffset(panelHeight) + selected * fontHeight;
		itemLayout.updateY(y);
		return itemLayout;
	}

	/**
	 * Halves the height twice with integer division: 320 gives 160 - 80 = 80, about a quarter of
	 * the way down.
	 */
	private final static int centerOffset(final int height) {
		final int midHeight = height / 2;
		final int itemHeight = midHeight / 2;
        return (midHeight - itemHeight);
	}
}
