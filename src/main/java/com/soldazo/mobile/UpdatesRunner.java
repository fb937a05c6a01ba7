/*
 * Bundles a session with its update-channel streams for a background reader. The constructor
 * copies updIn and updOut once. start wraps this object in a new UpdatesChannelRunner and starts
 * it. stop only clears the running flag that isRunning reports; no stream is closed here.
 */
package com.soldazo.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public final class UpdatesRunner {
	private static final Logger log = new Logger("GetUpdatesChannelRunner");
	private InputStream input;
	private OutputStream output;
	private PokerSession session;
	/**
	 * Volatile so that a stop on one thread is seen by isRunning on another.
	 */
	private volatile boolean running = true;

	public void start() {
		UpdatesChannelRunner runner = new UpdatesChannelRunner(this);
		runner.start();
	}

	public UpdatesRunner(PokerSession session) {
		this.session = session;
		this.input = this.session.updIn;
		this.output = this.session.updOut;
	}

	public final void stop() {
		log.debug(new StringBuffer().append("Set GetUpdates channel runner for session # ").append(this.session.sessionId)
				.append(" in inactive").toString());
		this.running = false;
	}

	final boolean isRunning() {
		return this.running;
	}

	final InputStream getInput() {
		return this.input;
	}

	final PokerSession getSession() {
		return this.session;
	}

	final OutputStream getOutput() {
		return this.output;
	}

	static Logger getLogger() {
		return log;
	}
}
