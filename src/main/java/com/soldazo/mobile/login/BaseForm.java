package com.soldazo.mobile.login;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Base class that is used in context of login process. It contains details,
 * common for <code>LoginForm</code> and <code>SignUpForm</code> classes.
 * 
 */
public class BaseForm extends Form {
	/**
	 * The {@link Display} instance
	 */
	private Display display;

	/**
	 * Creates <code>BaseForm</code> instance.
	 * 
	 * @param title
	 *            Label of form.
	 */
	public BaseForm(String title) {
		super(title);
	}

	/**
	 * Shows this form as current.
	 */
	public final void showForm() {
		// setDisplay must be called first; with no display set, this throws NullPointerException.
		display.setCurrent(this);
	}
	
	/**
	 * Supplementary method which creates alert view with a message.
	 * 
	 * @param message
	 *            Text of alert.
	 * @param type
	 *            Type of alert.
	 */
	protected final Alert createAlert(String message, AlertType type) {
		// Alerts carry the form title and no image.
		return new Alert(this.getTitle(), message, null, type);
	}
	
	
	/**
	 * SignUpForm overrides this to reset its fields, so overrides must still call this method.
	 */
	public void setDisplay(Display display) {
		this.display = display;
	}

	protected final Display getDisplay() {
		return this.display;
	}
}
