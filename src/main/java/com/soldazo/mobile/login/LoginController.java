package com.soldazo.mobile.login;

import com.soldazo.mobile.PokerMIDLet;

import javax.microedition.lcdui.Display;

/**
 * The <code>LoginController</code> class handles login and sign up actions.
 */
public final class LoginController {
	/**
	 * Instance of {@link PokerMIDLet}.
	 */
	private PokerMIDLet midlet;
	/**
	 * Reference to the login view.
	 */
	private final LoginForm loginForm;
	
	/**
	 * Instance of {@link SignUpForm}.
	 */
	private SignUpForm signUpForm;
	
	/**
	 * Instance of {@link Display}.
	 */
	private Display display;
	
	/**
	 * Characters that are not allowed in user names.
	 */
	private final static char SPECIAL_CHARS[] = {
        '`',
        //Special characters
        '$', '%', '&', '*',
        // Brackets and slashes
        '(', ')', '/', '|', '\\',
        // Quotes
        '\'', '\"',
        // Separators
        ','
	};
	
	/**
	 * Creates the controller and registers it with the midlet.
	 */
	public LoginController(PokerMIDLet newMidLet, LoginForm login) {
		this.midlet = newMidLet;
		this.loginForm = login;
		// Registration with the client is skipped when either the midlet or its client is null.
		if (midlet != null && midlet.getClient() != null) {
			midlet.getClient().setLoginController(this);
		}
	}
	
	/**
	 * Logs in user usind specified <code>nick</code> and <code>password</code>.
	 * 
	 * @param nick
	 *            Name of the user.
	 * @param password
	 *            User password.
	 */
	public final void login(String nick, String password) {
		midlet.login(nick, password);
	}
	
	/**
	 * Exits from midlet.
	 */
	public final void exit() {
		midlet.destroyApp(true);
	}
	
	public final void showSignUp() {
		// The sign-up form is built once and reused, and setDisplay clears its fields each time it
		// opens. A display must already be set, or showForm fails on null.
		if (signUpForm == null) {
			signUpForm = new SignUpForm(this);
		}
		signUpForm.setDisplay(display);
		signUpForm.showForm();
	}
	
	/**
	 * Sets current display 
	 * @param display
	 */
	public final void setDisplay(Display display) {
		this.display = display;
	}
	
	public final void showLogin() {
		// False keeps the nick on the login form and clears only its password.
		loginForm.showAndReset(display, false);
		loginForm.showForm();
	}
	
	public final void validateUserName(String nick) {
		// A nick made only of whitespace is rejected. The nick itself is not trimmed, so leading
		// or trailing spaces reach later steps.
		if (nick == null || nick.trim().length() == 0) {
			throw new IllegalArgumentException("User name cannot be blank");
		}
		validateNoSpecialChars(nick);
	}
	
	private static void validateNoSpecialChars(String nick) {
		final char[] nickChars = nick.toCharArray();
		// Every character is checked against the whole list, and the first match rejects the nick.
		for (int i = 0; i < nickChars.length; i++) {
			final char nickChar = nickChars[i];
			for (int j = 0; j < SPECIAL_CHARS.length; j++) {
				final char specChar = SPECIAL_CHARS[j];
				if (specChar == nickChar) {
					throw new IllegalArgumentException("User name cannot contain special characters");
				}
			}
		}
	}
	
    /**
     * Validated passwords on text fields.<br/>
     * It throws exceptions with error message:<br/>
     * <code>IllegalArgumentException</code> in case:
     * <ul>
     * <li>Password is blank.</li>
     * <li>Password and its retyped copy are not identical.</li>
     * </ul>
     * 
     * @param password
     *            Password value.
     * @param confirm
     *            Copy of password used for confirmation.
     */
	public static void validatePasswords(String password, String confirm) {
		// Only an empty password is rejected, so a password of spaces passes. The comparison is
		// exact and case-sensitive.
		if (password.length() == 0) {
			throw new IllegalArgumentException("Password cannot be blank");
		}
		if (!password.equals(confirm)) {
			throw new IllegalArgumentException("Password and its retyped copy must be identical");
		}
	}
	
    /**
     * Registers a new user with specified <code>nick</code>, <code>password</code> and <code>email</code>.
     * 
     * @param nick
     *            Nick of the user.
     * @param password
     *            User's password.
     * @param email
     *            User email.
     */
	public final void register(String nick, String password, String email) {
		midlet.register(nick, password, email);	
	}
	
	/**
	 * Handles result of registration attempt and shows alert message.
	 * 
	 * @param resultCode
	 *            Result code of registration: 0 - registered, 1 - error, 2 - user already exists.
	 */
	public final void handleSignUpResult(int resultCode) {
		// signUpForm must already exist, and showSignUp creates it. On success the login form is
		// reset with its nick cleared, and the alert then returns to it. Other codes are ignored.
		switch (resultCode) {
			case 0:
				loginForm.showAndReset(display, true);
				signUpForm.showSuccess(loginForm);
				break;
			case 1:
				signUpForm.showError();
				break;
			case 2:
				signUpForm.showUserExists();
				break;
		}
	}
}
