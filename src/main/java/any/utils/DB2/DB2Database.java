package any.utils.DB2;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A database of a DB2 instance, queried with DB2's command line.
 */
public class DB2Database {

	private String instance;

	private String name;

	DB2Database(String instance, String name) {
		this.instance = instance;
		this.name = name;
	}

	/**
	 * Runs an SQL statement in one shell: db2 connect to the database, db2 followed by the statement,
	 * then db2 terminate. The statement goes to the shell as command text, so its quotes must be
	 * escaped for the shell, as \'.
	 *
	 * @param sql The statement.
	 * @return The non-blank lines of the statement's output, each split on white space: the column
	 *         headings, the dashes, the rows, and last the "N record(s) selected." line.
	 * @throws DB2DatabaseException when the connect or the statement fails.
	 */
	public String[][] executeQuery(String sql) throws DB2DatabaseException {
		StringBuffer output = new StringBuffer();
		// The instance and database go in as $1 and $2, but the statement is spliced into the
		// script. A connect status under 4 (success or warning) lets the statement run. Terminate
		// always runs, and its output is dropped. The script exits with the statement's status, or
		// the connect's when the connect failed.
		int status = DB2Server.run("DB2INSTANCE=$1; export DB2INSTANCE; out=$(db2 connect to \"$2\"); rc=$?; "
				+ "if [ $rc -lt 4 ]; then out=$(db2 " + sql + "); rc=$?; fi; "
				+ "db2 terminate > /dev/null; printf '%s\\n' \"$out\"; exit $rc", new String[] {instance, name}, output);
		if (status >= 4)
			throw new DB2DatabaseException("HCVHC0206E", DB2Server.COMMAND_FAILED, new Object[] {"db2", new Integer(status), output.toString().trim()}, output.toString());
		Vector rows = new Vector();
		StringTokenizer lines = new StringTokenizer(output.toString(), "\n");
		while (lines.hasMoreTokens()) {
			// This splits on any white space, so a value that holds a space fills two cells, and a
			// row may have more cells than there are headings.
			StringTokenizer words = new StringTokenizer(lines.nextToken());
			// Blank lines give no tokens and are skipped.
			if (!words.hasMoreTokens()) continue;
			String[] row = new String[words.countTokens()];
			for (int i = 0; i < row.length; i++)
				row[i] = words.nextToken();
			rows.addElement(row);
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}
}
