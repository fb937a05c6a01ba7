package com.soldazo.mobile;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.soldazo.mobile.lobby.GameMenuCanvas;
import com.soldazo.mobile.lobby.TableListMgr;
import com.soldazo.mobile.login.LoginForm;
import com.soldazo.mobile.settings.Settings;
import com.soldazo.mobile.settings.SettingsLoader;
import com.soldazo.mobile.view.GameCanvas;

/**
 * The MIDlet: splash, login and sign-up, game menu, table lists and the table canvas. Screens
 * asked for from network threads change through nextScreen and MidletRunnable.
 */
public final class PokerMIDLet extends MIDlet implements ResponseListener {
	private static final Logger log = new Logger("PokerMIDLet");

	Settings settings;

	String login;

	String password;

	/**
	 * Shown by the next MidletRunnable that runs.
	 */
	Displayable nextScreen;

	private String email;

	private boolean signingUp;

	private Display display;

	private GameCanvas waitScreen;

	private LoginForm loginForm;

	private GameMenuCanvas gameMenu;

	private PokerTableCanvas canvas;

	private TableListSession client;

	private Account account;

	protected void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		settings = SettingsLoader.loadSettings();
		waitScreen = new GameCanvas();
		waitScreen.showSplash(0);
		display.setCurrent(waitScreen);

		// The lobby session exists before the login form, whose controller registers with it.
		client = new TableListSession(this);
		client.host = settings.getProperty("host");
		client.port = Integer.parseInt(settings.getProperty("port").trim());
		loginForm = new LoginForm(this, settings);
		loginForm.showAndReset(display, false);
		new Timer().schedule(new TimerTask() {
			public void run() {
				showLater(loginForm);
			}
		}, 1500);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		log.info("Exit");
		notifyDestroyed();
	}

	final void switchScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	final void showLater(Displayable screen) {
		nextScreen = screen;
		display.callSerially(new MidletRunnable(this));
	}

	public final TableListSession getClient() {
		return client;
	}

	public final TableListSession getGameController() {
		return client;
	}

	final PokerTableCanvas getCanvas() {
		return canvas;
	}

	final Displayable getDisplayable() {
		return display.getCurrent();
	}

	final Account getAccount() {
		return account;
	}

	public final void login(String nick, String password) {
		this.login = nick;
		this.password = password;
		signingUp = false;
		connect();
	}

	public final void register(String nick, String password, String email) {
		this.login = nick;
		this.password = password;
		this.email = email;
		signingUp = true;
		connect();
	}

	private void connect() {
		showWaitScreen("Connecting...");
		client.setupCmdChannel();
		if (!client.isConnected() || client.getLastError() != 0) {
			showError("Could not connect to the server");
		}
	}

	/**
	 * Both channels of the lobby session are up: log in, or send the sign-up request.
	 */
	final void onSessionReady() {
		if (signingUp) {
			client.sendPacket(client.cmdOut, MessageComposer.buildSignUpRequest(client.sessionId, client.sequence,
					login, password, email));
		} else {
			client.sendAuthRequest();
		}
	}

	public final void handleMessage(Account info) {
		account = info;
		showGameMenu();
	}

	public final void showError(String message) {
		loginForm.showAndReset(display, false);
		display.setCurrent(new Alert("Error", message, null, AlertType.ERROR), loginForm);
	}

	public final void showWaitScreen(String message) {
		waitScreen.showMessage(message);
		display.setCurrent(waitScreen);
		waitScreen.repaint();
	}

	public final void showGameMenu() {
		if (gameMenu == null) {
			gameMenu = new GameMenuCanvas(this);
			gameMenu.setDisplay(display);
		}
		gameMenu.show();
	}

	public final void showMainScreen() {
		showGameMenu();
	}

	/**
	 * Asks for the tables of a game type into a fresh store; the list opens when its end arrives.
	 */
	public final void showTableList(int gameType) {
		TableListMgr tables = TableListMgr.getInstance();
		tables.close(gameType);
		tables.open(gameType);
		client.gameType = gameType;
		showWaitScreen("Loading tables...");
		client.sendPacket(client.cmdOut, MessageComposer.buildTableListRequest(client.sessionId, client.sequence, gameType));
	}

	/**
	 * A table session has its full state: show it on a table canvas of its own.
	 */
	final void activateSession(TableSession session) {
		if (canvas == null || canvas.getGame() != session) {
			canvas = new PokerTableCanvas(this);
			canvas.setGame(session);
		}
		showLater(canvas);
	}

	final void refreshSession(TableSession session) {
		if (canvas != null && canvas.getGame() == session) {
			canvas.repaint();
		}
	}

	/**
	 * The table is left: its turn countdown stops.
	 */
	final void closeSession(TableSession session) {
		if (session.turnTimer != null) {
			session.turnTimer.cancel();
		}
	}
}
