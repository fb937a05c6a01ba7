package com.soldazo.mobile;

import java.io.ByteArrayOutputStream;

/**
 * Thread for read responses from server via GetUpdates channel.
 */
final class UpdatesChannelRunner extends Thread {
  /** Session holder. */
  private final UpdatesRunner session;

  /**
   * Constructs the GetUpdates channel reader.
   *
   * @param res the GetUpdates channel runner.
   */
  UpdatesChannelRunner(final UpdatesRunner res) {
    super();
    session = res;
  }

  /**
   * Application flow.
   */
  public void run() {
    try {
      // Each pass blocks reading one packet and ends by sending one packet, so stopping takes
      // effect only between reads.
      while (session.isRunning()) {
        byte[] response = PacketParser.readPacket(session.getInput(),
                            session.getSession().getEncryptor());

        // Empty reads are not dispatched. They are warned about only while running, since a
        // stopped runner is expected to see them.
        if(response.length > 0) {
          ByteArrayOutputStream r = new ByteArrayOutputStream();
          r.write(response, 0, response.length);
          session.getSession().processResponse(false, r);
        } else {
          if (session.isRunning()) {
            UpdatesRunner.getLogger().warn("Session # " + session.getSession().sessionId
                        + " receive empty responce on GetUpdater channel");
          }
        }

        // Sent after every read, including empty ones.
        byte[] cmd = MessageComposer.buildPoll(session.getSession().sessionId,
                                 session.getSession().sequence);
        session.getSession().sendPacket(session.getOutput(), cmd);
      }
    } catch (GameException ex) {
      // Errors after the runner has stopped are dropped silently. Only errors while running are
      // logged and passed to onNetworkError.
      if (session.isRunning()) {
        UpdatesRunner.getLogger().error("Exception in GetUpdates channel runner for session # "
                    + session.getSession().sessionId, ex);
        session.getSession().onNetworkError(ex);
      }
     }
    UpdatesRunner.getLogger().info("Finish GetUpdates channel runner for session # "
                + session.getSession().sessionId);
  }
}
