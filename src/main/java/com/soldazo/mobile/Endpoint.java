package com.soldazo.mobile;

/**
 * Plain data holder; fields are set directly, with no checks.
 */
final class Endpoint {
	String host;
	int port;
	int flags;
}
