/*
 * Shows a scrollable list of the tables stored for one game type and lets the user open one. Rows
 * come from TableListMgr's record store for gameType. The constructor reads the record count once,
 * and recordCount stays the scrolling bound after that. firstIndex..lastIndex (inclusive) is the
 * window on screen. calculateEndIndex derives lastIndex from firstIndex and visibleRows, and
 * keyPressed keeps selectedIndex inside the window. Each paint builds the picture in an off-screen
 * image, walking a fresh enumeration from the first record to reach firstIndex.
 */
package com.soldazo.mobile.lobby;

import com.soldazo.mobile.Logger;
import com.soldazo.mobile.PokerMIDLet;
import com.soldazo.mobile.TableInfo;
import com.soldazo.mobile.view.ImageSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

public final class TableListCanvas extends Canvas {

	private static final Logger LOG = new Logger("TableListCanvas");

	private PokerMIDLet midlet;

	private int recordCount;

	private int firstIndex;
	private int lastIndex;
	private int visibleRows;
	private int selectedIndex;

	private int fontHeight;
	private int rowHeight;
	private int rowsPerScreen;

	private Image upArrow;
	private Image downArrow;
	
	private int gameType;
	
	private ImageSet images;
	
	public TableListCanvas(final PokerMIDLet midlet, final int gamesType) {
		this.visibleRows = 10;
		this.selectedIndex = 0;
		this.recordCount = 0;
		this.midlet = midlet;
		this.gameType = gamesType;
		
		setFullScreenMode(true);
		images = ImageSet.create((Canvas)this);
		
		try {
			final TableListMgr sharedTableStore = TableListMgr.getInstance();
			final RecordEnumeration enm = sharedTableStore.getEnumerator(gamesType);
			// recordCount is set only here, so records added to the store later are not counted by
			// this canvas.
			recordCount = enm.numRecords();
			if (recordCount > 0) {
				firstIndex = 0;
				selectedIndex = 0;
			}
			upArrow = images.getUpArrow();
			downArrow = images.getDownArrow();
		}
		catch (final Exception ex) {
			LOG.error("Exception in TableListCanvas(PokerMIDLet midlet)", ex);
		}
	}

	
	public final void paint(final Graphics g) {
		// Everything is drawn into this image first and copied to the screen in one step at the
		// end.
		final Image image = Image.createImage(getWidth(), getHeight());
		final Graphics graphics = image.getGraphics();
		
		final int fontHeight = g.getFont().getHeight();
		
		rowsPerScreen = getHeight() / fontHeight;
		// Each table takes two font lines, and two lines go to the title and the bottom strip.
		// Height 320 with a 16 px font gives 20 lines, so (20 - 2) / 2 = 9 rows.
		visibleRows = (rowsPerScreen - 2) / 2;
		
		this.fontHeight = fontHeight;
		rowHeight = (fontHeight << 1);
		
		// Must come after visibleRows is updated, because lastIndex is derived from it.
		calculateEndIndex();
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		
		String gamesName = null;
		if (gameType == 0)
			gamesName = "HOLDEM";
		if (gameType == 1)
			gamesName = "OMAHA";
		
		// The title starts a quarter of the width in from the left.
		final int width2 = getWidth() / 2;
		final int x = width2 - (width2 / 2);
		graphics.setColor(0, 0, 0);
		graphics.drawString(gamesName, x, 1, Graphics.TOP | Graphics.LEFT);
		
		final String s2 = "Back";
		// The bottom 15 px are cleared and hold "Back" at the right, 2 px from the edge.
		final int panelHeight = getHeight() - 15;
		
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, panelHeight, getWidth(), 15);
		
		graphics.setColor(0, 0, 0);
		final Font font2 = graphics.getFont();
		final int itemWidth = font2.stringWidth(s2);
		graphics.drawString(s2, getWidth() - itemWidth - 2, panelHeight + 1, Graphics.TOP | Graphics.LEFT);
		
		try {
			if (recordCount > 0) {
				final TableListMgr sharedTableStore = TableListMgr.getInstance();
				final RecordEnumeration enm = sharedTableStore.getEnumerator(gameType);
				enm.reset();
				// The enumeration is not kept between paints, so every paint skips from record 0
				// up to firstIndex.
				for (int i = 0; i < firstIndex; i++)
					enm.nextRecordId();
				for (int i = firstIndex; i <= lastIndex; i++) {
					final byte[] buf = enm.nextRecord();
					final TableInfo ti = new TableInfo();
					ti.deserialize(buf);
					
					// The grey bar is drawn before paintTable so the row text lands on top of it.
					if (i == selectedIndex) {
						final int row = (selectedIndex - firstIndex);
						final int y = fontHeight + row * rowHeight;

						graphics.setColor(192, 192, 192);
						graphics.fillRect(0, y, getWidth(), rowHeight);
					} 
					paintTable(graphics, ti, i - firstIndex);
				}
			}
		} catch (final Exception ex) {
			LOG.error("Exception in paintTables(Graphics g)", ex);
		}
		// Arrows appear only when there are more records than rows that fit.
		if (visibleRows < recordCount) {
			final int itemHeight = graphics.getFont().getHeight();
			// The arrows sit on the last full font line: 20 lines of 16 px put y1 at 304.
			final int height = (itemHeight * rowsPerScreen) - itemHeight;
			final int y1 = height;
			if (firstIndex > 0) {
				graphics.drawImage(upArrow, getWidth() / 2, y1 + 4, Graphics.HCENTER | Graphics.VCENTER);
				
			}
			if (lastIndex + 1 < recordCount) {
				// The down arrow is placed below the up arrow's slot whether or not the up arrow
				// is drawn.
				final int y2 = y1 + upArrow.getHeight() + 1;
				graphics.drawImage(downArrow, getWidth() / 2 , y2 + 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	protected final void keyPressed(final int keyCode) {
		if (keyCode == -2) {
			// Moves down inside the window; at the bottom edge, scrolls by one unless already on
			// the last record. With window 0..8, selection 8 and 12 records, firstIndex becomes 1,
			// lastIndex 9 and selection 9.
			if (selectedIndex + 1 <= lastIndex) {
				selectedIndex++;
			} else if (selectedIndex + 1 != recordCount) {
				this.firstIndex++;
				calculateEndIndex();
				selectedIndex = lastIndex;
			}
		}
		if (keyCode == -1) {
			if (selectedIndex - 1 >= firstIndex) {
				selectedIndex--;
			} else if ((selectedIndex - 1) >= 0) {
				firstIndex--;
				selectedIndex = firstIndex;
			}
		}
		// Switches to the game menu; the recalculation and repaint below still run.
		if (keyCode == -7) {
			midlet.showGameMenu();
		}
		if (keyCode == -5) {
			try {
				final TableListMgr sharedTableStore = TableListMgr.getInstance();
				
				final RecordEnumeration enm = sharedTableStore.getEnumerator(gameType);
				enm.reset();
				// Reaches the selected record by walking from the start; with an empty list
				// nextRecord throws, and the exception is logged.
				for (int i = 0; i < selectedIndex; i++)
					enm.nextRecordId();
				final byte[] buf = enm.nextRecord();
				final TableInfo ti = new TableInfo();
				ti.deserialize(buf);
				this.midlet.getGameController().openTable(ti);
				this.midlet.showWaitScreen("Opening game table...");
				// Skips the recalculation and repaint below; after an exception, those still run.
				return;
			} catch (final Exception ex) {
				LOG.error("Error on open table", ex);
			}
		}
		calculateEndIndex();
		repaint();
	}
	
	/**
	 * Sets lastIndex to the index of the last record that fits. It skips firstIndex records, then
	 * counts up to visibleRows more. With firstIndex 3, visibleRows 9 and 5 records left,
	 * lastIndex is 7. With none left, lastIndex becomes firstIndex - 1.
	 */
	private void calculateEndIndex() {
		try {
			final TableListMgr sharedTableStore = TableListMgr.getInstance();
			final RecordEnumeration enm = sharedTableStore.getEnumerator(gameType);
			enm.reset();
			for (int i = 0; i < firstIndex; i++)
				enm.nextRecordId();
			lastIndex = firstIndex;
			int i = 0;
			while (i < visibleRows && enm.hasNextElement()) {
				enm.nextRecordId();
				lastIndex++;
				i++;
			}
			lastIndex--;
		} catch (final Exception ex) {
			LOG.error("Exception in calculateEndIndex()", ex);
		}
	}

	/**
	 * index is the row position inside the window; the label number adds firstIndex and 1, so it
	 * is the record's 1-based position in the whole list.
	 */
	private void paintTable(final Graphics g, final TableInfo ti, final int index) {
		try {
			
			final String limitText = "Limit:";
			final String value = " ";
			
			g.setColor(0, 0, 0);
			final String display = Integer.toString(index + firstIndex + 1) + "." + " " + ti.name;
			final int y = fontHeight + index * rowHeight;
			g.drawString(display, 3, y, Graphics.TOP | Graphics.LEFT);
			
			// stakes / 100 is shown as the small blind and twice that as the big blind, so stakes
			// 50 displays "Limit: 0.5/1.0".
			final float smallBlind = ((float) ti.stakes / 100);
			final float bigBlind = smallBlind * 2;
			
			final String smallBlindText = String.valueOf(smallBlind);
			final String bigBlindText = String.valueOf(bigBlind);
			
			final String limit = limitText + " " + smallBlindText + "/" + bigBlindText;
			final int yShift = y + (rowHeight / 2);
			
			g.drawString(limit, 3, yShift, Graphics.TOP | Graphics.LEFT);
			
			// -1 and 0 are shown as they are; other values keep only their last two decimal
			// digits: 20305 gives val1 2, val2 305, val3 300, count 5.
			int playerCount = -1;
			if (ti.playerSmartCount == -1)
				playerCount = -1;
			else if (ti.playerSmartCount == 0)
				playerCount = 0;
			else {
				final int val1 = (int) ti.playerSmartCount / 10000;
				final int val2 = ti.playerSmartCount - val1 * 10000;
				final int val3 = (int) val2 / 100 * 100;
				playerCount = val2 - val3;
			}
			
			final String ecounter = String.valueOf(playerCount);
			final String numberOfSets = String.valueOf(ti.seats);
			final String countTotaly = value + " " + ecounter + "/" + numberOfSets;
			// The player count starts 5 px past the end of the limit text on the same line.
			g.drawString(countTotaly, 3 + g.getFont().stringWidth(limit) + 5, yShift, Graphics.TOP | Graphics.LEFT);
			
			final String strPlay = "$:Play";
			final Font font2 = g.getFont();
			final int itemWidth = font2.stringWidth(strPlay);
			g.drawString(strPlay, getWidth() - itemWidth, yShift, Graphics.TOP | Graphics.LEFT);
			
			final int yLineShift = (y + rowHeight);
			// The separator is drawn at the row's bottom edge, which is also the top of the next
			// row.
			g.drawLine(0, yLineShift, getWidth() - 1, yLineShift);
		} catch (final Exception ex) {
			LOG.error("Exception in paintTable", ex);
		}
	}
}
