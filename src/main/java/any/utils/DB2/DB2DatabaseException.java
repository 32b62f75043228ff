package any.utils.DB2;

/**
 * An error that a DB2 command reported on a DB2 database.
 */
public class DB2DatabaseException extends DB2Exception {

	/**
	 * @param id The message id.
	 * @param text The default text of the message.
	 * @param args The arguments of the text.
	 * @param output What the DB2 command printed.
	 */
	public DB2DatabaseException(String id, String text, Object[] args, String output) {
		// This only narrows the type, so a database failure can be caught apart from other DB2
		// errors.
		super(id, text, args, output);
	}
}
