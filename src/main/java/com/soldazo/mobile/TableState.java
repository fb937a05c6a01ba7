package com.soldazo.mobile;

import com.soldazo.mobile.table.TableViewState;
import java.util.Vector;

final class TableState {
	private static final Logger log = new Logger("TableFullState");
	/** Key 119 of the full state and of event 61: the pot in hundredths, drawn beside "pot". */
	int tableId;
	Vector seats;
	Vector actions;
	Vector allowedActions;
	String message;
	private int currentSeat = -1;
	private int formType = -1;
	private TableViewState state = new TableViewState();
	private int phase = 0;

	/**
	 * There is no duplicate check, so the same player or seat number can be added twice; seats
	 * must already be non-null.
	 */
	final void addSeat(int playerId, int seatNo, String playerName) {
		PlayerSeat seat = new PlayerSeat();
		seat.seatNo = seatNo;
		seat.playerId = playerId;
		seat.playerName = playerName;
		this.seats.addElement(seat);
	}

	/**
	 * Removes only the first seat with this player id; unknown ids are ignored.
	 */
	final void removeSeat(int playerId) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			if (seat.playerId == playerId) {
				this.seats.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * The list is created on first add and reset to null by clearBets.
	 */
	final void addAmount(int amount) {
		Amount action = new Amount(amount);
		if (this.actions == null) {
			this.actions = new Vector();
		}
		this.actions.addElement(action);
	}

	/**
	 * Unknown player ids are ignored; the seat's bets list is created on first use.
	 */
	final void addSeatAction(int playerId, int amount) {
		PlayerSeat seat = null;
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat candidate = (PlayerSeat) this.seats.elementAt(i);
			if (candidate.playerId == playerId) {
				seat = candidate;
				break;
			}
		}
		if (seat != null) {
			Amount action = new Amount(amount);
			if (seat.bets == null) {
				seat.bets = new Vector();
			}
			seat.bets.addElement(action);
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

	/**
	 * There is no lower bound, so chips can go below zero.
	 */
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
	 * Seats 0-9 wrap around, and the starting seat itself is never tested: from 9 going forward
	 * the order is 0, 1, ..., 8. Returns -1 when all nine others are taken.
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
	 * Clears per-seat bets and the table-wide actions list together.
	 */
	final void clearBets() {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			seat.bets = null;
		}
		this.actions = null;
	}

	/**
	 * Null when no seat has this player id.
	 */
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

	/**
	 * Each round setter replaces the list instead of adding to it.
	 */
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

	final void setTableId(int tableId) {
		this.tableId = tableId;
	}

	/**
	 * Holds a player id, not a seat number; getCurrentSeatType maps it to a seat.
	 */
	final void setCurrentSeat(int seat) {
		this.currentSeat = seat;
	}

	// Seat number of the player held in currentSeat, or -1.
	final int getCurrentSeatType() {
		if (this.currentSeat == -1) {
			return -1;
		}
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) this.seats.elementAt(i);
			if (seat.playerId == this.currentSeat) {
				return seat.seatNo;
			}
		}
		return -1;
	}

	final void setFormType(int type) {
		log.debug(new StringBuffer().append("Change Form Type ").append(type).toString());
		this.formType = type;
	}

	final int getFormType() {
		return this.formType;
	}

	/**
	 * -1, the initial value, means no form is set.
	 */
	public final boolean isNoForm() {
		return this.formType == -1;
	}

	/**
	 * phase starts at 0; 3 and 4 count as betting, and 2 as waiting.
	 */
	public final boolean isBetting() {
		return this.phase == 4 || this.phase == 3;
	}

	public final boolean isWaiting() {
		return this.phase == 2;
	}

	final void setPhase(int phase) {
		this.phase = phase;
	}

	/**
	 * Only the first seat with this player id is changed.
	 */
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
	 * Keeps the given Vector itself, so later changes by the caller show here.
	 */
	final void setSeatBets(int playerId, Vector bets) {
		for (int i = 0; i < this.seats.size(); i++) {
			PlayerSeat playerSeat = (PlayerSeat) this.seats.elementAt(i);
			if (playerSeat.playerId == playerId) {
				playerSeat.bets = bets;
				return;
			}
		}
	}

	public final TableViewState getState() {
		return this.state;
	}
}
