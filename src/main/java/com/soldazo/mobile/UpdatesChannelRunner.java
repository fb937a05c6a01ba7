/*
 * Loops while the runner is running: reads a packet from the runner's input, passes each non-empty
 * one to the session as an update (processResponse with false), then sends a poll with the session
 * id and sequence. A GameException ends the loop and, if the runner is still running, is logged
 * and reported to the session as a network error.
 */
package com.soldazo.mobile;

import java.io.ByteArrayOutputStream;

/**
 * Thread for read responses from server via GetUpdates channel.
 */
final class UpdatesChannelRunner extends Thread {
  /** The runner whose channel this thread reads. */
  private final UpdatesRunner runner;

  /**
   * Constructs the GetUpdates channel reader.
   *
   * @param res the GetUpdates channel runner.
   */
  UpdatesChannelRunner(final UpdatesRunner res) {
    super();
    runner = res;
  }

  /**
   * Application flow.
   */
  public void run() {
    try {
      while (runner.isRunning()) {
        byte[] response = PacketParser.readPacket(runner.getInput(),
                            runner.getSession().getEncryptor());

        if(response.length > 0) {
          ByteArrayOutputStream r = new ByteArrayOutputStream();
          r.write(response, 0, response.length);
          runner.getSession().processResponse(false, r);
        } else {
          // An empty packet read after the runner stopped is not logged.
          if (runner.isRunning()) {
            UpdatesRunner.getLogger().warn("Session # " + runner.getSession().sessionId
                        + " receive empty responce on GetUpdater channel");
          }
        }

        // A poll follows every read, empty or not.
        byte[] cmd = MessageComposer.buildPoll(runner.getSession().sessionId,
                                 runner.getSession().sequence);
        runner.getSession().sendPacket(runner.getOutput(), cmd);
      }
    } catch (GameException ex) {
      // Errors raised after the runner stopped are not reported.
      if (runner.isRunning()) {
        UpdatesRunner.getLogger().error("Exception in GetUpdates channel runner for session # "
                    + runner.getSession().sessionId, ex);
        runner.getSession().onNetworkError(ex);
      }
     }
    UpdatesRunner.getLogger().info("Finish GetUpdates channel runner for session # "
                + runner.getSession().sessionId);
  }
}
