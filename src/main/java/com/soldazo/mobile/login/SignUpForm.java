package com.soldazo.mobile.login;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The <code>SignUpForm</code> class displays user interface for creation of new registered user in system.
 * 
 */
public final class SignUpForm extends BaseForm implements CommandListener {
	/**
	 * Reference to the login controller.
	 */
	private LoginController controller;

	/**
	 * Reference to the <code>TextField</code> with user nick.
	 */
	private TextField nickField;

	/**
	 * Reference to the <code>TextField</code> with user password.
	 */
	private TextField passwordField;

	/**
	 * Reference to the <code>TextField</code> with retyped password for confirmation.
	 */
	private TextField confirmField;

	/**
	 * Reference to the <code>TextField</code> with user email.
	 */
	private TextField emailField;

	/**
	 * Reference to the <code>Command</code> that cancels sign up.
	 */
	private Command backCommand;

	/**
	 * Reference to the <code>Command</code> that performs sign up.
	 */
	private Command createCommand;

	/**
	 * Creates the <code>SignUpForm</code> instance.
	 * 
	 * @param newController
	 *            Reference to the login controller.
	 */
	public SignUpForm(LoginController newController) {
		// The form title is also the title of every alert this form shows, since createAlert
		// reuses it.
		super("World Poker Live - Sing Up");
		controller = newController;
		// init content
		nickField = new TextField("Nick:", "", 120, TextField.ANY);
		// All four fields accept at most 120 characters, and the PASSWORD constraint masks both
		// password fields.
		passwordField = new TextField("Password:", "", 120, TextField.PASSWORD);
		confirmField = new TextField("Confirm Password:", "", 120, TextField.PASSWORD);
		emailField = new TextField("Email(optional):", "", 120, TextField.EMAILADDR);

		append(nickField);
		append(passwordField);
		append(confirmField);
		append(emailField);
		// init commands
		backCommand = new Command("Back", Command.BACK, 0);
		// Back and OK types let the device put the commands on its own soft keys. Equal priorities
		// leave their order to the device.
		createCommand = new Command("Create", Command.OK, 0);
		this.addCommand(backCommand);
		this.addCommand(createCommand);
		this.setCommandListener(this);
	}

	/**
	 * Sets the display and resets fields with initial values.
	 * 
	 * @param display
	 *            {@link Display} instance.
	 */
	public final void setDisplay(Display display) {
		// This runs every time the sign-up screen is opened, so a reused instance always starts
		// with empty fields.
		super.setDisplay(display);
		resetFields();
	}

	/**
	 * Resets of form field with initial values.
	 */
	private void resetFields() {
		nickField.setString("");
		clearPasswords();
		emailField.setString("");
	}

	/**
	 * Clears fields for entering password.
	 */
	private void clearPasswords() {
		passwordField.setString("");
		confirmField.setString("");
	}

	/**
	 * Handles clicks on form's command items.
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// cancel sign up action
			controller.showLogin();
		} else if (c == createCommand) {
			// Validation stops at the first failure: a bad nick is reported before any password
			// problem. register runs only when both checks pass.
			try {
				// validate input data
				controller.validateUserName(nickField.getString());
				LoginController.validatePasswords(passwordField.getString(), confirmField.getString());
				// create new user & login
				controller.register(nickField.getString(), passwordField.getString(), emailField.getString());
			} catch (IllegalArgumentException ex) {
				// input data is not valid
				super.getDisplay().setCurrent(createAlert(ex.getMessage(), AlertType.ERROR), this);
				// Only the passwords are cleared after a rejected attempt, so the nick and email
				// stay for correction. The alert returns to this form when dismissed.
				clearPasswords();
			}
		}
	}

	/**
	 * Displays alert that user whith specified nick have been registered.
	 * 
	 * @param next
	 *            {@link Displayable} that must be displayed after alert.
	 */
	public final void showSuccess(Displayable next) {
		// The nick is read from the sign-up field, so this must run before anything resets this
		// form.
		Alert alert = createAlert("User '" + nickField.getString() + "' has been registered.", AlertType.INFO);
		super.getDisplay().setCurrent(alert, next);
	}

	/**
	 * Displays alert that error occurs during user registration.
	 */
	public final void showError() {
		Alert alert = createAlert("Error to register new user.", AlertType.ERROR);
		super.getDisplay().setCurrent(alert, this);
		// The alert text is already fixed, so clearing the fields here does not change it.
		resetFields();
	}

	/**
	 * Displays alert that user with such name already exists.
	 */
	public final void showUserExists() {
		// The message takes the nick from the field, so it has to be built before resetFields
		// empties it.
		Alert alert = createAlert("User with name '" + nickField.getString() + "' already exists.", AlertType.ERROR);
		super.getDisplay().setCurrent(alert, this);
		resetFields();
	}
}
