package com.soldazo.mobile.settings;

import java.io.IOException;
import java.io.InputStream;

import com.soldazo.mobile.view.ScreenResolution;

/**
 * Reads the property files that ship with the MIDlet.
 */
public final class SettingsLoader {

	public static Settings loadSettings() {
		return new Settings(load("/settings.properties"));
	}

	/**
	 * Image resource names, keyed by resolution and image name (176x208.background).
	 */
	public static net.sf.a.b_2 loadImageProperties() {
		return load("/images.properties");
	}

	/**
	 * The table layout of one resolution, from layout_176_208.properties or
	 * layout_240_320.properties.
	 */
	public static net.sf.a.b_2 loadLayoutProperties(ScreenResolution resolution) {
		return load("/layout_" + resolution.formatResolution("_") + ".properties");
	}

	private static net.sf.a.b_2 load(String name) {
		net.sf.a.b_2 properties = new net.sf.a.b_2();
		InputStream in = SettingsLoader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IllegalStateException("Missing resource " + name);
		}
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read resource " + name + ": " + e.getMessage());
		}
		return properties;
	}
}
