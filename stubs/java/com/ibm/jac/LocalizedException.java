/*
 * Stand-in for the compliance client's exception whose message comes from a message catalog.
 */
package com.ibm.jac;

import java.text.MessageFormat;

/**
 * An exception that carries a message id, its catalog, its default text and the text's arguments.
 */
public class LocalizedException extends Exception {

	String id;

	private String catalog;

	private String text;

	private Object[] args;

	/**
	 * @param id The message id.
	 * @param catalog The message catalog.
	 * @param text The default text of the message, in java.text.MessageFormat form.
	 * @param args The arguments of the text.
	 */
	public LocalizedException(String id, String catalog, String text, Object[] args) {
		this.id = id;
		this.catalog = catalog;
		this.text = text;
		this.args = args;
	}

	/**
	 * The stand-in has no message catalog, so the default text is used.
	 *
	 * @return The text filled in with the arguments.
	 */
	public String getMessage() {
		return MessageFormat.format(text, args);
	}
}
