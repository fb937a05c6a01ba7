/*
 * Model of one card table for display: the occupied seats, community cards, pot, allowed action
 * codes, the player to act, the form type and the game phase. Seats are found by linear search of
 * seats, by playerId or by seatNo. An unknown id makes a setter do nothing and a getter return
 * null or -1. Card lists are created on first add and are dropped together by clearCards.
 */
package com.soldazo.mobile;

import com.soldazo.mobile.table.TableViewState;
import java.util.Vector;

final class TableState {
	private static final Logger log = new Logger("TableFullState");
	/** Key 119 of the full state and of event 61: the pot in hundredths, drawn beside "pot". */
	int pot;
	/**
	 * Never assigned here, yet every seat method reads it, so the owner must supply a Vector
	 * before the first call.
	 */
	Vector seats;
	Vector tableCards;
	/**
	 * Integer action codes offered this round, with null meaning none. Each set method installs a
	 * fresh Vector, so a list handed out earlier is left unchanged.
	 */
	Vector allowedActions;
	String message;
	/**
	 * -1 means no player is to act.
	 */
	private int currentPlayer = -1;
	/**
	 * -1 means no form, which isNoForm tests.
	 */
	private int formType = -1;
	private TableViewState state = new TableViewState();
	/**
	 * 3 and 4 count as betting, and 2 as waiting.
	 */
	private int phase = 0;

	/**
	 * There is no check for a duplicate playerId or seatNo; chips start at 0 and cards at null.
	 */
	final void addSeat(int playerId, int seatNo, String playerName) {
		PlayerSeat seat = new PlayerSeat();
		seat.seatNo = seatNo;
		seat.playerId = playerId;
		seat.playerName = playerName;
		this.seats.addElement(seat);
	}

	final void removeSeat(int playerId) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			if (seat.playerId == playerId) {
				// Returning at once avoids the index shift after removal and leaves any later
				// entry with the same id in place.
				this.seats.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * The list is created on first add and reset to null by clearCards.
	 */
	final void addTableCard(int number) {
		Card card = new Card(number);
		if (this.tableCards == null) {
			this.tableCards = new Vector();
		}
		this.tableCards.addElement(card);
	}

	/**
	 * Unknown player ids are ignored; the seat's card list is created on first use.
	 */
	final void addSeatCard(int playerId, int number) {
		PlayerSeat seat = null;
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat candidate = (PlayerSeat) this.seats.elementAt(i);
			if (candidate.playerId == playerId) {
				seat = candidate;
				break;
			}
		}
		if (seat != null) {
			Card card = new Card(number);
			if (seat.cards == null) {
				seat.cards = new Vector();
			}
			seat.cards.addElement(card);
		}
	}

	final void setSeatChips(int playerId, int chips) {
		PlayerSeat seat = null;
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat candidate = (PlayerSeat) this.seats.elementAt(i);
			if (candidate.playerId == playerId) {
				seat = candidate;
				break;
			}
		}
		if (seat != null) {
			seat.chips = chips;
		}
	}

	final void subtractSeatChips(int playerId, int amount) {
		PlayerSeat seat = null;
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat candidate = (PlayerSeat) this.seats.elementAt(i);
			if (candidate.playerId == playerId) {
				seat = candidate;
				break;
			}
		}
		if (seat != null) {
			// Not floored at zero: 100 chips minus 120 leaves -20.
			seat.chips -= amount;
		}
	}

	final boolean isSeatFree(int seat) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.seatNo == seat) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Steps around seats 0 to 9 as a ring and returns the first free one, never the starting seat
	 * itself. For example, going forward from 9 with seats 0 and 1 taken visits 0, then 1, then
	 * returns 2. It returns -1 when the walk comes back to the start, meaning the other nine seats
	 * are occupied.
	 */
	final int nextSeat(int seat, boolean forward) {
		int nextSeat = seat;

		if (forward) {
			nextSeat++;
		} else {
			nextSeat--;
		}
		if (nextSeat == 10) {
			nextSeat = 0;
		}
		if (nextSeat == -1) {
			nextSeat = 9;
		}

		log.debug(new StringBuffer().append("Seleced seat pos: ").append(nextSeat).toString());

		// Each step wraps 10 to 0 and -1 to 9 as before the loop, so the walk visits at most nine
		// other seats.
		while (nextSeat != seat) {
			if (isSeatFree(nextSeat)) {
				return nextSeat;
			}
			if (forward) {
				nextSeat++;
				if (nextSeat == 10) {
					nextSeat = 0;
				}
			} else {
				nextSeat--;
				if (nextSeat == -1) {
					nextSeat = 9;
				}
			}
		}
		return -1;
	}

	/**
	 * Looks up by seat number, not by player id; returns null when nobody sits there.
	 */
	final PlayerSeat getSeat(int seat) {
		PlayerSeat result = null;
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.seatNo == seat) {
				return playerSeat;
			}
		}
		return result;
	}

	static void logEndGame() {
		log.info("end game");
	}

	/**
	 * Clears the seats' cards and the table's cards together.
	 */
	final void clearCards() {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			seat.cards = null;
		}
		this.tableCards = null;
	}

	final String getSeatName(int playerId) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.playerId == playerId) {
				return playerSeat.playerName;
			}
		}
		return null;
	}

	final void setMessage(String msg) {
		this.message = msg;
	}

	final void setFirstRoundActions() {
		this.allowedActions = null;
		this.allowedActions = new Vector();
		this.allowedActions.addElement(new Integer(0));
		this.allowedActions.addElement(new Integer(2));
		this.allowedActions.addElement(new Integer(3));
	}

	final void setSecondRoundActions() {
		this.allowedActions = null;
		this.allowedActions = new Vector();
		this.allowedActions.addElement(new Integer(0));
		this.allowedActions.addElement(new Integer(1));
		this.allowedActions.addElement(new Integer(4));
	}

	final void clearActions() {
		this.allowedActions = null;
	}

	final void setThirdRoundActions() {
		this.allowedActions = null;
		this.allowedActions = new Vector();
		this.allowedActions.addElement(new Integer(5));
		this.allowedActions.addElement(new Integer(7));
	}

	final void setFourthRoundActions() {
		this.allowedActions = null;
		this.allowedActions = new Vector();
		this.allowedActions.addElement(new Integer(5));
		this.allowedActions.addElement(new Integer(6));
	}

	final void setPot(int pot) {
		this.pot = pot;
	}

	/**
	 * Holds a player id, not a seat number; getCurrentSeatNo maps it to a seat.
	 */
	final void setCurrentPlayer(int playerId) {
		this.currentPlayer = playerId;
	}

	// Seat number of the player held in currentPlayer, or -1.
	final int getCurrentSeatNo() {
		if (this.currentPlayer == -1) {
			return -1;
		}
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			if (seat.playerId == this.currentPlayer) {
				return seat.seatNo;
			}
		}
		// Reached when the stored id matches no seat, for example after that player's seat was
		// removed.
		return -1;
	}

	final void setFormType(int type) {
		log.debug(new StringBuffer().append("Change Form Type ").append(type).toString());
		this.formType = type;
	}

	final int getFormType() {
		return this.formType;
	}

	public final boolean isNoForm() {
		return this.formType == -1;
	}

	public final boolean isBetting() {
		return this.phase == 4 || this.phase == 3;
	}

	public final boolean isWaiting() {
		return this.phase == 2;
	}

	final void setPhase(int phase) {
		this.phase = phase;
	}

	final void addSeatChips(int playerId, int amount) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.playerId == playerId) {
				playerSeat.chips += amount;
				return;
			}
		}
	}

	/**
	 * Stores the caller's Vector itself, so later changes to it show in the seat.
	 */
	final void setSeatCards(int playerId, Vector cards) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.playerId == playerId) {
				playerSeat.cards = cards;
				return;
			}
		}
	}

	/**
	 * Returns the same TableViewState object on every call; it is created with this table.
	 */
	public final TableViewState getState() {
		return this.state;
	}
}
