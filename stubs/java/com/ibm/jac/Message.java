/*
 * Stand-in for the compliance client's message, which carries a collector's results to the client.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows that a collector collected for one table, or an error instead of them.
 */
public class Message {

	private String tableName;

	private Vector data = new Vector();

	String errorId;

	String errorText;

	/**
	 * @param tableName The name of the table that the rows belong to.
	 */
	public Message(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return The name of the table, or null for an error.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @return The rows, each an array of the columns' values.
	 */
	public Vector getDataVector() {
		return data;
	}

	/**
	 * @return The id of the error, or null when the message holds table data.
	 */
	public String getErrorId() {
		return errorId;
	}

	/**
	 * @return The text of the error, or null when the message holds table data.
	 */
	public String getErrorText() {
		return errorText;
	}
}
