/*
 * Draws text with a bitmap font. Each character's bounds come from TableLayout, and its pixels
 * come from the alphabets image of ImageSet.
 */
package com.soldazo.mobile.view;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.soldazo.mobile.Logger;

public class TextRenderer {

	private static final Logger log = new Logger(TextRenderer.class);
	
	private TableLayout layout;

	private Displayable displayable;

	private Image fontImage;

	public TextRenderer(Displayable d, TableLayout layout, ImageSet imageSet) {
		this.displayable = d;
		this.layout = layout;
		this.fontImage = imageSet.getAlphabets();
	}

	/**
	 * Returns the x just past the last drawn character, or x0 for null text. Drawing stops once x
	 * reaches the screen width, and any error is logged with the current character.
	 */
	public final int drawText(Graphics g, int x0, int y0, String text) {
		if (text == null) {
			return x0;
		}
		int x = x0;
		int y = y0;
		char ch = '\0';
		try {
			int len = text.length();
			for (int i = 0; i < len && x < displayable.getWidth(); i++) {
				ch = text.charAt(i);
				switch (ch) {
				case '\0': break;
				case ' ':
					x += 3;
					break;
				default:
					Glyph rBounds = layout.getAlphabet(ch);
					if (rBounds != null && rBounds.getWidth() > 0) {
						// Clipping to the glyph box and shifting the whole font image by the glyph
						// origin shows only that glyph. For example, bounds with x=10 and w=6
						// drawn at x=20 show image columns 10 to 15.
						g.setClip(x, y, rBounds.getWidth(), rBounds.getHeight());
						g.drawImage(fontImage, x - rBounds.getX(), y - rBounds.getY(),
								Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0, displayable.getWidth(), displayable.getHeight());
						x += rBounds.getWidth();
					} else {
						x += 3;
					}
				}
			}
		} catch (Exception e) {
			log.exception("Paint msg: '" + text + "', char='" + ch + "'", e);
		}
		return x;
	}

}
