/*
 * Prints log messages to standard output, each as one line with the level, the logger's name in
 * brackets and the message. When a cause is given, its stack trace follows. Trace output is
 * dropped.
 */
package com.soldazo.mobile;

/**
 * Console logger: one line per message, with its level and the logger's name. Trace messages are
 * not printed.
 */
public final class Logger {
	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	public Logger(Class type) {
		this(type.getName());
	}

	/**
	 * Always false, so callers that guard trace calls with this check skip building the message.
	 */
	public final boolean isTraceEnabled() {
		return false;
	}

	public final void trace(String message) {
	}

	public final void debug(Object message) {
		print("DEBUG", message, null);
	}

	public final void info(String message) {
		print("INFO", message, null);
	}

	public final void warn(String message) {
		print("WARN", message, null);
	}

	public final void warn(String message, Throwable cause) {
		print("WARN", message, cause);
	}

	public final void error(String message) {
		print("ERROR", message, null);
	}

	public final void error(String message, Throwable cause) {
		print("ERROR", message, cause);
	}

	public final void exception(String message, Throwable cause) {
		print("ERROR", message, cause);
	}

	/**
	 * With the name "Parser", warn("x") prints the line "WARN [Parser] x".
	 */
	private void print(String level, Object message, Throwable cause) {
		System.out.println(level + " [" + name + "] " + message);
		if (cause != null) {
			cause.printStackTrace();
		}
	}
}
