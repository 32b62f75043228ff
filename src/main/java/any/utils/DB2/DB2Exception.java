package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An error that a DB2 command reported. The SQLCODE and SQLSTATE are taken from the command's
 * message, for example "SQL0204N ... SQLSTATE=42704".
 */
public class DB2Exception extends LocalizedException {

	private static final String MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * For example, "SQL0204N" gives 204 and then -204 below, and "SQL1057W" stays 1057. The \b
	 * makes the letter end a word.
	 */
	private static final Pattern SQL_CODE = Pattern.compile("SQL(\\d+)([NWC])\\b");

	private static final Pattern SQL_STATE = Pattern.compile("SQLSTATE=(\\w+)");

	private int sqlCode = 0;

	private String sqlState = null;

	/**
	 * @param id The message id.
	 * @param text The default text of the message.
	 * @param args The arguments of the text.
	 * @param output What the DB2 command printed.
	 */
	public DB2Exception(String id, String text, Object[] args, String output) {
		super(id, MESSAGE_CATALOG, text, args);
		// The output must not be null, so pass "" when there is none. Only the first SQL code and
		// the first SQLSTATE in it are taken.
		Matcher m = SQL_CODE.matcher(output);
		if (m.find()) {
			// An error (N) or a critical error (C) has a negative code, a warning (W) a positive one.
			sqlCode = Integer.parseInt(m.group(1));
			if (!m.group(2).equals("W")) sqlCode = -sqlCode;
		}
		m = SQL_STATE.matcher(output);
		if (m.find()) sqlState = m.group(1);
	}

	/**
	 * @return The SQLCODE of the command's message, or 0 when it gave none.
	 */
	public int getSQLCode() {
		return sqlCode;
	}

	/**
	 * @return The SQLSTATE of the command's message, or null when it gave none.
	 */
	public String getSQLState() {
		return sqlState;
	}
}
