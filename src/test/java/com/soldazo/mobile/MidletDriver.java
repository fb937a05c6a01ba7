package com.soldazo.mobile;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator without a display (once per test JVM) and drives its
 * screens: keys go through the emulator's display, commands to the screen's own listener.
 */
final class MidletDriver {
	static PokerMIDLet midlet;

	static PokerMIDLet start() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", PokerMIDLet.class.getName() });
			waitUntil("the MIDlet starts", new Check() {
				public boolean ok() {
					return MIDletBridge.getCurrentMIDlet() instanceof PokerMIDLet;
				}
			});
			midlet = (PokerMIDLet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitUntil(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!check.ok()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting until " + what + (midlet == null ? "" : ", showing " + current()));
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits for a screen of the given class and returns it. */
	static Object screen(final Class type) {
		waitUntil("a " + type.getName() + " is shown", new Check() {
			public boolean ok() {
				return type.isInstance(current());
			}
		});
		return current();
	}

	/** Waits for an alert, checks its text and dismisses it. */
	static void alert(String text) {
		Alert alert = (Alert) screen(Alert.class);
		assertTrue(alert.getString(), alert.getString().indexOf(text) >= 0);
		display().commandAction(Alert.DISMISS_COMMAND, alert);
	}

	static void key(int code) {
		// the same display: a key that ends the MIDlet is still released
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
	}

	static Object field(Object owner, String name) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static void type(Object form, String fieldName, String text) {
		((TextField) field(form, fieldName)).setString(text);
	}

	/** Runs a form's command, found by the form's field that holds it. */
	static void command(Object form, String commandField) {
		((CommandListener) form).commandAction((Command) field(form, commandField), (Displayable) form);
	}

	static boolean ended() {
		MIDlet now = MIDletBridge.getCurrentMIDlet();
		return now != midlet;
	}
}
