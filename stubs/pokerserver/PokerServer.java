/*
 * Stand-in poker server for trying and testing the MIDlet on this machine; the real server is not
 * to be had. It speaks the client's wire format (see Wire and Service) on the host and port of
 * the client's settings.properties: the lobby here, each table (GameTable) on a port of its own.
 * Users are the few below plus those registered while it runs.
 */
package pokerserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The lobby: login, sign-up, the table lists of the two game types with their state updates, and
 * where each table is served.
 */
public final class PokerServer extends Service {
	/** Name, password, country, city. */
	private static final String[][] USERS = { { "alice", "alice1", "UK", "London" }, { "bob", "bob1", "US", "Boston" },
			{ "carol", "carol1", "DE", "Berlin" } };

	/** Tables of each game type: more than one screen of the client's list. */
	static final int TABLES_PER_TYPE = 12;

	/** Every account's money at the start, in hundredths. */
	static final int START_BALANCE = 100000;

	final String host;
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final List<GameTable> tables = new ArrayList<GameTable>();

	private PokerServer(String host, int port) throws IOException {
		super(host, port);
		this.host = host;
		for (int i = 0; i < USERS.length; i++) {
			users.put(USERS[i][0], USERS[i]);
		}
		int[] stakes = { 10, 25, 50, 100, 200, 500 };
		for (int type = 0; type < 2; type++) {
			for (int i = 0; i < TABLES_PER_TYPE; i++) {
				String name = (type == 0 ? "Holdem " : "Omaha ") + (i + 1);
				tables.add(new GameTable(this, type * 100 + i + 1, type, name, stakes[i % stakes.length], 1 + i % 3));
			}
		}
	}

	/** Starts on the host and port that the client's settings name. */
	public static PokerServer start() throws IOException {
		Properties settings = new Properties();
		InputStream in = PokerServer.class.getResourceAsStream("/settings.properties");
		settings.load(in);
		in.close();
		return new PokerServer(settings.getProperty("host").trim(), Integer.parseInt(settings.getProperty("port").trim()));
	}

	public static void main(String[] args) throws Exception {
		PokerServer server = start();
		System.out.println("Stand-in poker server on " + server.host + ":" + server.listener.getLocalPort());
		Thread.currentThread().join();
	}

	public void stop() {
		close();
		for (GameTable table : tables) {
			table.close();
		}
	}

	synchronized int playerId(String name) {
		int index = 0;
		for (String known : users.keySet()) {
			index++;
			if (known.equals(name)) {
				return index;
			}
		}
		return -1;
	}

	/** The user's record when the password matches, else null. */
	synchronized String[] user(String name, String password) {
		String[] user = users.get(name);
		return user != null && user[1].equals(password) ? user : null;
	}

	/** 0 registered, 1 refused (blank name or password), 2 the name is taken. */
	synchronized int register(String name, String password) {
		if (name == null || name.trim().length() == 0 || password == null || password.length() == 0) {
			return 1;
		}
		if (users.containsKey(name)) {
			return 2;
		}
		users.put(name, new String[] { name, password, "", "" });
		return 0;
	}

	/** Adds to the account's money and returns the new balance. */
	synchronized int addBalance(String name, int amount) {
		Integer balance = balances.get(name);
		int result = (balance == null ? START_BALANCE : balance.intValue()) + amount;
		balances.put(name, Integer.valueOf(result));
		return result;
	}

	byte[] login(Session session, int sequence, Map<?, ?> request) {
		return authenticate(session, sequence, request, true);
	}

	byte[] command(Session session, int sequence, Map<?, ?> request) {
		int code = request == null ? -1 : ((Integer) request.get(100)).intValue();
		Wire reply = new Wire();
		if (code == 14) {
			reply.putInt(806, register((String) request.get(850), (String) request.get(851)));
			session.ended = true;
		} else if (code == 4) {
			int type = ((Integer) request.get(161)).intValue();
			session.listType = type;
			// the tables, then their states, then the list's end
			for (GameTable table : tables) {
				if (table.type == type) {
					reply.putArray(204, table.info());
				}
			}
			for (GameTable table : tables) {
				if (table.type == type) {
					reply.putArray(309, table.state());
				}
			}
			reply.putInt(161, type);
		} else if (code == 3) {
			GameTable table = table(((Integer) request.get(300)).intValue());
			if (table != null) {
				reply.putArray(203, new Wire().putString(200, host).putInt(201, table.port()).putInt(202, 1)
						.putInt(300, table.id));
			}
		}
		return reply.body(7, sequence);
	}

	/**
	 * Authentication: with lobby true the login info (31) that opens the client's game menu; a
	 * wrong password answers the error text (30) and ends the session.
	 */
	byte[] authenticate(Session session, int sequence, Map<?, ?> request, boolean lobby) {
		String[] user = user((String) request.get(801), (String) request.get(802));
		Wire reply = new Wire();
		if (user == null) {
			session.ended = true;
			return reply.putString(30, "Wrong nick or password").body(5, sequence);
		}
		session.user = user[0];
		session.playerId = playerId(user[0]);
		if (lobby) {
			reply.putArray(31, new Wire().putBool(32, true).putInt(101, session.playerId).putString(801, user[0])
					.putString(107, "").putString(355, "").putString(810, user[2]).putString(811, user[3]));
		}
		return reply.putInt(4, sequence).body(5, sequence);
	}

	GameTable table(int id) {
		for (GameTable table : tables) {
			if (table.id == id) {
				return table;
			}
		}
		return null;
	}

	/** A table's players changed: lobby sessions that list its game type get its state. */
	void tableChanged(GameTable table) {
		for (Session session : sessions.values()) {
			if (session.listType == table.type) {
				session.updates.add(new Wire().putArray(309, table.state()).body(7, 0));
			}
		}
	}
}
