package com.soldazo.mobile.view;

/**
 * One cell of the glyph sheet; its offset in the sheet is its x and y.
 */
public final class Glyph {
	private final int x, y, width, height;

	public Glyph(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getOffsetX() {
		return x;
	}

	public final int getOffsetY() {
		return y;
	}
}
