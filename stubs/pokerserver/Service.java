/*
 * Part of the stand-in poker server (see PokerServer): one listening socket and its sessions.
 */
package pokerserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accepts the client's two channels per session. The command channel starts with the session
 * setup (plain both ways, carrying the RSA-wrapped AES key) and then answers each packet with
 * exactly one; the updates channel answers its setup and then each poll with the next queued
 * event, or with an empty command response after a short wait. All but the first packet each
 * way is AES encrypted.
 */
abstract class Service implements Runnable {
	private static final AtomicInteger SESSION_IDS = new AtomicInteger(1000);

	final ServerSocket listener;
	final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	Service(String host, int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread accept = new Thread(this, "accept " + listener.getLocalPort());
		accept.setDaemon(true);
		accept.start();
	}

	/** Fields of the command channel's setup reply beside the session id and key. */
	void setup(Session session, Wire reply) {
	}

	/** The reply body to the login (command 5); its request is the array in field 50. */
	abstract byte[] login(Session session, int sequence, Map<?, ?> request);

	/** The reply body to a command (7); request is null for one without fields. */
	abstract byte[] command(Session session, int sequence, Map<?, ?> request);

	/** Begin authentication (4), login (5) and close (8) are answered alike everywhere. */
	private byte[] answer(Session session, int command, int sequence, Map<Integer, Object> fields) {
		Map<?, ?> request = (Map<?, ?>) fields.get(50);
		switch (command) {
		case 4:
			return new Wire().body(4, sequence);
		case 5:
			return login(session, sequence, request);
		case 8:
			session.ended = true;
			return new Wire().body(8, sequence);
		}
		return command(session, sequence, request);
	}

	/** The session's command channel has closed. */
	void ended(Session session) {
	}

	public void run() {
		while (!listener.isClosed()) {
			try {
				final Socket socket = listener.accept();
				Thread serve = new Thread("serve " + socket.getPort()) {
					public void run() {
						serve(socket);
					}
				};
				serve.setDaemon(true);
				serve.start();
			} catch (IOException e) {
				// the listener was closed
			}
		}
	}

	void close() {
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session session : sessions.values()) {
			session.close();
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		boolean commandChannel = false;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteBuffer packet = Wire.reader(read(in, null));
			int command = packet.get();
			int sessionId = packet.getInt();
			int sequence = packet.getInt();
			Map<Integer, Object> fields = Wire.read(packet, packet.getInt());
			if (command != 1) {
				return;
			}
			commandChannel = Boolean.TRUE.equals(fields.get(1));
			if (commandChannel) {
				session = new Session(SESSION_IDS.incrementAndGet(), socket);
				sessions.put(session.id, session);
				Wire reply = new Wire().putInt(2, session.id).putBytes(1302,
						session.wrapKey(new BigInteger((String) fields.get(1300)), new BigInteger((String) fields.get(1301))));
				setup(session, reply);
				write(out, reply.body(1, sequence), null);
				while (!session.ended) {
					packet = Wire.reader(read(in, session));
					command = packet.get();
					packet.getInt();
					sequence = packet.getInt();
					byte[] answer = answer(session, command, sequence, Wire.read(packet, packet.getInt()));
					write(out, answer, session);
				}
			} else {
				session = sessions.get(sessionId);
				if (session == null) {
					return;
				}
				session.updatesSocket = socket;
				write(out, new Wire().putInt(2, session.id).body(1, sequence), session);
				while (!session.ended) {
					read(in, session);
					byte[] event = session.updates.poll(2, TimeUnit.SECONDS);
					write(out, event != null ? event : new Wire().body(7, 0), session);
				}
			}
		} catch (IOException e) {
			// the client went away
		} catch (InterruptedException e) {
			// stopping
		} catch (RuntimeException e) {
			System.err.println("stand-in server: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			if (commandChannel && session != null) {
				sessions.remove(session.id);
				session.close();
				ended(session);
			}
		}
	}

	private static byte[] read(InputStream in, Session session) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte[] length = new byte[4];
		data.readFully(length);
		byte[] body = new byte[Wire.reader(length).getInt()];
		data.readFully(body);
		return session == null ? body : session.aes(false, body);
	}

	private static void write(OutputStream out, byte[] body, Session session) throws IOException {
		if (session != null) {
			body = session.aes(true, body);
		}
		byte[] packet = new byte[body.length + 4];
		Wire.reader(packet).putInt(body.length);
		System.arraycopy(body, 0, packet, 4, body.length);
		out.write(packet);
		out.flush();
	}
}
