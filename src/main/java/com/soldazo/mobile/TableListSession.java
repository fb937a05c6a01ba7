package com.soldazo.mobile;

import javax.microedition.lcdui.Canvas;

import com.soldazo.mobile.lobby.TableListCanvas;
import com.soldazo.mobile.lobby.TableListMgr;
import com.soldazo.mobile.login.LoginController;

/**
 * The lobby session: authentication, sign-up, the table lists kept in RMS, and the start of a
 * table session for the table chosen from a list.
 */
public final class TableListSession extends PokerSession {
	private static final Logger log = new Logger("TableListSession");

	private LoginController loginController;

	/**
	 * Game type (0 HOLDEM, 1 OMAHA) of the table list last asked for.
	 */
	int gameType = -1;

	/**
	 * The table whose server info is awaited.
	 */
	private TableInfo openingTable;

	public TableListSession(PokerMIDLet midlet) {
		super(midlet);
	}

	public final void setLoginController(LoginController controller) {
		this.loginController = controller;
	}

	public boolean handleCommandResponse(PacketParser parser) {
		return parser.parseTableListSession(this, true);
	}

	public boolean handleUpdateResponse(PacketParser parser) {
		return parser.parseTableListSession(this, false);
	}

	/**
	 * Asks the server where the table is served; onServerInfo opens it.
	 */
	public final void openTable(TableInfo table) {
		openingTable = table;
		sendPacket(cmdOut, MessageComposer.buildServerInfoRequest(sessionId, sequence, table.id));
	}

	final void onServerInfo(ServerInfo info) {
		TableSession table = new TableSession(midlet);
		table.applyTableConfig(info);
		table.setTableInfo(openingTable);
		table.setupCmdChannel();
	}

	final void onTableInfo(TableInfo table) {
		TableListMgr.getInstance().saveTableInfo(table.groupId, table);
		repaintList();
	}

	final void onTableStateUpdate(TableStateUpdate update) {
		TableListMgr.getInstance().updateTableInfo(gameType, update);
		repaintList();
	}

	/**
	 * Sign-up result: 0 registered, 1 error, 2 the name is taken.
	 */
	final void onSignUpResult(int code) {
		log.info("Sign up result " + code);
		loginController.handleSignUpResult(code);
	}

	/**
	 * The end of a table list that was asked for on the command channel.
	 */
	final void onTableListEnd() {
		midlet.showLater(new TableListCanvas(midlet, gameType));
	}

	final void onTableListUpdate() {
		repaintList();
	}

	private void repaintList() {
		Object current = midlet.getDisplayable();
		if (current instanceof TableListCanvas) {
			((Canvas) current).repaint();
		}
	}
}
