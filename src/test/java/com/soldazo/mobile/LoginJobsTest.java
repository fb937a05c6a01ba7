/*
 * Drives the MIDlet's login and sign-up forms with no server listening, so every login attempt
 * ends in the connection error. The tests run in name order on one shared MIDlet. z_ comes last
 * because its Exit ends the MIDlet that the other tests need.
 */
package com.soldazo.mobile;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.soldazo.mobile.login.LoginForm;
import com.soldazo.mobile.login.SignUpForm;
import com.soldazo.mobile.view.GameCanvas;

import static com.soldazo.mobile.MidletDriver.*;
import static org.junit.Assert.*;

/**
 * Jobs 1 to 3 without a server: start, the login and sign-up forms' checks, a login that finds
 * no server, and Exit. Nothing listens on the settings' port in this JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {
	static LoginForm login;

	@BeforeClass
	public static void startMidlet() {
		start();
		// The splash canvas stays current until startApp's timer shows the login form, so it can
		// be caught first.
		GameCanvas splash = (GameCanvas) screen(GameCanvas.class);
		assertEquals(Integer.valueOf(1), field(splash, "displayMode"));
		login = (LoginForm) screen(LoginForm.class);
	}

	@Test
	public void a_startShowsTheLoginForm() {
		assertTrue(((StringItem) login.get(0)).getText().startsWith("ver. "));
		assertEquals("Nick:", login.get(2).getLabel());
		assertEquals("Password:", login.get(3).getLabel());
		assertEquals("Login", ((javax.microedition.lcdui.Command) field(login, "loginCommand")).getLabel());
	}

	@Test
	public void b_loginFormRefusesBadInput() {
		// Each case holds a nick, a password and part of the alert text it should raise. After
		// each alert, the form must be current again.
		String[][] cases = { { " ", "pw", "blank" }, { "bad$nick", "pw", "special characters" }, { "nick", "", "Password cannot be blank" } };
		for (int i = 0; i < cases.length; i++) {
			type(login, "nickField", cases[i][0]);
			type(login, "passwordField", cases[i][1]);
			command(login, "loginCommand");
			alert(cases[i][2]);
			screen(LoginForm.class);
		}
	}

	@Test
	public void c_loginWithoutServerShowsAnErrorAndTheFormAgain() {
		type(login, "nickField", "alice");
		type(login, "passwordField", "secret");
		command(login, "loginCommand");
		alert("Could not connect");
		assertFalse(midlet.getClient().isConnected());
		assertSame(login, screen(LoginForm.class));
		// The password is typed again before the retry, because the error shows the form again
		// through showAndReset.
		type(login, "passwordField", "secret");
		command(login, "loginCommand");
		alert("Could not connect");
	}

	@Test
	public void d_signUpChecksItsFieldsAndGoesBack() {
		command(login, "signUpCommand");
		SignUpForm signUp = (SignUpForm) screen(SignUpForm.class);
		// Create with every field empty is refused as blank. The next case then fills the fields
		// so that only the differing password and confirmation trigger the second alert.
		command(signUp, "createCommand");
		alert("blank");
		type(signUp, "nickField", "newbie");
		type(signUp, "passwordField", "one");
		type(signUp, "confirmField", "two");
		command(signUp, "createCommand");
		alert("identical");
		assertSame(signUp, screen(SignUpForm.class));
		command(signUp, "backCommand");
		assertSame(login, screen(LoginForm.class));
	}

	@Test
	public void z_exitEndsTheMidlet() {
		command(login, "exitCommand");
		waitUntil("the MIDlet has ended", new Check() {
			public boolean ok() {
				return ended();
			}
		});
	}
}
