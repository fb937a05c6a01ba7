/*
 * Drives the real MIDlet against a PokerServer started in the same JVM, using the MidletDriver
 * helpers: fields are typed, commands and keys are sent, and each step waits for the screen it
 * expects. The tests run in name order on one shared MIDlet, so each one starts where the previous
 * one stopped. b ends on the game menu that c starts from, c leaves the OMAHA list that d picks a
 * table from, and d leaves the table canvas that e backs out of.
 */
package com.soldazo.mobile;

import javax.microedition.rms.RecordEnumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.soldazo.mobile.lobby.GameMenuCanvas;
import com.soldazo.mobile.lobby.TableListCanvas;
import com.soldazo.mobile.lobby.TableListMgr;
import com.soldazo.mobile.login.LoginForm;
import com.soldazo.mobile.login.SignUpForm;

import pokerserver.PokerServer;

import static com.soldazo.mobile.MidletDriver.*;
import static org.junit.Assert.*;

/**
 * The lobby jobs against the stand-in server: login, sign-up, the game menu, the table lists
 * and the opening of a table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyJobsTest {
	/** Tables of each game type at the stand-in. */
	static final int TABLES = 12;
	static PokerServer server;
	static LoginForm login;

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		server = PokerServer.start();
		start();
		// start returns once the MIDlet runs, but the login form only appears after startApp's
		// splash timer, so screen waits for it.
		login = (LoginForm) screen(LoginForm.class);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static void logIn(String nick, String password) {
		type(login, "nickField", nick);
		type(login, "passwordField", password);
		command(login, "loginCommand");
	}

	static void signUp(String nick, String password) {
		command(login, "signUpCommand");
		SignUpForm form = (SignUpForm) screen(SignUpForm.class);
		type(form, "nickField", nick);
		type(form, "passwordField", password);
		type(form, "confirmField", password);
		command(form, "createCommand");
	}

	/** The stored records of a game type's list, in the list's order. */
	static TableInfo[] tables(int type) throws Exception {
		// The enumeration comes from the store that showTableList opened for the type, so only
		// lists already asked for have records. numRecords sizes the array and nextRecord walks it
		// once.
		RecordEnumeration records = TableListMgr.getInstance().getEnumerator(type);
		TableInfo[] tables = new TableInfo[records.numRecords()];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new TableInfo();
			tables[i].deserialize(records.nextRecord());
		}
		return tables;
	}

	static TableInfo table(int type, String name) throws Exception {
		TableInfo[] tables = tables(type);
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].name.equals(name)) {
				return tables[i];
			}
		}
		// Null when no stored table has the name; a caller that reads a field from the result then
		// fails.
		return null;
	}

	@Test
	public void a_wrongPasswordShowsTheServersMessage() {
		logIn("alice", "wrong");
		alert("Wrong nick or password");
		assertSame(login, screen(LoginForm.class));
	}

	@Test
	public void b_signUpRegistersOnceThenTheNameLogsIn() {
		signUp("dave", "dave1");
		alert("has been registered");
		assertSame(login, screen(LoginForm.class));
		// A second sign-up under a taken name leaves the sign-up form current, so its back command
		// is needed to reach the login form.
		signUp("dave", "other");
		alert("already exists");
		command(screen(SignUpForm.class), "backCommand");
		logIn("dave", "dave1");
		screen(GameMenuCanvas.class);
		assertEquals(4, midlet.getAccount().playerId);
		assertEquals("dave", midlet.getAccount().login);
	}

	@Test
	public void c_menuOpensTheListsWhichPageAndUpdate() throws Exception {
		GameMenuCanvas menu = (GameMenuCanvas) screen(GameMenuCanvas.class);
		key(-2);
		key(-1);
		key(-5);
		// These keys open the HOLDEM list, game type 0. The canvas only appears once the server's
		// list end arrives.
		final TableListCanvas list = (TableListCanvas) screen(TableListCanvas.class);
		assertEquals(0, field(list, "gameType"));
		assertEquals(TABLES, tables(0).length);
		assertEquals(100, table(0, "Holdem 4").stakes);
		// the players come in the tables' states
		assertEquals(2, table(0, "Holdem 2").playerSmartCount);
		assertEquals(3, table(0, "Holdem 3").playerSmartCount);
		// The canvas sets lastIndex and visibleRows when it paints, so the test waits for a paint
		// before reading visibleRows.
		waitUntil("the list is painted", new Check() {
			public boolean ok() {
				return ((Integer) field(list, "lastIndex")).intValue() > 0;
			}
		});
		final int rows = ((Integer) field(list, "visibleRows")).intValue();
		assertTrue(rows < TABLES);
		// Starting on index 0, rows + 1 presses move the selection to index rows + 1. Showing that
		// index as the last visible row means firstIndex = (rows + 1) - rows + 1 = 2. For example,
		// with 5 visible rows the selection is on 6 and rows 2 to 6 are shown.
		for (int i = 0; i < rows + 1; i++) {
			key(-2);
		}
		// the selection passes the last row twice: the page moves down two rows past the first
		waitUntil("the list pages down", new Check() {
			public boolean ok() {
				return ((Integer) field(list, "selectedIndex")).intValue() == rows + 1;
			}
		});
		assertEquals(2, field(list, "firstIndex"));
		assertTrue(((Integer) field(list, "lastIndex")).intValue() + 1 < TABLES);
		key(-1);
		key(-7);
		// The same menu instance comes back, since showGameMenu builds the menu only once.
		assertSame(menu, screen(GameMenuCanvas.class));
		key(-2);
		key(-5);
		waitUntil("the OMAHA list opens", new Check() {
			public boolean ok() {
				return current() instanceof TableListCanvas && field(current(), "gameType").equals(Integer.valueOf(1));
			}
		});
		assertEquals(101, table(1, "Omaha 1").id);
	}

	@Test
	public void d_choosingATableStartsItsSession() throws Exception {
		// The id is read from the second stored OMAHA record, which is the one the keys below
		// choose.
		int id = tables(1)[1].id;
		key(-2);
		key(-5);
		PokerTableCanvas table = (PokerTableCanvas) screen(PokerTableCanvas.class);
		// the wait screen, shown while the table opens, may be gone already: its message is kept
		assertEquals("Opening game table...", field(field(midlet, "waitScreen"), "message"));
		assertEquals(id, table.getGame().getTableInfo().id);
		assertNotEquals(midlet.getClient().port, table.getGame().port);
		assertEquals("bot" + id + "x2", table.getGame().getTable().getSeat(2).playerName);
	}

	@Test
	public void e_exitFromTheGameMenuEndsTheMidlet() {
		// The first key leaves the table for the game menu and the second ends the MIDlet from
		// there. ended reports true once the emulator's current MIDlet is no longer this one.
		key(-7);
		screen(GameMenuCanvas.class);
		key(-7);
		waitUntil("the MIDlet has ended", new Check() {
			public boolean ok() {
				return ended();
			}
		});
	}
}
