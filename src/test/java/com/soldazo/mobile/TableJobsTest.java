/*
 * Drives the table screen by simulated key presses against the PokerServer started here, with the
 * tests run in name order because each one continues from the screen, seat and chips that the
 * previous one left. The logIn method starts the server and the MIDlet and logs alice in once,
 * before any test runs. The openHoldemOne method then steps from the game menu to the table with
 * id 1 and stores its screen in the shared canvas field, which the helpers read. Each check polls
 * through until, since the client applies server events on threads of its own.
 */
package com.soldazo.mobile;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.soldazo.mobile.lobby.GameMenuCanvas;
import com.soldazo.mobile.lobby.TableListCanvas;
import com.soldazo.mobile.login.LoginForm;

import pokerserver.PokerServer;

import static com.soldazo.mobile.MidletDriver.*;
import static org.junit.Assert.*;

/**
 * The table jobs through the table canvas's own key handling against the stand-in server: open
 * a table, take a seat and buy in, play hands, sit out and in, leave, and a broken connection.
 * The table is "Holdem 1": stakes 10, one player of the server's at seat 2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableJobsTest {
	/**
	 * Shared by every test; g_ stops it to break the connection, and stopServer stops it after the
	 * last test.
	 */
	static PokerServer server;
	/**
	 * The table screen last opened by openHoldemOne; f_ replaces it, so the tests after it act on
	 * the new screen.
	 */
	static PokerTableCanvas canvas;

	@BeforeClass
	public static void logIn() throws Exception {
		server = PokerServer.start();
		start();
		LoginForm login = (LoginForm) screen(LoginForm.class);
		type(login, "nickField", "alice");
		type(login, "passwordField", "alice1");
		command(login, "loginCommand");
		screen(GameMenuCanvas.class);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Presses -2 once for each list entry ahead of the table with id 1; with that table at index
	 * 2, for example, it presses twice before opening it.
	 */
	static void openHoldemOne() throws Exception {
		key(-5);
		screen(TableListCanvas.class);
		TableInfo[] tables = LobbyJobsTest.tables(0);
		for (int i = 0; tables[i].id != 1; i++) {
			key(-2);
		}
		key(-5);
		canvas = (PokerTableCanvas) screen(PokerTableCanvas.class);
		// the table session has sent its login: later requests are answered after it
		until("the table session logs in", new Check() {
			public boolean ok() {
				return canvas.getGame().state == 6;
			}
		});
	}

	static TableState state() {
		return canvas.getGame().getTable();
	}

	/**
	 * Matches seats by the logged-in account's player id; null when alice holds no seat, which the
	 * tests use to confirm she has left.
	 */
	static PlayerSeat mine() {
		Vector seats = state().seats;
		for (int i = 0; i < seats.size(); i++) {
			PlayerSeat seat = (PlayerSeat) seats.elementAt(i);
			if (seat.playerId == midlet.getAccount().playerId) {
				return seat;
			}
		}
		return null;
	}

	static void until(String what, Check check) {
		waitUntil(what, check);
	}

	/**
	 * Also waits for the caret, so typing starts only once the canvas has drawn the form.
	 */
	static void formOpens(final int type) {
		until("form " + type + " is shown", new Check() {
			public boolean ok() {
				return state().getFormType() == type && canvas.caretDrawn;
			}
		});
	}

	static String input() {
		return field(canvas, "amountInput").toString();
	}

	/** Clears the open form's amount with delete and types the digits. */
	static void typeAmount(String digits) {
		// Deletes once per character shown (three times for "902"), so the field is empty before
		// any digit is typed.
		for (int i = input().length(); i > 0; i--) {
			key(-8);
		}
		for (int i = 0; i < digits.length(); i++) {
			// KEY_NUM0 to KEY_NUM9 are consecutive codes, so the digit '7' becomes KEY_NUM0 + 7.
			key(Canvas.KEY_NUM0 + digits.charAt(i) - '0');
		}
		final String expected = digits;
		until("the amount is typed", new Check() {
			public boolean ok() {
				return input().equals(expected);
			}
		});
	}

	static void takeSeatOne() {
		// Only a selection that is neither negative nor 9999 counts as a chosen seat.
		until("a free seat is chosen", new Check() {
			public boolean ok() {
				int seat = ((Integer) field(canvas, "selectedSeat")).intValue();
				return seat >= 0 && seat != 9999;
			}
		});
		// a second fire before the form opens requests no other seat
		key(-5);
		key(-5);
		formOpens(0);
		// the lower of the balance (1000.00) and 100 big blinds (20.00)
		assertEquals("20", input());
	}

	@Test
	public void a_openATableWithItsSeatedPlayers() throws Exception {
		openHoldemOne();
		assertEquals(1, state().seats.size());
		assertEquals("bot1x2", state().getSeat(2).playerName);
		assertEquals(2000, state().getSeat(2).chips);
		assertNull(state().getSeat(0));
	}

	@Test
	public void a_theNextTurnStopsTheCountdownBeforeIt() {
		// Two turn notices for the same player arrive in a row; the second must cancel the first
		// Timer, and Timer.schedule on a cancelled timer throws IllegalStateException.
		TableSession game = canvas.getGame();
		int bot = state().getSeat(2).playerId;
		game.onPlayerToAct(bot, 0);
		Timer first = game.turnTimer;
		game.onPlayerToAct(bot, 0);
		try {
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the first turn's countdown still runs");
		} catch (IllegalStateException expected) {
		}
		// Ends the second countdown, so its timer does not outlive the test.
		game.onTurnEnded();
	}

	@Test
	public void b_takeASeatAndBuyIn() {
		until("the first free seat is chosen", new Check() {
			public boolean ok() {
				return field(canvas, "selectedSeat").equals(Integer.valueOf(0));
			}
		});
		// Two right presses and one left from seat 0 must land on seat 1; the check that follows
		// shows that the taken seat 2 is skipped.
		key(-4);
		key(-4);
		key(-3);
		until("seat 1 is chosen past the taken seat 2", new Check() {
			public boolean ok() {
				return field(canvas, "selectedSeat").equals(Integer.valueOf(1));
			}
		});
		takeSeatOne();
		assertEquals(1, mine().seatNo);
		until("a table-state update counts the new player in the HOLDEM list", new Check() {
			public boolean ok() throws Exception {
				// Two means the server's player at seat 2 plus alice.
				return LobbyJobsTest.table(0, "Holdem 1").playerSmartCount == 2;
			}
		});
		// left, delete, a digit, right, a digit: 20 becomes 902, outside 2.00 to 20.00
		key(-3);
		key(-8);
		key(Canvas.KEY_NUM9);
		key(-4);
		key(Canvas.KEY_NUM2);
		until("the input is edited", new Check() {
			public boolean ok() {
				return input().equals("902");
			}
		});
		// GameTable.buyIn refuses 902.00 because it is above 200 times the stakes (20.00), and its
		// reply asks for the stack again, so the form reopens with the default 20.
		key(-7);
		until("the refused amount reopens the form", new Check() {
			public boolean ok() {
				return canvas.caretDrawn && input().equals("20");
			}
		});
		assertEquals(0, state().getFormType());
		key(-6);
		until("cancel leaves the seat", new Check() {
			public boolean ok() {
				return mine() == null && state().getFormType() == -1;
			}
		});
		takeSeatOne();
		key(-7);
		// The 2000 bought in, less a 20 big blind (2 × stakes), gives the 1980 floor.
		until("the buy-in gives chips", new Check() {
			public boolean ok() {
				// a blind may be posted at once
				return mine().chips >= 1980 && state().getFormType() == -1;
			}
		});
	}

	static boolean myTurn() {
		// A turn is shown as a non-null action list while no form is open.
		return state().allowedActions != null && state().getFormType() == -1;
	}

	/**
	 * True only for exactly three actions in exactly this order.
	 */
	static boolean offered(int first, int second, int third) {
		Vector actions = state().allowedActions;
		return actions != null && actions.size() == 3 && actions.elementAt(0).equals(Integer.valueOf(first))
				&& actions.elementAt(1).equals(Integer.valueOf(second)) && actions.elementAt(2).equals(Integer.valueOf(third));
	}

	static void waitForTurnOrEnd() {
		until("a turn or the end of the hand", new Check() {
			public boolean ok() {
				// A message containing " wins " after its first character marks the end of the
				// hand.
				return myTurn() || (state().message != null && state().message.indexOf(" wins ") > 0);
			}
		});
	}

	static void acted() {
		until("the action is taken", new Check() {
			public boolean ok() {
				return state().allowedActions == null && state().getFormType() == -1;
			}
		});
	}

	@Test
	public void c_playAHandToItsShowdown() {
		until("the hole cards are dealt", new Check() {
			public boolean ok() {
				PlayerSeat me = mine();
				// GameTable sends other sessions' hole cards as 0, and its deck numbers start at
				// 4, so a value of at least 4 means the client knows its own cards.
				return me.cards != null && me.cards.size() == 2 && ((Card) me.cards.elementAt(0)).value >= 4;
			}
		});
		// Each flag makes its action happen once; later turns take the plain branches.
		boolean raised = false, bet = false, shown = false;
		while (true) {
			waitForTurnOrEnd();
			if (!myTurn()) {
				break;
			}
			assertEquals(1, state().getCurrentSeatNo());
			assertTrue(canvas.getGame().getTurnProgress() > 0);
			final int chips = mine().chips;
			if (offered(0, 1, 4) && !raised) {
				key(Canvas.KEY_NUM3);
				formOpens(3);
				typeAmount("1");
				key(-7);
				raised = true;
				until("the raise moves 1.00", new Check() {
					public boolean ok() {
						// A raise typed as 1 is 1.00, or 100 chips, which moves from the stack
						// into the pot.
						return mine().chips == chips - 100 && state().pot >= 100;
					}
				});
			} else if (offered(0, 2, 3) && !bet) {
				key(Canvas.KEY_NUM2);
				formOpens(2);
				typeAmount("2");
				key(-7);
				bet = true;
				until("the bet moves 2.00", new Check() {
					public boolean ok() {
						return mine().chips == chips - 200;
					}
				});
			} else if (offered(0, 2, 3)) {
				key(Canvas.KEY_NUM3);
			} else {
				// show cards at the showdown; of its two options there is no third
				assertEquals(Integer.valueOf(5), state().allowedActions.elementAt(0));
				// Key 3 at the showdown leaves the turn open, as the next assertion shows; key 1
				// then shows the cards.
				key(Canvas.KEY_NUM3);
				assertTrue(myTurn());
				key(Canvas.KEY_NUM1);
				shown = true;
			}
			acted();
		}
		assertTrue(raised && bet && shown);
		assertTrue(state().message, state().message.startsWith("bot1x2 wins ") || state().message.startsWith("alice wins "));
		// the pot went to the winner: the two stacks hold all the chips again
		assertEquals(4000, mine().chips + state().getSeat(2).chips);
	}

	@Test
	public void d_callThenFoldTheNextHand() {
		// the small blind calls the big blind
		until("the next hand's turn", new Check() {
			public boolean ok() {
				return myTurn() && offered(0, 1, 4);
			}
		});
		// As small blind alice already has 10 in, so calling the 20 big blind moves 10 more.
		final int chips = mine().chips;
		key(Canvas.KEY_NUM2);
		until("the call moves 0.10", new Check() {
			public boolean ok() {
				return mine().chips == chips - 10;
			}
		});
		until("the flop's turn", new Check() {
			public boolean ok() {
				return myTurn() && offered(0, 2, 3);
			}
		});
		key(Canvas.KEY_NUM1);
		until("the other player wins without a showdown", new Check() {
			public boolean ok() {
				String message = state().message;
				// GameTable sends an empty text when only one player is left, so the message has
				// no "with".
				return message.startsWith("bot1x2 wins ") && message.indexOf("with") < 0;
			}
		});
	}

	@Test
	public void e_sitOutAndIn() {
		// The same key toggles sitting out and sitting back in; each change is confirmed from the
		// table state.
		key(-6);
		until("sitting out", new Check() {
			public boolean ok() {
				return state().isWaiting();
			}
		});
		key(-6);
		until("sitting in", new Check() {
			public boolean ok() {
				return state().isBetting();
			}
		});
	}

	@Test
	public void f_leaveTheTableAndOpenAnother() throws Exception {
		// At the table, -7 returns to the game menu; reopening gives a new canvas, and alice has
		// no seat because leaving gave it up.
		key(-7);
		screen(GameMenuCanvas.class);
		PokerTableCanvas left = canvas;
		openHoldemOne();
		assertNotSame(left, canvas);
		assertNull(mine());
	}

	@Test
	public void g_aBrokenConnectionOffersLeaveTable() {
		// Takes a seat on the new canvas and buys in the default 20, so hands are dealt again.
		takeSeatOne();
		key(-7);
		until("a hand is dealt", new Check() {
			public boolean ok() {
				PlayerSeat me = mine();
				return me != null && me.cards != null;
			}
		});
		// Stopping the server breaks the table connection; the canvas then turns to its table-view
		// state, where -7 still returns to the menu.
		server.stop();
		until("the connection is broken", new Check() {
			public boolean ok() {
				return state().getState().isTableView();
			}
		});
		key(-7);
		screen(GameMenuCanvas.class);
	}
}
