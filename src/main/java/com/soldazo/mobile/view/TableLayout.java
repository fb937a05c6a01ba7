/*
 * Reads the table screen's layout from properties chosen for the screen resolution and keeps each
 * value as a Point, Size or Glyph. create derives the resolution from a displayable and loads the
 * matching properties. The constructor then reads every key once, so the getters only return
 * stored objects. A missing required value is logged and becomes 0 rather than failing, and an
 * unparsable number is logged and becomes 0 as well.
 */
package com.soldazo.mobile.view;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

import com.soldazo.mobile.Logger;
import com.soldazo.mobile.settings.SettingsLoader;

/**
 * The <code>TableLayout</code> reads layout properties
 * and stores properties of the game view.
 */
public class TableLayout {

	private static final Logger log = new Logger(TableLayout.class);
	
	private net.sf.a.b_2 properties;
	
	private final Point tableCardsPos;
	private final Size cardSize;
	private final Point[] emptySeatPos;
	private final Point[] cardSeatPos;
	private final Point[] playerNamePos;
	private final Point[] stackPos;
	private final Glyph alphabetRect;
	private final Hashtable alphabets;
	private final Point[] playerTurnPos;
	private final Size playerTurnSize;
	private final Point actionFormPos;
	private final Point actionInputPos;
	private final Point actionStackPos;
	private final Point menuPos;
	private final Point chatPos;
	private final Point betAmountPos;
	private final Point potAmountPos;
	private final Point rakeAmountPos;

	private final int tableCardsInterval;
	private final int playerNameCharWidth;

	/**
	 * Order matters here: alphabetRect must be built before loadAlphabets runs, because every
	 * glyph falls back on it for any bound its own keys omit.
	 */
	private TableLayout(net.sf.a.b_2 properties) {
		this.properties = properties;

		//define locations
		tableCardsPos = loadPoint("table_cards");
		cardSize = loadSize("card");
		emptySeatPos = loadPoints("empty_seat");
		cardSeatPos = loadPoints("card_seat");
		playerNamePos = loadPoints("plr_name");
		stackPos = loadPoints("stack");
		alphabetRect = new Glyph(getRequiredInt("alphabet.def.x"),
				getRequiredInt("alphabet.def.y"), getRequiredInt("alphabet.def.w"),
				getRequiredInt("alphabet.def.h"));
		alphabets = loadAlphabets("alphabet");
		playerTurnPos = loadPoints("player_turn");
		playerTurnSize = loadSize("player_turn");
		actionFormPos = loadPoint("action_form");
		actionInputPos = loadPoint("action_form.input");
		actionStackPos = loadPoint("action_form.stack");
		getRequiredInt("action_form.input.interval");
		menuPos = loadPoint("menu");
		chatPos = loadPoint("chat");
		betAmountPos = loadPoint("bet_amount");
		potAmountPos = loadPoint("pot_amount");
		rakeAmountPos = loadPoint("rake_amount");
		
		tableCardsInterval = getRequiredInt("table_cards.interval");
		playerNameCharWidth = getRequiredInt("plr_name.char_display");
	}

	public static TableLayout create(Displayable d) {
		ScreenResolution r = new ScreenResolution(d);
		net.sf.a.b_2 properties = SettingsLoader.loadLayoutProperties(r);
		return new TableLayout(properties);
	}

	public final Point getRakeAmountPos() {
		return rakeAmountPos;
	}

	public final Point getPotAmountPos() {
		return potAmountPos;
	}
	
	public final Point getBetAmountPos() {
		return betAmountPos;
	}

	public final Point getChatPos() {
		return chatPos;
	}

	public final Point getMenuPos() {
		return menuPos;
	}

	public final Point getActionStackPos() {
		return actionStackPos;
	}

	public final Point getActionInputPos() {
		return actionInputPos;
	}

	public final Point getActionFormPos() {
		return actionFormPos;
	}

	public final Point getTableCardsPos() {
		return tableCardsPos;
	}

	/**
	 * position indexes a fixed ten-entry array filled from the keys ".0" to ".9", and any value
	 * outside 0..9 throws ArrayIndexOutOfBoundsException. The same holds for every per-seat
	 * getter.
	 */
	public final Point getEmptySeatPos(int position) {
		return emptySeatPos[position];
	}

	public final Size getCardSize() {
		return cardSize;
	}

	public final Point getCardSeatPos(int position) {
		return cardSeatPos[position];
	}

	public final Point getPlayerNamePos(int position) {
		return playerNamePos[position];
	}

	public final Point getStackPos(int position) {
		return stackPos[position];
	}

	/**
	 * Returns null for any character that loadAlphabets did not load, such as '!'. TextRenderer
	 * treats a null result as a 3-pixel gap.
	 */
	public final Glyph getAlphabet(char ch) {
		return (Glyph) alphabets.get(new Character(ch));
	}

	public final Point getPlayerTurnPos(int position) {
		return playerTurnPos[position];
	}

	public final Size getPlayerTurnSize() {
		return playerTurnSize;
	}

	public final int getPlayerNameCharWidth() {
		return playerNameCharWidth;
	}

	/**
	 * Each letter is stored under both cases but read only from lowercase keys, so 'A' and 'a'
	 * share the bounds from alphabet.a.x, .y, .w and .h. Digits, '>' and '$' are added after the
	 * letters, giving 64 entries in all.
	 */
	private Hashtable loadAlphabets(String prefix) {
		Hashtable alphabets = new Hashtable();
		for (char ch = 'a'; ch <= 'z'; ch++) {
			putCharImage(prefix, ch, alphabets);
			alphabets.put(new Character(Character.toUpperCase(ch)), loadRect(prefix
					+ "." + ch, alphabetRect));
		}
		for (char ch = '0'; ch <= '9'; ch++) {
			putCharImage(prefix, ch, alphabets);
		}
		putCharImage(prefix, '>', alphabets);
		putCharImage(prefix, '$', alphabets);
		return alphabets;
	}

	private Object putCharImage(String prefix, char ch, Hashtable alphabets) {
		return alphabets.put(new Character(ch), loadRect(prefix + "."
				+ ch, alphabetRect));
	}

	/**
	 * Each of the four bounds falls back on its own. For example, if only alphabet.b.x=30 is set,
	 * 'b' takes x=30 and takes y, w and h from alphabet.def.
	 */
	private Glyph loadRect(String prefix, Glyph defaultBounds) {
		int x = getIntOrDefault(prefix + ".x", defaultBounds.getX());
		int y = getIntOrDefault(prefix + ".y", defaultBounds.getY());
		int w = getIntOrDefault(prefix + ".w", defaultBounds.getWidth());
		int h = getIntOrDefault(prefix + ".h", defaultBounds.getHeight());
		return new Glyph(x, y, w, h);
	}

	/**
	 * Always reads ten entries: the prefix "stack" reads stack.0.x and stack.0.y through stack.9.x
	 * and stack.9.y.
	 */
	private Point[] loadPoints(String prefix) {
		Point[] points = new Point[10];
		for (int i = 0; i < points.length; i++) {
			points[i] = loadPoint(prefix + "." + i);
		}
		return points;
	}

	private Point loadPoint(String prefix) {
		int x = getRequiredInt(prefix + ".x");
		int y = getRequiredInt(prefix + ".y");
		return new Point(x, y);
	}

	private Size loadSize(String prefix) {
		int w = getRequiredInt(prefix + ".w");
		int h = getRequiredInt(prefix + ".h");
		return new Size(w, h);
	}

	/**
	 * A missing value only logs a warning through getProperty and yields 0, so a point at the
	 * origin can mean that a key is absent.
	 */
	private int getRequiredInt(String name) {
		String value = getProperty(name, true);
		if (value == null) {
			return 0;
		}
		return parseInt(value);
	}

	private int getIntOrDefault(String name, int def) {
		String value = getProperty(name, false);
		int result = def;
		if (value != null) {
			result = parseInt(value);
		}
		return result;
	}

	/**
	 * Whitespace is trimmed first, so " 12 " gives 12. Text such as "12px" is logged together with
	 * its exception and gives 0.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			log.exception("Cannot parse int value: [" + value + "]", e);
			return 0;
		}
	}

	/**
	 * require only controls the warning: the lookup result is returned as it is, cast to String.
	 */
	private String getProperty(String name, boolean require) {
		String value = (String) properties.get(name);
		if (value == null && require) {
			log.warn("Cannot find property, name: " + name);
		}
		return value;
	}

	public final int getTableCardsInterval() {
		return tableCardsInterval;
	}
	
}
