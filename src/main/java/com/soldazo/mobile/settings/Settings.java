package com.soldazo.mobile.settings;

/**
 * The client's settings: the server's address and the client version sent at session setup.
 */
public final class Settings {
	public final int clientVersion;

	private final net.sf.a.b_2 properties;

	Settings(net.sf.a.b_2 properties) {
		this.properties = properties;
		this.clientVersion = Integer.parseInt(properties.a("clientVersion").trim());
	}

	/**
	 * Null when the settings do not hold the property.
	 */
	public final String getProperty(String name) {
		return properties.a(name);
	}
}
