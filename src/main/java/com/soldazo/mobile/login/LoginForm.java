package com.soldazo.mobile.login;

import com.soldazo.mobile.PokerMIDLet;
import com.soldazo.mobile.settings.Settings;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/**
 * The <code>LoginForm</code> class displays user interface for login to account.
 */
public final class LoginForm extends BaseForm implements CommandListener {
	/**
	 * Reference to the user nick text field.
	 */
	private TextField nickField;

	/**
	 * Reference to the user password text field
	 */
	private TextField passwordField;

	/**
	 * Reference to the login command.
	 */
	private Command loginCommand;

	/**
	 * Reference to the exit command.
	 */
	private Command exitCommand;

	/**
	 * Reference to the sign up command.
	 */
	private Command signUpCommand;
	
	/**
	 * Instance of the <code>LoginController</code> class.
	 */
	private LoginController controller;
	
	/**
	 * Creates <code>LoginForm</code> instance.<br/>
	 * Creates user interface.
	 */
	public LoginForm(PokerMIDLet midLet, Settings settings) {
		super("World Poker Live - Login");
		// The controller receives this form so it can show and reset it later.
		controller = new LoginController(midLet, this);
		
		// init content
		nickField = new TextField("Nick:", "", 120, TextField.ANY);
		passwordField = new TextField("Password:", "", 120, TextField.PASSWORD);

		// init commands
		exitCommand = new Command("Exit", Command.EXIT, 0);
		// Priorities 0 and 1 put Login ahead of Sign up in the device menu.
		loginCommand = new Command("Login", Command.ITEM, 0);
		signUpCommand = new Command("Sing up", Command.ITEM, 1);

		this.append("ver. " + "1.2.0.759");
		// A one-pixel spacer as wide as the form keeps the version line apart from the fields.
		this.append(new Spacer(this.getWidth(), 1));
		
		// add controls to form
		this.append(nickField);
		this.append(passwordField);
		
		// add commands to form
		this.addCommand(loginCommand);
		this.addCommand(exitCommand);
		this.addCommand(signUpCommand);
		
		this.setCommandListener(this);
		
		// load user name & password from settings
		String temp = settings.getProperty("TestUser");
		// Each field is prefilled only when the settings hold its property; otherwise it stays
		// empty.
		if (temp != null) {
			nickField.setString(temp);
		}
		temp = settings.getProperty("TestUserPswd");
		if (temp != null) {
			passwordField.setString(temp);
		}
	}
	
	/**
	 * Sets the display and resets form fields with initial values.
	 * 
	 * @param display
	 *            {@link Display} instance.
	 * @param set
	 *            True - to clear the nick field too. False - to clear the password only.
	 */
	public final void showAndReset(Display display, boolean set) {
		super.setDisplay(display);
		// The controller gets the same display, which it later passes to the sign-up form.
		controller.setDisplay(display);
		
		passwordField.setString("");
		if (set) {
			nickField.setString("");
		}
	}
	
	/**
	 * Handles user actions over controls of login form.
	 * 
	 * @see CommandListener#commandAction(Command, Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == loginCommand) {
			try {
				controller.validateUserName(nickField.getString());	
				// The same value is passed as the confirmation, so only the blank-password check
				// can fail here.
				LoginController.validatePasswords(passwordField.getString(), passwordField.getString());	
				controller.login(nickField.getString(), passwordField.getString());
			} catch (IllegalArgumentException ex) {
				// With no next screen given, the alert goes back to the login form once dismissed.
				super.getDisplay().setCurrent(createAlert(ex.getMessage(), AlertType.ERROR));
			}
		} else if (c == exitCommand) {
			controller.exit();
		} else if (c == signUpCommand) {
			controller.showSignUp();
		}

	}
}
