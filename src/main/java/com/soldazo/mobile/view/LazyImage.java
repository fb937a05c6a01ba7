package com.soldazo.mobile.view;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the image on the first request and keeps it for later requests.
 */
final class LazyImage {
	
	private String path;
	
	private Image image;
	
	public LazyImage(ImageSet is, String path) {
		this.path = path;
	}
	
	/**
	 * The image is created on the first call and then cached. A load failure throws
	 * RuntimeException on every call until a load succeeds.
	 */
	public final Image getImage() {
		try {
			if (image == null) {
				image = Image.createImage(path);
			}
			return image;
		} catch (IOException e) {
			throw new RuntimeException("Cant load image " + path);
		}
	}
}
