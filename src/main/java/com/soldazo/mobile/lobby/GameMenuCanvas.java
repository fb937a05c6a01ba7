/*
 * Draws the game-choice menu and turns key presses into GameMenuController calls. paint clears the
 * screen to white and puts a grey bar on the row the controller reports for the current selection.
 * It draws each name in GAME_NAMES at the controller's row positions and adds "Exit" at the bottom
 * right. keyPressed changes the selection, quits or opens a game, then repaints. setDisplay must
 * be called before show, because show uses the stored Display.
 */
package com.soldazo.mobile.lobby;

import com.soldazo.mobile.PokerMIDLet;
import com.soldazo.mobile.view.Point;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMenuCanvas extends Canvas {

	private GameMenuController controller;
	private Display display;
	
	public GameMenuCanvas(final PokerMIDLet midlet) {
		controller = new GameMenuController(midlet);
	}
	
	protected final void paint(final Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        final Font font = g.getFont();
        final int height = font.getHeight();
        
        // The bar and the text rows share the same centre offset, and text sits 2 px lower. With
        // height 320 and font height 20, selection 1 puts the bar at y 100 and item 1's text at y
        // 102.
        final Point highlightPos = controller.getItemPosition(getHeight(), height);
        
        g.setColor(192, 192, 192);
		g.fillRect(highlightPos.getX(), highlightPos.getY(), getWidth(), font.getHeight());
		
		g.setColor(0, 0, 0);
		
		final int count = GameMenuController.GAME_NAMES.length;
		for (int i = 0; i < count; i++) {
			final String name = GameMenuController.GAME_NAMES[i];
			final Point p = controller.getFooterPosition(i, getWidth(), getHeight(), height);
			g.drawString(name, p.getX(), p.getY(), Graphics.TOP | Graphics.LEFT);
		}
        
        final String s2 = "Exit";
        // "Exit" sits in a 15 px strip along the bottom edge, 2 px in from the right.
        final int panelHeight = getHeight() - 15;
        
        g.setColor(0, 0, 0);
        
        final int itemWidth = font.stringWidth(s2);
        
        g.drawString(s2, getWidth() - itemWidth - 2, panelHeight + 1, Graphics.TOP | Graphics.LEFT);
    }
	
    public final void setDisplay(final Display display) {
        this.display = display;
    }

	public final void show() {
		this.display.setCurrent((Displayable)this);
	}
	
	protected final void keyPressed(final int keyCode) {
        if (keyCode == -2) {
        	controller.selectNext();
        }
        if (keyCode == -1) {
        	controller.selectPrevious();
        }
        // Returns before repaint because the app is being destroyed.
        if (keyCode == -7) {
            controller.quit();
            return;
        }
        if (keyCode == -5) {
        	controller.openGame();
        }
        repaint();
    }
	
	
}
