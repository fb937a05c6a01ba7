package net.sf.a;

import java.util.Properties;

/**
 * Stand-in for the properties class of a J2ME library that no registry serves: a
 * java.util.Properties whose a(key) returns the value as a string.
 */
public class b_2 extends Properties {
	public String a(String key) {
		return getProperty(key);
	}
}
