/*
 * Stand-in for the compliance client's collector framework, which is a host program that can't
 * be had here. It holds only what the collectors call: the client itself loads and runs them.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base class of a collector. The client describes a collector through the first five methods
 * and runs it through executeV2().
 */
public abstract class CollectorV2 {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * @return The operating systems that the collector runs on.
	 */
	public abstract String[] getCompatibleOS();

	/**
	 * @return The release number of the collector.
	 */
	public abstract int getReleaseNumber();

	/**
	 * @return A brief description of the collector.
	 */
	public abstract String getDescription();

	/**
	 * @return The parameters that the collector takes.
	 */
	public abstract Vector getParameters();

	/**
	 * @return The tables that the collector fills.
	 */
	public abstract CollectorTable[] getTables();

	/**
	 * Collects the data.
	 *
	 * @return One message a table, or the messages of the errors that stopped the collection.
	 */
	public abstract Message[] executeV2();

	/**
	 * Traces the entry into a method.
	 *
	 * @param caller The object whose method is entered.
	 * @param method The method's name.
	 */
	public void entry(Object caller, String method) {
		logger.entering(caller.getClass().getName(), method);
	}

	/**
	 * Traces the exit from a method.
	 *
	 * @param caller The object whose method is left.
	 * @param method The method's name.
	 */
	public void exit(Object caller, String method) {
		logger.exiting(caller.getClass().getName(), method);
	}

	/**
	 * Traces a throwable that a method caught.
	 *
	 * @param t The throwable.
	 * @param caller The object whose method caught it.
	 * @param method The method's name.
	 */
	public void stackTrace(Throwable t, Object caller, String method) {
		logger.logp(Level.FINE, caller.getClass().getName(), method, t.toString(), t);
	}

	/**
	 * Logs a message that has no arguments.
	 *
	 * @param id The message id.
	 * @param catalog The message catalog.
	 * @param text The default text of the message.
	 */
	public void logMessage(String id, String catalog, String text) {
		logMessage(id, catalog, text, null);
	}

	/**
	 * Logs a message as a warning. The stand-in has no message catalog, so the default text is used.
	 *
	 * @param id The message id.
	 * @param catalog The message catalog.
	 * @param text The default text of the message, in java.text.MessageFormat form.
	 * @param args The arguments of the text.
	 */
	public void logMessage(String id, String catalog, String text, Object[] args) {
		logger.warning(id + " " + MessageFormat.format(text, args));
	}

	/**
	 * Builds the message of an error, which the client records instead of table data.
	 *
	 * @param id The message id.
	 * @param catalog The message catalog.
	 * @param text The default text of the message, in java.text.MessageFormat form.
	 * @param args The arguments of the text.
	 *
	 * @return The error message.
	 */
	public Message errorMessage(String id, String catalog, String text, Object[] args) {
		return errorMessage(new LocalizedException(id, catalog, text, args));
	}

	/**
	 * Builds the message of an error from an exception.
	 *
	 * @param e The exception.
	 *
	 * @return The error message.
	 */
	public Message errorMessage(LocalizedException e) {
		Message message = new Message(null);
		message.errorId = e.id;
		message.errorText = e.getMessage();
		return message;
	}

	/**
	 * A table that a collector fills: its name and columns.
	 */
	public static class CollectorTable {

		private String name;

		private Vector columns = new Vector();

		/**
		 * @param name The table's name.
		 */
		public CollectorTable(String name) {
			this.name = name;
		}

		/**
		 * @return The table's name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Adds a column after the others.
		 *
		 * @param column The column.
		 */
		public void addColumn(Column column) {
			columns.addElement(column);
		}

		/**
		 * @return The columns, in order.
		 */
		public Vector getColumns() {
			return columns;
		}

		/**
		 * A column of a table.
		 */
		public static class Column {

			private String name;

			private int type;

			private int length;

			/**
			 * @param name The column's name.
			 * @param type The column's type, a java.sql.Types code.
			 * @param length The column's length.
			 */
			public Column(String name, int type, int length) {
				this.name = name;
				this.type = type;
				this.length = length;
			}

			/**
			 * @return The column's name.
			 */
			public String getName() {
				return name;
			}
		}
	}
}
