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
    private static final Logger log2 = new Logger("GameTableSession");

    /**
     * Set only by attachView; every event handler below uses it without a null check, so events
     * must not arrive before a view is attached.
     */
    private TableState view;

    /**
     * Max bet in table
     */
    int maxBet;

    /** Game state. */
    TableInfo game;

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
     * Get game info.
     * @return game state.
     */
    final TableInfo getGameState() {
        return game;
    }

    /**
     * Set game info.
     * @param newGame the new game state.
     */
    final void setGameState(final TableInfo newGame) {
        this.game = newGame;
    }

    /** Apply table configuration. */
    public void applyTableConfig(ServerInfo info) {
        this.host = info.host;
        this.port = info.port;
        this.maxBet = info.tableId;
    }

    /**
     * Enter to full seat.
     * @param tableSeatNo table seat number
     */
    public void requestSeat(final int tableSeatNo) {
        log2.debug("enter to seat " + tableSeatNo);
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
    	// Accepted range is 20 to 200 times game.stakes, inclusive; with stakes 5 that is
    	// 100..1000. Requires game to be set.
    	if ((amount < 10 * (2 * game.stakes)) || (amount > 100 * (2 * game.stakes))) {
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
        log2.info("LeaveTable");
        closeSession();
    }

    /**
     * Leave seat request.
     * @return seat index left.
     */
    public int leaveSeat() {
        log2.info("LeaveSeat");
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
        log2.trace("Handle GetUpdates response for session # " + sessionId);

        boolean result = response.parseGameSession(this,  false);
        return result;
    }

    /**
     * Handle server response on commands channel request.
     * @param response protocol native
     * @return the result code
     */
    public boolean handleCommandResponse(final PacketParser response) {
        log2.trace("Handle Command response for session # " + sessionId);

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

	public void onPlayerSitDown(int playerSeat, byte flags, String name) {
	    view.clearActions();
	    view.addSeat(playerSeat, flags, name);

	    String message = name + ">" + "sits down";
	    view.setMessage(message);

	    int mySeat = getMySeat();
	    // Only this client's own sit-down, while a seat request is pending, triggers the follow-up
	    // request and phase 4.
	    if(state == 8 && playerSeat == mySeat) {
	        byte[] cmd = MessageComposer.buildMoneyRequest(sessionId, sequence, game.id);
	        sendPacket(cmdOut, cmd);
	        view.setPhase(4);
	    }

	    midlet.refreshSession(this);
	}

	public void onPlayerBuyIn(int seatNo, int amount) {
		view.setFormType(-1);
		view.clearActions();
    	view.setSeatChips(seatNo, amount);
    	midlet.refreshSession(this);
    }

    public void onUserMoney(int money) {
        log2.debug("Process responce for UserMoney request. Money: " + money);

        midlet.getAccount().balance = money;

        view.setFormType(0);
        midlet.refreshSession(this);
    }

	public void onSeatTaken(final int seatNo) {
		int mySeat = getMySeat();
		if (mySeat == seatNo)
        	view.setPhase(3);

        String dealer = view.getSeatName(seatNo);
        String message = dealer + ">" + "sits down";
        view.setMessage(message);
        midlet.refreshSession(this);
	}

	public void beginNewGame() {
		log2.info("Begin new game");

	    view.clearBets();
		midlet.refreshSession(this);
	}

	public void onPlayerTurn(int turnSeat, int bet, int erm) {

	    init_playerTurn(turnSeat);
	    currentPlayer = erm;

        int mySeat = getMySeat();
        if(mySeat == turnSeat) {
            // Sent only when the turn belongs to this client's seat; other players' turns only
            // update the display.
            byte[] cmd  = MessageComposer.buildBetAction(sessionId, sequence, erm, bet);
            sendPacket(cmdOut, cmd);
	    }
        midlet.refreshSession(this);
	}

	public void onPlayerBetAction(int seatNo, byte code, int arg) {
	    end_playerTurn();

	    String action = " ";
      	if(code == 0) action = "bet for ";
      	if(code == 1) action = "called for ";
      	if(code == 2) action = "raised for ";
        if(code == 3) action = "posted small blind ";
        if(code == 4) action = "posted big blind ";

        if(arg > 0){
            int cents = arg;
          	// Integer division drops the remainder for display: an arg of 1250 shows as "12".
          	action += Integer.toString(cents / 100);
        }

        String dealer = view.getSeatName(seatNo);
	    String message = dealer + ">" + action;
	    view.setMessage(message);

	    view.subtractSeatChips(seatNo, arg);
	    midlet.refreshSession(this);
	}

    public final void onPlayerStatus(final int seatId, final byte status) {
	    view.addSeatAction(seatId, status);
	    midlet.refreshSession(this);
    }

	public void onNewCardRound(int seatId, int erm, int f) {
	    init_playerTurn(seatId);
		currentPlayer = erm;
		pot = f;

        int mySeat = getMySeat();
		if(mySeat == seatId){
		    view.setSecondRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onTurnEnded() {
	    end_playerTurn();
		midlet.refreshSession(this);
	}

	public void onPlayerFolded(int seatNo) {
	    end_playerTurn();

        String dealer = view.getSeatName(seatNo);
		String message = dealer + "> folded";
		view.setMessage(message);
		midlet.refreshSession(this);
	}

	public void onCardsDealt(int gt) {
	    end_playerTurn();

	    view.setTableId(gt);
		midlet.refreshSession(this);
	}

	public void onPlayerToAct(int seatId, int erm) {
	    init_playerTurn(seatId);
	    currentPlayer = erm;

        int mySeat = getMySeat();
		if(mySeat == seatId){
			view.setThirdRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onPlayerLeftSeat(final int seatNo) {
	    end_playerTurn();

	    String dealer = view.getSeatName(seatNo);
		String message = dealer + "> left seat";
		view.setMessage(message);
		view.removeSeat(seatNo);

		midlet.refreshSession(this);
	}

	public void onShowdown(Vector version) {
	    end_playerTurn();
	    String message = "Game Over";
	    // Only the first entry is reported; an empty vector leaves the message as "Game Over".
	    if (version.size() > 0) {
            Endpoint endPoint = (Endpoint) version.elementAt(0);
            // The entry's port field is used as the seat index and its flags field as the amount
            // won in hundredths.
            String dealer = view.getSeatName(endPoint.port);

            message = dealer + " wins ";
            // Chips are credited only for a positive amount.
            if(endPoint.flags > 0) {
                view.addSeatChips(endPoint.port, endPoint.flags);

                int cents = endPoint.flags;
                message += Integer.toString(cents / 100) + " ";
            }

            if (endPoint.host != null) message += endPoint.host;
	    }
		view.setMessage(message);

        TableState.logEndGame();
		midlet.refreshSession(this);
	}

	public void onGameMessage(final byte param) {
		view.addAmount(param);
		midlet.refreshSession(this);
	}

	public void onRefresh() {
		midlet.refreshSession(this);
	}

	public void onPlayerRaised(int seatId, int f, int erm) {
        init_playerTurn(seatId);
	    currentPlayer = erm;
		pot = f;

        int mySeat = getMySeat();
		if(mySeat == seatId){
		    view.setFirstRoundActions();
		}

		midlet.refreshSession(this);
	}

	public void onPlayerChecked(int seatId) {
	    end_playerTurn();

	    String dealer = view.getSeatName(seatId);
		String message = dealer + ">" + "checked";
		view.setMessage(message);
		midlet.refreshSession(this);
	}

	public void onPlayerCallTurn(int seatId, int erm) {
	    init_playerTurn(seatId);
	    currentPlayer = erm;

        int mySeat = getMySeat();
		if(mySeat == seatId){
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

	public void onShowCards(int seatId, Vector hand, String value) {
        end_playerTurn();
	    view.setSeatBets(seatId, hand);

	    String dealer = view.getSeatName(seatId);
		String message = "dealer>" + dealer + ">" + "show cards " + value;
		view.setMessage(message);
		midlet.refreshSession(this);
		((Canvas)midlet.getDisplayable()).repaint();
	}

	public void onReset() {
	    end_playerTurn();
	    midlet.refreshSession(this);
	}

	public void onPlayerTimedOut(int seatId) {
	    end_playerTurn();

	    String dealer = view.getSeatName(seatId);
        String message = dealer + "> " + "time out folded";
        view.setMessage(message);

        int mySeat = getMySeat();
        if (mySeat == seatId) {
            view.setFormType(-1);
            view.clearActions();
        }
        midlet.refreshSession(this);
	}

	public void onPlayerSittingOut(int seatId) {
        int mySeat = getMySeat();
		if(mySeat == seatId){
			view.setPhase(2);
		}

		end_playerTurn();
	    String dealer = view.getSeatName(seatId);
        String message = dealer + "> " + "sits out";
        view.setMessage(message);

        midlet.refreshSession(this);
	}

	public void onTableCleared() {
		view.clearBets();
		midlet.refreshSession(this);
	}

	public void onRefreshAll() {
		midlet.refreshSession(this);
	}


	public void onChat(String mname, String text) {
		// Failures here are logged and not passed to the caller.
		try {
			String msg = mname + ">" + text;
			view.setMessage(msg);

			view.clearActions();
			midlet.refreshSession(this);

		} catch (Exception ex) {
			log2.error("Exception in cb_ChatSay." , ex);
		}
	}

	/**
	 * Marks the seat as acting and starts a new countdown timer. A new Timer is created on every
	 * call, and any earlier one is cancelled first.
	 */
	private void init_playerTurn(final int seatId) {
      	try {
            view.setCurrentSeat(seatId);
      	    // The countdown starts at the full timeout; getTurnProgress divides by this same
      	    // value.
      	    turnTime =  game.playerActionTimeOut;

      		if (turnTimer != null) turnTimer.cancel();
      		turnTimer = new Timer();
      		PlayerActionTask task = new PlayerActionTask(this, this);
      		// First run is immediate, then once every 1000 ms.
      		turnTimer.schedule(task, 0, 1000);
      	} catch (Exception ex) {
      		log2.error("Exception in init_playerTurn." , ex);
      	}
    }

  	private void end_playerTurn() {
  		try {
            log2.debug("end_playerTurn");

            view.setCurrentSeat(-1);
            // turnTimer is not cleared after cancelling, and cancelling an already cancelled Timer
            // has no effect, so repeated calls do no harm.
            if (turnTimer != null) turnTimer.cancel();

  		} catch (Exception ex) {
  			log2.error("Exception in end_playerTurn." , ex);
  		}
  	}

  	final int getTurnProgress() {
	    // Multiplies before dividing to keep integer precision: turnTime 15 with a timeout of 30
	    // gives 1500 / 30 = 50. A zero timeout throws ArithmeticException.
	    int base = 100 * turnTime;
	    return base / game.playerActionTimeOut;
	}

    /**
     * Get index of hero seat.
     * @return the sit index
     */
    private int getMySeat() {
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
        return log2;
    }
}
