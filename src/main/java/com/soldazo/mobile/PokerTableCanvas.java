/*
 * Draws a poker table on a full-screen MIDP canvas and turns keypad presses into table actions.
 * paint renders each frame into an off-screen buffer and then copies it to the screen. The table's
 * view state decides what is drawn: the default view layers the background, community cards,
 * seats, info text, the numbered action menu, the turn bar and, when a form type is set, an
 * amount-entry form. keyPressed sends every key to the form editor (handleChar) while a form is
 * open; otherwise it handles seat navigation, menu keys 1–3 and the soft keys. setGame must be
 * called before painting or key handling, because both read the session without a null check.
 */
package com.soldazo.mobile;

import com.soldazo.mobile.table.TableViewState;
import com.soldazo.mobile.view.Glyph;
import com.soldazo.mobile.view.ImageSet;
import com.soldazo.mobile.view.Point;
import com.soldazo.mobile.view.Size;
import com.soldazo.mobile.view.TableLayout;
import com.soldazo.mobile.view.TextRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerTableCanvas extends Canvas {
	private static final Logger logger = new Logger(PokerTableCanvas.class);

	private PokerMIDLet midlet;

	private Image tableImage;

	private Image seatImage;

	/**
	 * Sprite sheet of card faces; single cards are cut out by clipping to one card cell and
	 * shifting the sheet.
	 */
	private Image cardSheet;

	private Image hiddenCardImage;

	/**
	 * Glyph sheet used for menu numbers and player names; layout.getAlphabet gives each
	 * character's size and offset on it.
	 */
	private Image digitSheet;

	/**
	 * Indexed by the action code that drawOptions and runMenuAction switch on (0 to 7).
	 */
	private Image optionIcon0, optionIcon1, optionIcon2, optionIcon3, optionIcon4, optionIcon5, optionIcon6, optionIcon7;

	private Image caretImage;
	

	/**
	 * Indexed by form type 0 to 3 in paintForm.
	 */
	private Image betIcon0, betIcon1, betIcon2, betIcon3;

	public PokerTableCanvas(PokerMIDLet midlet) {
		// Full-screen mode is set first so that getWidth and getHeight give the size the back
		// buffer must cover.
		setFullScreenMode(true);
		this.midlet = midlet;
		int width = getWidth();
		int height = getHeight();
		backBuffer = Image.createImage(width, height);
		backGraphics = backBuffer.getGraphics();
		skin = ImageSet.create(this);
		layout = TableLayout.create(this);
		textPainter = new TextRenderer(this, layout, skin);

		// -1 means no seat is selected yet; drawAllPlayers then picks the first free seat.
		selectedSeat = -1;

		betIcon0 = skin.getStackForm();
		betIcon1 = skin.getCallForm();
		betIcon2 = skin.getBetForm();
		betIcon3 = skin.getRaiseForm();

		tableImage = skin.getBackground();
		seatImage = skin.getSelectSeat();
		cardSheet = skin.getCardFaces();
		hiddenCardImage = skin.getCardBack();
		digitSheet = skin.getAlphabets();

		optionIcon0 = skin.getFoldItem();
		optionIcon1 = skin.getCallItem();
		optionIcon2 = skin.getBetItem();
		optionIcon3 = skin.getCheckItem();
		optionIcon4 = skin.getRaiseItem();
		optionIcon5 = skin.getShowCardsItem();
		optionIcon6 = skin.getNotShowCardsItem();
		optionIcon7 = skin.getMuckItem();

		caretImage = skin.getCaret();
		// Gives amountInput an empty buffer, so handleChar and paintForm never see null.
		resetInput();
	}

	public final void setGame(TableSession newGame) {
		this.game = newGame;
	}

	public final TableSession getGame() {
		return this.game;
	}

	/**
	 * Any exception is logged and the buffer is not copied for that frame, so the screen keeps its
	 * previous contents.
	 */
	public void paint(Graphics g) {
		try {
			backGraphics.setColor(0xffffff);
			backGraphics.fillRect(0, 0, getWidth(), getHeight());
			if (getRoundState().isDefaultView()) {
				drawRightButton(backGraphics);

				backGraphics.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawTableCards(backGraphics);
				drawAllPlayers(backGraphics);
				drawInfoASection(backGraphics);
				drawInfoBSection(backGraphics);
				drawOptions(backGraphics);
				drawTimeBar(backGraphics);
				paintForm(backGraphics);
			} else if (getRoundState().isTableView()) {
				backGraphics.setColor(0, 0, 0);
				drawRightText(backGraphics, "Leave Table");
				int h = backGraphics.getFont().getHeight();
				int x = getWidth() / 2;
				int y = getHeight() / 2;
				backGraphics.drawString("Network connection is broken.", x, y, Graphics.BASELINE | Graphics.HCENTER);
				y += h;
				backGraphics.drawString("Press 'Leave Table' and try to", x, y, Graphics.BASELINE | Graphics.HCENTER);
				y += h;
				backGraphics.drawString("open table again.", x, y, Graphics.BASELINE | Graphics.HCENTER);
			}
			// The finished frame is copied in one draw, so the screen never shows a half-drawn
			// table.
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			logger.error("PokerScreen:Exception in paint(Graphics g)", e);
		}
	}

	/**
	 * With no form open, the soft-key labels match keyPressed (sit out or in on the left, leave on
	 * the right). With a form open, they read OK and Cancel, which handleChar maps to sendBet (-7)
	 * and cancelForm (-6).
	 */
	private void drawRightButton(Graphics g) {
		String s;

		g.setColor(0, 0, 0);
		TableState state = game.getTable();
		if (state.isNoForm()) {
			if (state.isBetting()) {
				s = "Sit Out";
				drawBottomLeftText(g, s);
			}

			if (state.isWaiting()) {
				s = "Sit In";
				drawBottomLeftText(g, s);
			}

			s = "Leave Table";
			drawRightText(g, s);
		} else {
			s = "OK";

			drawRightText(g, s);

			s = "Cancel";

			drawBottomLeftText(g, s);
		}
	}

	/**
	 * Right-aligns the label 2 pixels from the edge in the 15-pixel strip at the bottom of the
	 * screen.
	 */
	private void drawRightText(Graphics g, String s) {
		Font f = g.getFont();
		int y = (getHeight() - 15);

		int w = f.stringWidth(s);
		int x = getWidth() - w - 2;

		g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);

	}

	private void drawBottomLeftText(Graphics g, String s) {
		int y = (getHeight() - 15);
		y++;
		g.drawString(s, 0, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Picks a card's cell from its value: value % 4 selects the vertical cell and value / 4 the
	 * horizontal one, with a 1-pixel gap between cells. For value 9, col = 2 and row = 3, so the
	 * sheet is shifted up by cardHeight + 1 and left by cardWidth + 1.
	 */
	private void drawTableCards(Graphics g) {
		try {
			int fromY, fromX;
			int offsetX;
			int offsetY;
			int cardHeight;
			int cardWidth;

			int cardVal;
			int col, row;
			TableState state = game.getTable();
			if (state.tableCards != null) {
				Card card;
				Point tableCardsPos = layout.getTableCardsPos();
				fromX = tableCardsPos.getX();
				fromY = tableCardsPos.getY();
				for (int i = 0; i < state.tableCards.size(); i++) {
					card = (Card) state.tableCards.elementAt(i);

					cardVal = card.value;
					col = cardVal % 4 + 1;
					row = cardVal / 4 + 1;

					cardHeight = layout.getCardSize().getHeight();
					cardWidth = layout.getCardSize().getWidth();
					offsetY = (col - 1) * cardHeight + col - 1;
					offsetX = (row - 2) * cardWidth + (row - 2);

					g.setClip(fromX, fromY, cardWidth, cardHeight);
					g.drawImage(cardSheet, fromX - offsetX, fromY - offsetY, Graphics.LEFT | Graphics.TOP);
					// Restores the full-screen clip so later drawing is not cut to the last card's
					// cell.
					g.setClip(0, 0, getWidth(), getHeight());
					fromX += cardWidth + layout.getTableCardsInterval();
				}
			}
		} catch (Exception e) {
			logger.error("paintTableCards", e);
		}
	}

	private void drawAllPlayers(Graphics g) {
		TableState state;
		try {
			state = game.getTable();
			// Walks all 10 seats. Free seats only feed the default selection; occupied seats get
			// their cards, name and chip count.
			for (int i = 0; i < 10; i++) {
				if (state.isSeatFree(i)) {
					if (selectedSeat == -1) {
						selectedSeat = i;
					}

					drawSeatMarker(g, i, true);
				} else {
					drawHoleCards(g, i);
					drawPlayerName(g, i);
					drawPlayerStack(g, i);
				}
			}

			// 9999 marks a seat request already sent, so no selection marker is drawn. The marker
			// is drawn after the loop, so it sits on top of the seats.
			if (selectedSeat >= 0 && selectedSeat != 9999) {
				drawSeatMarker(g, selectedSeat, false);
			}
		} catch (Exception e) {
		}
	}

	private void drawInfoASection(Graphics g) {
		TableState state;

		try {
			state = game.getTable();
			Point betPos = layout.getBetAmountPos();
			// drawText returns the x just past the label, so each value is drawn 2 pixels after
			// its label.
			int x = textPainter.drawText(g, betPos.getX(), betPos.getY(), "bet");
			textPainter.drawText(g, x + 2, betPos.getY(), "0");

			Point potAmountPos = layout.getPotAmountPos();
			x = textPainter.drawText(g, potAmountPos.getX(), potAmountPos.getY(), "pot");

			// Amounts are held in hundredths: a pot of 12345 is shown as 123.
			String pot = Integer.toString(state.pot / 100);

			textPainter.drawText(g, x + 2, potAmountPos.getY(), pot);

			Point rakeAmountPos = layout.getRakeAmountPos();
			x = textPainter.drawText(g, rakeAmountPos.getX(), rakeAmountPos.getY(), "rake");
			textPainter.drawText(g, x + 2, rakeAmountPos.getY(), "0");
		} catch (Exception e) {
		}
	}

	private void drawInfoBSection(Graphics g) {
		TableState state;

		try {
			state = game.getTable();
			Point messagePos = layout.getChatPos();
			textPainter.drawText(g, messagePos.getX(), messagePos.getY(), state.message);
		} catch (Exception e) {
		}
	}

	/**
	 * Lists the allowed actions one row per entry, 12 pixels apart. Each row carries its 1-based
	 * number, and that number is the key runMenuAction uses to pick element num - 1.
	 */
	private void drawOptions(Graphics g) {
		try {
			int fromX, fromY;
			TableState state;
			state = game.getTable();

			if (null != state.allowedActions) {
				Point optionsPos = layout.getMenuPos();
				fromX = optionsPos.getX();
				fromY = optionsPos.getY();

				Integer act;
				for (int i = 0; i < state.allowedActions.size(); i++) {

					act = (Integer) state.allowedActions.elementAt(i);

					switch (act.intValue()) {
						case 0:
							g.drawImage(optionIcon0, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 1:
							g.drawImage(optionIcon1, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 2:
							g.drawImage(optionIcon2, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 3:
							g.drawImage(optionIcon3, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 4:
							g.drawImage(optionIcon4, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 5:
							g.drawImage(optionIcon5, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 6:
							g.drawImage(optionIcon6, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
						case 7:
							g.drawImage(optionIcon7, fromX, fromY, Graphics.LEFT | Graphics.TOP);
							break;
					}

					// Only the first character of the number is drawn from the glyph sheet.
					String s = Integer.toString(i + 1);

					// menu number drawn from the glyph sheet
					char c = s.charAt(0);
					Glyph glyph = layout.getAlphabet(c);
					g.setClip(fromX + 1, fromY + 1, glyph.getWidth(), glyph.getHeight());
					g.drawImage(digitSheet, fromX + 1 - glyph.getOffsetX(), fromY + 1 - glyph.getOffsetY(), Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, getWidth(), getHeight());

					fromY += 12;
				}
			}
		} catch (Exception e) {
			logger.error("Paint Menu", e);
		}
	}

	/**
	 * Draws a red bar at the acting seat, then a green bar over it as wide as the turn progress
	 * percent. With width 40 and progress 25, 10 pixels are green and 30 stay red. A seat number
	 * of -1 means nobody is acting, and nothing is drawn.
	 */
	private void drawTimeBar(Graphics g) {
		try {
			int x, y, w;
			int type;
			TableState state;

			state = game.getTable();
			type = state.getCurrentSeatNo();
			if (type != -1) {
				Point turnPos = layout.getPlayerTurnPos(type);
				g.setColor(0xff, 0, 0);
				x = turnPos.getX();
				y = turnPos.getY();
				Size turnSize = layout.getPlayerTurnSize();
				w = turnSize.getWidth();
				int h = turnSize.getHeight();
				g.fillRect(x, y, w, h);
				g.setColor(0, 0xff, 0);
				w = turnSize.getWidth();
				int percent = game.getTurnProgress();
				w = w * percent / 100;
				g.fillRect(x, y, w, h);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * caretDrawn marks whether the open form's input has been filled in. On the first paint after
	 * a form opens, the input gets a default amount and the caret moves to its end; later paints
	 * keep the caret that handleChar moves.
	 */
	private void paintForm(Graphics g) {
		int type = -1;
		try {
			TableState state = game.getTable();
			type = state.getFormType();
			// No form is open, so the flag is cleared and the next form that opens is filled in
			// again.
			if (type == -1) {
				caretDrawn = false;
				return;
			}

			if (caretDrawn == false) {
				resetInput();
				int availableAmount = 0;
				if (type == 0) // stack form
				{
					// The stack form offers the balance capped at 100 big blinds, where the big
					// blind is 2 × stakes. With stakes 50, the cap is 10000; a balance of 25000 is
					// cut to 10000 and shown as 100.
					int bb = 2 * game.tableInfo.stakes;
					int max = bb * 100;
					availableAmount = midlet.getAccount().balance;
					logger.debug("limit " + max + " available " + availableAmount);
					if (max < availableAmount) {
						availableAmount = max;
					}
					availableAmount /= 100;
				} else {
					availableAmount = game.getPot() / 100;
				}
				amountInput.append(Integer.toString(availableAmount));
			}
			Image actionImg = null;

			switch (type) {
				case 0:
					actionImg = betIcon0;
					break;
				case 1:
					actionImg = betIcon1;
					break;
				case 2:
					actionImg = betIcon2;
					break;
				case 3:
					actionImg = betIcon3;
					break;
			}
			g.setColor(0, 0, 0);
			Point actionFormPos = layout.getActionFormPos();
			g.drawImage(actionImg, actionFormPos.getX(), actionFormPos.getY(), Graphics.LEFT | Graphics.TOP);
			if (type == 0) {
				String s = Integer.toString(2 * game.getTableInfo().stakes / 100);
				Point actionStackPos = layout.getActionStackPos();
				g.drawString(s, actionStackPos.getX(), actionStackPos.getY(), Graphics.LEFT | Graphics.TOP);
			}
			Point actionInputPos = layout.getActionInputPos();
			int x = actionInputPos.getX();
			// Each typed character takes a fixed 6-pixel cell, so the caret x is 6 × caretPos from
			// the input start.
			for (int i = 0; i < amountInput.length(); i++) {
				g.drawChar(amountInput.charAt(i), x, actionInputPos.getY(), Graphics.LEFT | Graphics.TOP);
				x += 6;
			}
			if (!caretDrawn) {
				caretPos = amountInput.length();
			}
			x = actionInputPos.getX() + 6 * caretPos;
			g.drawImage(caretImage, x, actionInputPos.getY(), Graphics.LEFT | Graphics.TOP);
			caretDrawn = true;
		} catch (Exception e) {
			logger.error("Excpetion in PaintForm", e);
		}
	}

	/**
	 * Draws the seat's chip count in whole units (chips / 100).
	 */
	private void drawPlayerStack(Graphics g, int type) {
		try {
			TableState state;

			Point stackPos = layout.getStackPos(type);
			state = game.getTable();
			PlayerSeat cp = state.getSeat(type);

			String s = Integer.toString(cp.chips / 100);
			textPainter.drawText(g, stackPos.getX(), stackPos.getY(), s);
		} catch (Exception e) {
		}
	}

	private void drawHoleCards(Graphics g, int type) {
		TableState state;
		Point holeCardsPos;
		int fromY, fromX;
		int offsetX, offsetY;
		int cardVal;

		int cardHeight, cardWidth;
		int col, row;
		Card card;
		try {
			holeCardsPos = layout.getCardSeatPos(type);
			fromX = holeCardsPos.getX();
			fromY = holeCardsPos.getY();
			state = game.getTable();
			PlayerSeat cp = state.getSeat(type);
			if (cp.cards != null) {
				for (int i = 0; i < cp.cards.size(); i++) {

					card = (Card) cp.cards.elementAt(i);
					cardVal = card.value;
					col = cardVal % 4 + 1;
					row = cardVal / 4 + 1;

					cardHeight = layout.getCardSize().getHeight();
					cardWidth = layout.getCardSize().getWidth();
					offsetX = (row - 2) * cardWidth + (row - 2);
					offsetY = (col - 1) * cardHeight + col - 1;

					// Value 0 (col 1, row 1) is drawn as the card-back image and advances only 9
					// pixels; face cards advance a full card width plus 1.
					if (1 == col && 1 == row) {
						g.drawImage(hiddenCardImage, fromX, fromY, Graphics.LEFT | Graphics.TOP);
						fromX += 9;
					} else {
						g.setClip(fromX, fromY, cardWidth, cardHeight);
						g.drawImage(cardSheet, fromX - offsetX, fromY - offsetY, Graphics.LEFT | Graphics.TOP);
						g.setClip(0, 0, getWidth(), getHeight());
						fromX += cardWidth + 1;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void drawPlayerName(Graphics g, int type) {
		Point playerNamePos;
		int x;

		Glyph glyph;
		try {
			TableState state = game.getTable();
			PlayerSeat cp = state.getSeat(type);
			playerNamePos = layout.getPlayerNamePos(type);
			x = playerNamePos.getX();
			char c;
			int charSkipped = layout.getPlayerNameCharWidth();
			// Draws at most getPlayerNameCharWidth characters. The counter also drops for skipped
			// '\0' characters, because continue still runs the loop update.
			for (int i = 0; i < cp.playerName.length() && charSkipped > 0; i++, charSkipped--) {
				c = cp.playerName.charAt(i);
				if (c == '\0') {
					continue;
				}

				glyph = layout.getAlphabet(c);
				if (glyph.getWidth() > 0) {
					g.setClip(x, playerNamePos.getY(), glyph.getWidth(), glyph.getHeight());
					g.drawImage(digitSheet, x - glyph.getOffsetX(), playerNamePos.getY() - glyph.getOffsetY(), Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, getWidth(), getHeight());
					x += glyph.getWidth();
				} else {
					// A glyph with zero width (e.g. a character missing from the sheet) leaves a
					// 3-pixel gap.
					x += 3;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the selection image at the seat's empty-seat position only when show is false.
	 */
	private void drawSeatMarker(Graphics g, int seat, boolean show) {
		Point seatPos = layout.getEmptySeatPos(seat);
		if (!show) {
			g.drawImage(seatImage, seatPos.getX(), seatPos.getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		TableState state;

		state = game.getTable();
		// While a form is open, every key, the soft keys included, goes to the form editor and
		// nothing else runs.
		if (state.getFormType() != -1) {
			// If we on active form then set input to it.
			handleChar(keyCode);
			repaint();
			return;
		}

		if (keyCode == -3 /* left */ && selectedSeat >= 0 && selectedSeat != 9999) {
			// nextSeat's boolean picks the direction: false for left, true for right.
			selectedSeat = state.nextSeat(selectedSeat, false);
		}

		if (keyCode == -4 /* right */ && selectedSeat >= 0 && selectedSeat != 9999) {
			selectedSeat = state.nextSeat(selectedSeat, true);
		}
		if (keyCode == KEY_NUM1) {
			runMenuAction(1);
		}

		if (keyCode == KEY_NUM2) {
			runMenuAction(2);
		}

		if (keyCode == KEY_NUM3) {
			runMenuAction(3);
		}
		if (keyCode == -5 /* fire */ && selectedSeat >= 0 && selectedSeat != 9999) {
			// After a seat request the selection becomes 9999, which blocks further seat
			// navigation and requests until it is reset.
			game.requestSeat(selectedSeat);
			selectedSeat = 9999;
		}

		if (keyCode == -6 /* left soft key */) {
			if (state.isBetting()) {
				game.requestSitOut();
			} else if (state.isWaiting()) {
				game.requestSitIn();
			}
		}

		if (keyCode == -7 /* right soft key */) {
			// The session is closed and the table left before the main screen is shown.
			midlet.closeSession(game);
			game.leaveTable();
			midlet.showMainScreen();
		}

		repaint();
	}

	/**
	 * Edits amountInput at caretPos and keeps the caret within 0 to length. For example, with
	 * "150" and the caret at 1, pressing 7 gives "1750" with the caret at 2.
	 */
	private void handleChar(int keyCode) {
		try {
			char key = 0;
			switch (keyCode) {
				case -8: // delete
					// This removes the character before the caret, and the caret moves back over it.
					// At caret 0 the call throws, the catch below logs it, and the input is left as
					// it was.
					amountInput.deleteCharAt(caretPos - 1);
					caretPos--;
					if (caretPos > amountInput.length()) {
						caretPos = amountInput.length();
					}
					break;
				case -7: // right soft key
					sendBet();
					break;
				case -6: // left soft key
					cancelForm();
					break;
				case -4: // right
					caretPos++;
					if (caretPos > amountInput.length()) {
						caretPos = amountInput.length();
					}
					break;
				case -3: // left
					caretPos--;
					if (caretPos < 0) {
						caretPos = 0;
					}
					break;
				case KEY_NUM0:
					key = '0';
					break;
				case KEY_NUM1:
					key = '1';
					break;
				case KEY_NUM2:
					key = '2';
					break;
				case KEY_NUM3:
					key = '3';
					break;
				case KEY_NUM4:
					key = '4';
					break;
				case KEY_NUM5:
					key = '5';
					break;
				case KEY_NUM6:
					key = '6';
					break;
				case KEY_NUM7:
					key = '7';
					break;
				case KEY_NUM8:
					key = '8';
					break;
				case KEY_NUM9:
					key = '9';
					break;

			}

			if (key != 0) {
				amountInput.insert(caretPos, key);
				caretPos++;
			}
		} catch (Exception e) {
			logger.error("Exception in void handleChar(int key)", e);
		}
	}

	/**
	 * Empty input does nothing and leaves the form open. A number too long for an int throws here;
	 * handleChar's catch logs it, and the form stays as it was.
	 */
	private void sendBet() {
		if (amountInput.length() > 0) {
			int actionType;
			TableState tableState;
			tableState = game.getTable();
			int amountToSend = Integer.parseInt(amountInput.toString());

			boolean canSend = true;
			actionType = tableState.getFormType();
			switch (actionType) {
				case 0:
					// Only the buy-in is scaled to hundredths; call, bet and raise receive the
					// number exactly as typed.
					canSend = game.buyIn(amountToSend * 100);
					break;

				case 1:
					game.requestCall(amountToSend);
					break;
				case 2:
					game.requestBet(amountToSend);
					break;

				case 3:
					game.requestRaise(amountToSend);
					break;
			}

			// If buyIn refuses, the form stays open with its input, so the user can correct the
			// amount.
			if (canSend) {
				// Clearing caretDrawn makes the next form start from a fresh default amount.
				tableState.setFormType(-1); // -1 : none form
				caretDrawn = false;
				tableState.clearActions();
			}
		}
	}

	/**
	 * Closes the form without sending anything. Cancelling the stack form also gives up the seat,
	 * and leaveSeat's return value becomes the new selection.
	 */
	private void cancelForm() {
		TableState tableState;
		tableState = game.getTable();
		if (tableState.getFormType() == 0) {
			selectedSeat = game.leaveSeat();
		}

		tableState.setFormType(-1);
		caretDrawn = false;

	}

	/**
	 * num is 1-based and matches the menu numbers drawOptions shows; a num beyond the list is
	 * ignored. Bet and raise only open forms 2 and 3, and sendBet later sends their amount. The
	 * other actions are sent at once and the action list is cleared.
	 */
	private void runMenuAction(int num) {
		TableState tableState;
		tableState = game.getTable();
		if (null == tableState.allowedActions || num > tableState.allowedActions.size()) {
			return;
		}

		Integer act;
		act = (Integer) tableState.allowedActions.elementAt(num - 1);
		switch (act.intValue()) {
			case 0: // fold
				game.requestFold();
				tableState.clearActions();
				break;
			case 1:
				game.requestCall(0);
				tableState.clearActions();
				break;

			case 2: // bet
				tableState.setFormType(2);
				break;
			case 3:
				game.requestCheck();
				tableState.clearActions();
				break;
			case 4:
				tableState.setFormType(3);
				break;
			case 5:
				game.requestShowCards();
				tableState.clearActions();
				break;
			case 6:
				game.requestHideCards();
				tableState.clearActions();
				break;
			case 7:
				game.requestMuck();
				tableState.clearActions();

		}
	}

	/**
	 * Starts an empty amount with the caret at position 0.
	 */
	private void resetInput() {
		amountInput = null;
		caretPos = 0;
		amountInput = new StringBuffer();
	}

	private TableSession game;

	/**
	 * -1 means none chosen and 9999 means a seat request has been sent. The constructor replaces
	 * this initial 1 with -1.
	 */
	private int selectedSeat = 1;

	private StringBuffer amountInput = null;

	private int caretPos = 0;

	/**
	 * False until paintForm has filled in the open form's default amount; closing or finishing a
	 * form sets it back to false.
	 */
	boolean caretDrawn = false;

	private Image backBuffer;

	private Graphics backGraphics;

	private ImageSet skin;

	private TableLayout layout;

	private TextRenderer textPainter;

	/**
	 * Reads the view state that paint uses to choose between the table and the connection-lost
	 * message.
	 */
	private TableViewState getRoundState() {
		TableState table = game.getTable();
		return table.getState();
	}
}
