/*
 * Maps the device screen to one of two resource resolutions, 240x320 or 176x208, and formats the
 * choice as the string used to build resource keys.
 */
package com.soldazo.mobile.view;

import javax.microedition.lcdui.Displayable;

import com.soldazo.mobile.Logger;

public class ScreenResolution {

	private static final Logger log = new Logger(ScreenResolution.class);

	private static final int[] HIGH_RESOLUTION = {240, 320};
	private static final int[] LOW_RESOLUTION = {176, 208};

	private int[] resolution;
	
	public ScreenResolution(Displayable d) {
		int width = d.getWidth();
		int height = d.getHeight();
		log.info("Device screen resolution: " + width + "x" + height);
		// For example, 240x300 picks 240x320 and 200x220 picks 176x208, while 160x160 logs an
		// error but still falls back to 176x208.
		if (width >= 240 && height >= 284) {
			resolution = HIGH_RESOLUTION;
		} else if (width >= 176 && height >= 208) {
			resolution = LOW_RESOLUTION;
		} else {
			log.error("Resolution is too small");
			resolution = LOW_RESOLUTION;
		}
		log.info("Resource resolution: x=" + resolution[0] + ", y=" + resolution[1]);
	}

	public final String getResolutionString() {
		return formatResolution("x");
	}

	public final String formatResolution(String delim) {
		return String.valueOf(resolution[0]) + delim + resolution[1];
	}
}
