package com.soldazo.mobile.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class draws the splash image or a text message on the mobile screen.
 */
public final class GameCanvas extends Canvas {

	/**
	 * The current screen display mode.
	 */
	private int displayMode = -1;

	/**
	 * The loaded image files.
	 */
	private ImageSet images;
	
	/**
	 * The text message to display.
	 */
	private String message;

	public GameCanvas() {
		// Full-screen mode is set before the image set is created, so the resolution is measured
		// on the whole screen.
		setFullScreenMode(true);
		images = ImageSet.create(this);
	}
	
	/**
	 * Switches to the splash image.
	 * 
	 * @param type
	 */
	public final void showSplash(int type) {
		displayMode = 1;
		message = null;
	}

	/**
	 * The text message that can describe the errors (exceptions).
	 * 
	 * @param msg
	 */
	public final void showMessage(String msg) {
		displayMode = -1;
		message = msg;
	}

	/**
	 * Draws background according to display mode.
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		// Filling with white first removes the previous frame in every mode.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// Mode 1 draws the splash. Any mode other than 1 and -1 throws.
		if (displayMode != -1) {
			Image image = null;
			if (displayMode == 1) {
				image = images.getSplash();
			}
			if (image != null) {
				g.drawImage(image, this.getWidth()/ 2,
						this.getHeight()/ 2, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				throw new IllegalArgumentException("Incorrect image type: "
						+ displayMode);
			}
		} else if (message != null) {
			int y = this.getHeight()/ 2;
			// The text sits one eighth of the height above the centre, e.g. 160 - 40 = 120 on a
			// 320-pixel screen. It is centred horizontally.
			y -= (this.getHeight()/ 2) / 4;
			
			g.setColor(0, 0, 0);
			Font f = g.getFont();
			int textWidth = f.stringWidth(message);
			int x = (this.getWidth() - textWidth) / 2;
			g.drawString(message, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
