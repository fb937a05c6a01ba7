package com.soldazo.mobile;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import com.soldazo.mobile.table.TableViewState;

/**
 * Game table session.  Contains all data received from server for table.
 */
public final class TableSession extends PokerSession {

    /**
     * Table logger.
     */
    private static final Logger log = new Logger("GameTableSession");

    /**
     * Set only by attachView; every event handler below uses it without a null check, so events
     * must not arrive before a view is attached.
     */
    private TableState view;

    /**
     * The table's id, from its server info.
     */
    int tableId;

    /** The table's info. */
    TableInfo tableInfo;

    /**
     * Game time getTurn timer, if necessary.
     */
    Timer turnTimer = null;

    /**
     * Game time getTurn timer out value, if necessary.
     */
    int turnTime = -1;

    /**
     * Currently occupied seat.
     */
    private int seatIndex = -1;

    /**
     * Currently acting player ID.
     */
    private int currentPlayer;

    /**
     * Current table pot.
     */
    private int pot;

    /**
     * Constructs poker table session.
     * @param owner the MIDP master.
     */
    public TableSession(final PokerMIDLet owner) {
        super(owner);
    }

    /**
     * Get table screen UI.
     * @return table screen UI/UX.
     */
    final TableState getTable() {
        return view;
    }

    /**
     * Get table info.
     * @return the table's info.
     */
    final TableInfo getTableInfo() {
        return tableInfo;
    }

    /**
     * Set table info.
     * @param info the table's info.
     */
    final void setTableInfo(final TableInfo info) {
        this.tableInfo = info;
    }

    /** Apply table configuration. */
    public void applyTableConfig(ServerInfo info) {
        this.host = info.host;
        this.port = info.port;
        this.tableId = info.tableId;
    }

    /**
     * Enter to full seat.
     * @param tableSeatNo table seat number
     */
    public void requestSeat(final int tableSeatNo) {
        log.debug("enter to seat " + tableSeatNo);
        // State 8 marks a pending seat request; onPlayerSitDown checks for it before sending its
        // follow-up packet.
        state = 8;
        // Remembered so leaveSeat can report which seat was left.
        this.seatIndex = tableSeatNo;
        final Account account = midlet.getAccount();

        // Country and city travel as one comma-separated field.
        String location = account.country + ","  + account.city;

        byte[] cmd = MessageComposer.buildSeatRequest(sessionId,	sequence, account.login,
                					location,
                					tableSeatNo);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Buy in.
     * @param amount the buy-in amount.
     * @return true if the amount was within the table limits and was sent.
     */
    public boolean buyIn(final int amount) {
    	// Accepted range is 20 to 200 times tableInfo.stakes, inclusive; with stakes 5 that is
    	// 100..1000. Requires tableInfo to be set.
    	if ((amount < 10 * (2 * tableInfo.stakes)) || (amount > 100 * (2 * tableInfo.stakes))) {
    		// On rejection nothing is sent: clearing caretDrawn makes the next paint reset the
    		// input and suggest the amount again.
    		midlet.getCanvas().caretDrawn = false;
    		view.setFormType(0);
    		midlet.refreshSession(this);
    	    return false;
    	}
    	
    	byte[] cmd = MessageComposer.buildBuyIn(sessionId, sequence, amount);
        sendPacket(cmdOut, cmd);
        return true;
    }

    /**
     * Leave table request.
     */
    public void leaveTable() {
        log.info("LeaveTable");
        closeSession();
    }

    /**
     * Leave seat request.
     * @return seat index left.
     */
    public int leaveSeat() {
        log.info("LeaveSeat");
        // Captured before the reset below, because seatIndex is set to -1 once the leave packet
        // has gone.
        int result = seatIndex;
        byte[] cmd = MessageComposer.buildLeaveSeat(sessionId, sequence);
        sendPacket(cmdOut, cmd);
        seatIndex = -1;
        return result;
    }

    /** Request fold. */
    public void requestFold() {
        byte[] cmd = MessageComposer.buildFoldAction(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request call.
     */
    public void requestCall(int amount){
        // Amounts are scaled by 100 before sending, so 25 goes out as 2500, the same hundredths
        // that onPlayerBetAction divides back out for display.
        byte[] cmd = MessageComposer.buildBetAction(sessionId, sequence, currentPlayer, amount * 100);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request bet.
     */
    public void requestBet(int amount){
        byte[] cmd  = MessageComposer.buildBetAction(sessionId, sequence, currentPlayer, amount * 100);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request check.
     */
    public void requestCheck() {
        byte[] cmd = MessageComposer.buildCheckAction(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request raise.
     */
    public void requestRaise(int amount){
        byte[] cmd = MessageComposer.buildBetAction(sessionId, sequence, currentPlayer, amount * 100);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request show cards.
     */
    public void requestShowCards(){
        byte[] cmd = MessageComposer.buildShowCards(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request not to show the cards.
     */
    public void requestHideCards(){
        byte[] cmd = MessageComposer.buildHideCards(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request muck.
     */
    public void requestMuck(){
        byte[] cmd = MessageComposer.buildMuck(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request sit out.
     */
    public void requestSitOut(){
        byte[] cmd = MessageComposer.buildSitOutRequest(sessionId, sequence);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Request sit in.
     */
    public void requestSitIn(){
        byte[] cmd = MessageComposer.buildSitInRequest(sessionId, sequence, currentPlayer);
        sendPacket(cmdOut, cmd);
    }

    /**
     * Get game pot.
     * @return game pot amount
     */
    public int getPot() {
		return pot;
	}

	/**
     * Handle response on GetUpdates request.
     * @param response protocol native
     * @return the result code
     */
    public boolean handleUpdateResponse(final PacketParser response) {
        log.trace("Handle GetUpdates response for session # " + sessionId);

        boolean result = response.parseGameSession(this,  false);
        return result;
    }

    /**
     * Handle server response on commands channel request.
     * @param response protocol native
     * @return the result code
     */
    public boolean handleCommandResponse(final PacketParser response) {
        log.trace("Handle Command response for session # " + sessionId);

        boolean result = response.parseGameSession(this,  true);
        return result;
    }

    /**
     * Set new session ID.
     * @param newSessionId the session ID
     * @param newServer the server flag
     */
    public void setSessionId(final int newSessionId, final boolean newServer) {
        super.setSessionId(newSessionId, newServer);
    }

	public final boolean attachView(TableState table) {
      	view = table;
      	
      	// The view is assigned first, so it is already in place when the session is activated.
      	midlet.activateSession(this);
      	return true;
	}

	public void onPlayerSitDown(int playerId, byte seatNo, String name) {
	    view.clearActions();
	    view.addSeat(playerId, seatNo, name);

	    String message = name + ">" + "sits down";
	    view.setMessage(message);

	    int myId = getMyPlayerId();
	    // Only this client's own sit-down, while a seat request is pending, triggers the follow-up
	    // request and phase 4.
	    if(state == 8 && playerId == myId) {
	        byte[] cmd = MessageComposer.buildMoneyRequest(sessionId, sequence, tableInfo.id);
	        sendPacket(cmdOut, cmd);
	        view.setPhase(4);
	    }

	    midlet.refreshSession(this);
	}

	public void onPlayerBuyIn(int playerId, int amount) {
		view.setFormType(-1);
		view.clearActions();
    	view.setSeatChips(playerId, amount);
    	midlet.refreshSession(this);
    }

    public void onUserMoney(int money) {
        log.debug("Process responce for UserMoney request. Money: " + money);

        midlet.getAccount().balance = money;

        view.setFormType(0);
        midlet.refreshSession(this);
    }

	public void onSeatTaken(final int playerId) {
		int myId = getMyPlayerId();
		if (myId == playerId)
        	view.setPhase(3);

        String playerName = view.getSeatName(playerId);
        String message = playerName + ">" + "sits down";
        view.setMessage(message);
        midlet.refreshSession(this);
	}

	public void beginNewGame() {
		log.info("Begin new game");

	    view.clearCards();
		midlet.refreshSession(this);
	}

	public void onPlayerTurn(int playerId, int bet, int playerToken) {

	    init_playerTurn(playerId);
	    currentPlayer = playerToken;

        int myId = getMyPlayerId();
        if(myId == playerId) {
            // Sent only when the turn belongs to this client's seat; other players' turns only
            // update the display.
            byte[] cmd  = MessageComposer.buildBetAction(sessionId, sequence, playerToken, bet);
            sendPacket(cmdOut, cmd);
	    }
        midlet.refreshSession(this);
	}

	public void onPlayerBetAction(int playerId, byte code, int amount) {
	    end_playerTurn();

	    String action = " ";
      	if(code == 0) action = "bet for ";
      	if(code == 1) action = "called for ";
      	if(code == 2) action = "raised for ";
        if(code == 3) action = "posted small blind ";
        if(code == 4) action = "posted big blind ";

        if(amount > 0){
            int cents = amount;
          	// Integer division drops the remainder for display: an amount of 1250 shows as "12".
          	action += Integer.toString(cents / 100);
        }

        String playerName = view.getSeatName(playerId);
	    String message = playerName + ">" + action;
	    view.setMessage(message);

	    view.subtractSeatChips(playerId, amount);
	    midlet.refreshSession(this);
	}

    public final void onHoleCardDealt(final int playerId, final byte card) {
	    view.addSeatCard(playerId, card);
	    midlet.refreshSession(this);
    }

	public void onNewCardRound(int playerId, int playerToken, int potSize) {
	    init_playerTurn(playerId);
		currentPlayer = playerToken;
		pot = potSize;

        int myId = getMyPlayerId();
		if(myId == playerId){
		    view.setSecondRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onTurnEnded() {
	    end_playerTurn();
		midlet.refreshSession(this);
	}

	public void onPlayerFolded(int playerId) {
	    end_playerTurn();

        String playerName = view.getSeatName(playerId);
		String message = playerName + "> folded";
		view.setMessage(message);
		midlet.refreshSession(this);
	}

	public void onPotChanged(int potSize) {
	    end_playerTurn();

	    view.setPot(potSize);
		midlet.refreshSession(this);
	}

	public void onPlayerToAct(int playerId, int playerToken) {
	    init_playerTurn(playerId);
	    currentPlayer = playerToken;

        int myId = getMyPlayerId();
		if(myId == playerId){
			view.setThirdRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onPlayerLeftSeat(final int playerId) {
	    end_playerTurn();

	    String playerName = view.getSeatName(playerId);
		String message = playerName + "> left seat";
		view.setMessage(message);
		view.removeSeat(playerId);

		midlet.refreshSession(this);
	}

	public void onShowdown(Vector winners) {
	    end_playerTurn();
	    String message = "Game Over";
	    // Only the first entry is reported; an empty vector leaves the message as "Game Over".
	    if (winners.size() > 0) {
            Winner winner = (Winner) winners.elementAt(0);
            // The amount is won in hundredths.
            String playerName = view.getSeatName(winner.playerId);

            message = playerName + " wins ";
            // Chips are credited only for a positive amount.
            if(winner.amount > 0) {
                view.addSeatChips(winner.playerId, winner.amount);

                int cents = winner.amount;
                message += Integer.toString(cents / 100) + " ";
            }

            if (winner.hand != null) message += winner.hand;
	    }
		view.setMessage(message);

        TableState.logEndGame();
		midlet.refreshSession(this);
	}

	public void onTableCardDealt(final byte card) {
		view.addTableCard(card);
		midlet.refreshSession(this);
	}

	public void onRefresh() {
		midlet.refreshSession(this);
	}

	public void onPlayerRaised(int playerId, int potSize, int playerToken) {
        init_playerTurn(playerId);
	    currentPlayer = playerToken;
		pot = potSize;

        int myId = getMyPlayerId();
		if(myId == playerId){
		    view.setFirstRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onPlayerChecked(int playerId) {
	    end_playerTurn();

	    String playerName = view.getSeatName(playerId);
		String message = playerName + ">" + "checked";
		view.setMessage(message);
		midlet.refreshSession(this);
	}

	public void onPlayerCallTurn(int playerId, int playerToken) {
	    init_playerTurn(playerId);
	    currentPlayer = playerToken;

        int myId = getMyPlayerId();
		if(myId == playerId){
			view.setFourthRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onTurnPassed() {
	    end_playerTurn();
		midlet.refreshSession(this);
	}

	public void onRedraw() {
		midlet.refreshSession(this);
	}

	public void onShowCards(int playerId, Vector cards, String hand) {
        end_playerTurn();
	    view.setSeatCards(playerId, cards);

	    String playerName = view.getSeatName(playerId);
		String message = "dealer>" + playerName + ">" + "show cards " + hand;
		view.setMessage(message);
		midlet.refreshSession(this);
		((Canvas)midlet.getDisplayable()).repaint();
	}

	public void onReset() {
	    end_playerTurn();
	    midlet.refreshSession(this);
	}

	public void onPlayerTimedOut(int playerId) {
	    end_playerTurn();

	    String playerName = view.getSeatName(playerId);
        String message = playerName + "> " + "time out folded";
        view.setMessage(message);

        int myId = getMyPlayerId();
        if (myId == playerId) {
            view.setFormType(-1);
            view.clearActions();
        }
        midlet.refreshSession(this);
	}

	public void onPlayerSittingOut(int playerId) {
        int myId = getMyPlayerId();
		if(myId == playerId){
			view.setPhase(2);
		}

		end_playerTurn();
	    String playerName = view.getSeatName(playerId);
        String message = playerName + "> " + "sits out";
        view.setMessage(message);

        midlet.refreshSession(this);
	}

	public void onTableCleared() {
		view.clearCards();
		midlet.refreshSession(this);
	}

	public void onRefreshAll() {
		midlet.refreshSession(this);
	}


	public void onChat(String name, String text) {
		// Failures here are logged and not passed to the caller.
		try {
			String msg = name + ">" + text;
			view.setMessage(msg);

			view.clearActions();
			midlet.refreshSession(this);

		} catch (Exception ex) {
			log.error("Exception in cb_ChatSay." , ex);
		}
	}

	/**
	 * Marks the seat as acting and starts a new countdown timer. A new Timer is created on every
	 * call, and any earlier one is cancelled first.
	 */
	private void init_playerTurn(final int playerId) {
      	try {
            view.setCurrentPlayer(playerId);
      	    // The countdown starts at the full timeout; getTurnProgress divides by this same
      	    // value.
      	    turnTime =  tableInfo.playerActionTimeOut;

      		if (turnTimer != null) turnTimer.cancel();
      		turnTimer = new Timer();
      		PlayerActionTask task = new PlayerActionTask(this);
      		// First run is immediate, then once every 1000 ms.
      		turnTimer.schedule(task, 0, 1000);
      	} catch (Exception ex) {
      		log.error("Exception in init_playerTurn." , ex);
      	}
    }

  	private void end_playerTurn() {
  		try {
            log.debug("end_playerTurn");

            view.setCurrentPlayer(-1);
            // turnTimer is not cleared after cancelling, and cancelling an already cancelled Timer
            // has no effect, so repeated calls do no harm.
            if (turnTimer != null) turnTimer.cancel();

  		} catch (Exception ex) {
  			log.error("Exception in end_playerTurn." , ex);
  		}
  	}

  	final int getTurnProgress() {
	    // Multiplies before dividing to keep integer precision: turnTime 15 with a timeout of 30
	    // gives 1500 / 30 = 50. A zero timeout throws ArithmeticException.
	    int base = 100 * turnTime;
	    return base / tableInfo.playerActionTimeOut;
	}

    /**
     * Get the hero's player id.
     * @return the player id
     */
    private int getMyPlayerId() {
        // The hero is named by the account's player id, of the login response (key 101), as the
        // game events name players, not by seatIndex.
        return midlet.getAccount().playerId;
    }

    /**
     * Handle network error.
     * @param ex the error details
     */
    public void onNetworkError(final GameException ex) {
        // After a network error the screen returns to the table view and the open form is closed.
        view.getState().setView(TableViewState.TABLE_VIEW);
        view.setFormType(-1);
        midlet.refreshSession(this);
    }

    /**
     * Get session logger.
     * @return session logger
     */
    static Logger getLogger() {
        return log;
    }
}
