/*
 * Part of the stand-in poker server (see PokerServer): one game table on a port of its own. A
 * plain stand-in of a game server: a shuffled deck, seats, chips and pot, a few seated players
 * of its own that check or call, and no hand ranking (the highest sum of hole-card numbers wins).
 */
package pokerserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A table: the full state when a session opens it, seat requests, buy-in, sitting out and in,
 * leaving, and hands played while a player of the client's is seated with chips.
 */
final class GameTable extends Service {
	private static final String RANKS = "23456789TJQKA";
	private static final String SUITS = "cdhs";

	/** Seconds a player has to act. */
	static final int ACTION_TIMEOUT = 20;

	/** Pause between the steps of a hand, in milliseconds. */
	static final int PACE = 400;

	final PokerServer lobby;
	final int id;
	final int type;
	final String name;
	final int stakes;
	private final Seat[] seats = new Seat[10];
	private final List<Integer> board = new ArrayList<Integer>();
	private int pot;
	private int hands;
	private int potSum;
	private Thread dealer;

	/** What the player whose turn it is sent: command code and amount. */
	private final LinkedBlockingQueue<int[]> moves = new LinkedBlockingQueue<int[]>();
	private volatile Seat acting;

	static final class Seat {
		int no;
		int playerId;
		String name;
		Session session;
		int chips;
		int bet;
		int[] cards;
		boolean inHand;
		boolean sittingOut;
	}

	GameTable(PokerServer lobby, int id, int type, String name, int stakes, int bots) throws IOException {
		super(lobby.host, 0);
		this.lobby = lobby;
		this.id = id;
		this.type = type;
		this.name = name;
		this.stakes = stakes;
		for (int i = 0; i < bots; i++) {
			Seat bot = new Seat();
			bot.no = 2 + 3 * i;
			bot.playerId = 100000 + id * 10 + bot.no;
			bot.name = "bot" + id + "x" + bot.no;
			bot.chips = 200 * stakes;
			seats[bot.no] = bot;
		}
	}

	int port() {
		return listener.getLocalPort();
	}

	/** The table's entry in a table list (key 204). */
	Wire info() {
		return new Wire().putInt(300, id).putString(165, name).putInt(167, stakes).putInt(164, seats.length)
				.putByte(160, type).putByte(161, 0).putInt(162, 200 * stakes).putInt(163, ACTION_TIMEOUT)
				.putBool(169, true).putInt(172, PokerServer.START_BALANCE);
	}

	/** The table's state (key 309): players, average pot and hands played. */
	synchronized Wire state() {
		int players = 0;
		for (int i = 0; i < seats.length; i++) {
			if (seats[i] != null) {
				players++;
			}
		}
		return new Wire().putInt(300, id).putInt(306, players).putInt(350, hands == 0 ? 0 : potSum / hands)
				.putInt(352, hands);
	}

	/** The full state (key 51): pot, board and seats; hole cards are sent face down. */
	synchronized void setup(Session session, Wire reply) {
		Wire list = new Wire();
		for (int i = 0; i < seats.length; i++) {
			Seat seat = seats[i];
			if (seat != null) {
				Wire entry = new Wire().putInt(101, seat.playerId).putInt(137, seat.no).putInt(132, seat.chips)
						.putString(353, seat.name);
				if (seat.inHand) {
					entry.putArray(117, Wire.list(new int[2]));
				}
				list.putArray(0, entry);
			}
		}
		int[] cards = new int[board.size()];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = board.get(i).intValue();
		}
		reply.putArray(51, new Wire().putInt(119, pot).putArray(117, Wire.list(cards)).putArray(127, list));
	}

	byte[] login(Session session, int sequence, Map<?, ?> request) {
		return lobby.authenticate(session, sequence, request, false);
	}

	byte[] command(Session session, int sequence, Map<?, ?> request) {
		Wire reply = new Wire();
		if (request != null && session.user != null) {
			int code = ((Integer) request.get(100)).intValue();
			Integer amount = (Integer) request.get(102);
			if (code == 5) {
				takeSeat(session, ((Integer) request.get(106)).intValue());
			} else if (code == 4 || code == 8) {
				// the player's money, for the stack form; a refused buy-in asks again
				if (code == 4 || !buyIn(session, amount.intValue())) {
					reply.putArray(50, action(82).putInt(102, lobby.addBalance(session.user, 0)));
				}
			} else if (code == 6) {
				leave(session);
			} else if (code == 18 || code == 12) {
				sitOut(session, code == 18);
			} else if (acting != null && acting.session == session) {
				moves.add(new int[] { code, amount == null ? 0 : amount.intValue() });
			}
		}
		return reply.body(7, sequence);
	}

	void ended(Session session) {
		leave(session);
	}

	void close() {
		super.close();
		Thread running = dealer;
		if (running != null) {
			running.interrupt();
		}
	}

	private static Wire action(int code) {
		return new Wire().putByte(100, code);
	}

	/** A game event (field 50) on the session's updates channel. */
	private static void send(Session session, Wire action) {
		session.updates.add(new Wire().putArray(50, action).body(7, 0));
	}

	private void broadcast(Wire action) {
		for (Session session : sessions.values()) {
			send(session, action);
		}
	}

	private Seat seatOf(Session session) {
		for (int i = 0; i < seats.length; i++) {
			if (seats[i] != null && seats[i].session == session) {
				return seats[i];
			}
		}
		return null;
	}

	private synchronized void takeSeat(Session session, int no) {
		if (no < 0 || no >= seats.length || seats[no] != null || seatOf(session) != null) {
			return;
		}
		Seat seat = new Seat();
		seat.no = no;
		seat.playerId = session.playerId;
		seat.name = session.user;
		seat.session = session;
		seats[no] = seat;
		broadcast(action(15).putInt(101, seat.playerId).putByte(106, no).putString(353, seat.name));
		broadcast(action(100).putString(353, seat.name).putString(503, "takes seat " + (no + 1)));
		lobby.tableChanged(this);
	}

	/** Chips from 20 to 200 times the stakes, out of the account's money. */
	private synchronized boolean buyIn(Session session, int amount) {
		Seat seat = seatOf(session);
		if (seat == null || seat.chips > 0 || amount < 20 * stakes || amount > 200 * stakes
				|| amount > lobby.addBalance(session.user, 0)) {
			return false;
		}
		lobby.addBalance(session.user, -amount);
		seat.chips = amount;
		broadcast(action(5).putInt(101, seat.playerId).putInt(138, amount));
		deal();
		return true;
	}

	private synchronized void sitOut(Session session, boolean out) {
		Seat seat = seatOf(session);
		if (seat != null) {
			seat.sittingOut = out;
			if (out && acting == seat) {
				moves.add(new int[] { 3, 0 });
			}
			broadcast(action(out ? 28 : 13).putInt(101, seat.playerId));
			deal();
		}
	}

	/** The seat is given up; its chips go back to the account. */
	private synchronized void leave(Session session) {
		Seat seat = seatOf(session);
		if (seat == null) {
			return;
		}
		seats[seat.no] = null;
		seat.inHand = false;
		lobby.addBalance(seat.name, seat.chips);
		if (acting == seat) {
			moves.add(new int[] { 3, 0 });
		}
		broadcast(action(12).putInt(101, seat.playerId));
		lobby.tableChanged(this);
	}

	/** Starts dealing hands, unless they are being dealt. */
	private void deal() {
		if (dealer == null) {
			dealer = new Thread("table " + id) {
				public void run() {
					try {
						while (true) {
							synchronized (GameTable.this) {
								if (players() == null) {
									dealer = null;
									return;
								}
							}
							playHand();
							Thread.sleep(5 * PACE);
						}
					} catch (InterruptedException e) {
						// the server stops
					}
				}
			};
			dealer.setDaemon(true);
			dealer.start();
		}
	}

	/** Players of the next hand: seated, with chips, not sitting out; one at least a client's. */
	private synchronized List<Seat> players() {
		List<Seat> players = new ArrayList<Seat>();
		boolean client = false;
		for (int i = 0; i < seats.length; i++) {
			Seat seat = seats[i];
			if (seat != null && seat.session == null && seat.chips < 2 * stakes) {
				seat.chips = 200 * stakes;
			}
			if (seat != null && seat.chips > 0 && !seat.sittingOut) {
				players.add(seat);
				client |= seat.session != null;
			}
		}
		return client && players.size() > 1 ? players : null;
	}

	private void playHand() throws InterruptedException {
		List<Seat> players = players();
		if (players == null) {
			return;
		}
		List<Integer> deck = new ArrayList<Integer>();
		for (int card = 4; card < 56; card++) {
			deck.add(Integer.valueOf(card));
		}
		Collections.shuffle(deck);
		synchronized (this) {
			pot = 0;
			board.clear();
			broadcast(action(22));
			for (Seat seat : players) {
				seat.inHand = true;
				seat.bet = 0;
				seat.cards = new int[] { deck.remove(0).intValue(), deck.remove(0).intValue() };
				for (int c = 0; c < 2; c++) {
					for (Session session : sessions.values()) {
						int card = session == seat.session ? seat.cards[c] : 0;
						send(session, action(92).putInt(101, seat.playerId).putByte(104, card));
					}
				}
			}
			move(players.get(0), stakes, 3);
			move(players.get(1), 2 * stakes, 4);
		}
		int[] streets = { 0, 3, 1, 1 };
		for (int s = 0; s < streets.length && active(players).size() > 1; s++) {
			synchronized (this) {
				for (int c = 0; c < streets[s]; c++) {
					int card = deck.remove(0).intValue();
					board.add(Integer.valueOf(card));
					broadcast(action(90).putByte(105, card));
				}
			}
			betting(players, s == 0 ? 2 * stakes : 0);
		}
		showdown(active(players));
	}

	private synchronized List<Seat> active(List<Seat> players) {
		List<Seat> active = new ArrayList<Seat>();
		for (Seat seat : players) {
			if (seat.inHand) {
				active.add(seat);
			}
		}
		return active;
	}

	/** Moves chips from a seat to the pot (event 10 with its bet code) and shows the pot. */
	private synchronized void move(Seat seat, int amount, int code) {
		amount = Math.min(amount, seat.chips);
		seat.chips -= amount;
		seat.bet += amount;
		pot += amount;
		broadcast(action(10).putInt(101, seat.playerId).putByte(112, code).putInt(102, amount));
		broadcast(action(61).putInt(119, pot));
	}

	private synchronized void fold(Seat seat, int event) {
		seat.inHand = false;
		broadcast(action(event).putInt(101, seat.playerId));
	}

	/** One betting round: everyone in the hand acts until all have matched the highest bet. */
	private void betting(List<Seat> players, int level) throws InterruptedException {
		List<Seat> pending = new ArrayList<Seat>(active(players));
		while (!pending.isEmpty() && active(players).size() > 1) {
			Seat seat = pending.remove(0);
			if (!seat.inHand || seat.chips == 0) {
				continue;
			}
			int toCall = level - seat.bet;
			if (seat.session == null) {
				turn(seat, 3);
				Thread.sleep(PACE);
				if (toCall > 0) {
					move(seat, toCall, 1);
				} else {
					synchronized (this) {
						broadcast(action(21).putInt(101, seat.playerId));
					}
				}
				continue;
			}
			int[] move = seat.sittingOut ? new int[] { 3, 0 } : await(seat, toCall > 0 ? 2 : 3);
			if (move == null) {
				fold(seat, 14);
			} else if (move[0] == 3 || (move[0] == 2 && toCall > 0)) {
				fold(seat, 16);
			} else if (move[0] == 2 || (move[0] == 1 && move[1] == 0 && toCall == 0)) {
				synchronized (this) {
					broadcast(action(21).putInt(101, seat.playerId));
				}
			} else if (move[0] == 1 && move[1] <= toCall) {
				move(seat, toCall, 1);
			} else if (move[0] == 1) {
				move(seat, move[1], toCall == 0 ? 0 : 2);
				if (seat.bet > level) {
					level = seat.bet;
					pending = new ArrayList<Seat>(active(players));
					pending.remove(seat);
				}
			}
		}
		synchronized (this) {
			for (Seat seat : players) {
				seat.bet = 0;
			}
		}
	}

	/** A turn event for the seat, with the pot in 102 and the player in 138. */
	private synchronized void turn(Seat seat, int event) {
		moves.clear();
		acting = seat;
		broadcast(action(event).putInt(101, seat.playerId).putInt(102, pot).putInt(138, seat.playerId));
	}

	/** Waits for the client's move in its turn; null when the time is up. */
	private int[] await(Seat seat, int event) throws InterruptedException {
		turn(seat, event);
		int[] move = moves.poll(ACTION_TIMEOUT, TimeUnit.SECONDS);
		acting = null;
		return move;
	}

	/** The highest sum of hole-card numbers wins; the client's player shows, keeps or mucks. */
	private void showdown(List<Seat> active) throws InterruptedException {
		Seat winner = active.get(0);
		for (Seat seat : active) {
			if (seat.cards[0] + seat.cards[1] > winner.cards[0] + winner.cards[1]) {
				winner = seat;
			}
		}
		if (active.size() > 1) {
			for (Seat seat : active) {
				int[] move = seat.session == null ? new int[] { 14 }
						: await(seat, seat == winner ? 4 : 17);
				if (move != null && move[0] == 14) {
					synchronized (this) {
						broadcast(action(23).putInt(101, seat.playerId).putArray(117, Wire.list(seat.cards))
								.putString(140, cards(seat.cards)));
					}
				} else if (move != null && move[0] == 13) {
					fold(seat, 16);
				} else {
					synchronized (this) {
						broadcast(action(18));
					}
				}
			}
		}
		synchronized (this) {
			winner.chips += pot;
			hands++;
			potSum += pot;
			String text = active.size() > 1 ? "with " + cards(winner.cards) : "";
			broadcast(action(62).putArray(111, new Wire().putArray(0, new Wire().putInt(101, winner.playerId)
					.putInt(102, pot).putString(123, text))));
		}
		Thread.sleep(3 * PACE);
		synchronized (this) {
			pot = 0;
			board.clear();
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] != null) {
					seats[i].inHand = false;
				}
			}
			broadcast(action(60));
			broadcast(action(61).putInt(119, 0));
		}
	}

	private static String cards(int[] cards) {
		String text = "";
		for (int i = 0; i < cards.length; i++) {
			int index = cards[i] - 4;
			text += (i > 0 ? " " : "") + RANKS.charAt(index / 4) + SUITS.charAt(index % 4);
		}
		return text;
	}
}
