package any.utils.DB2;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A DB2 instance and the databases of its directory.
 */
public class DB2Instance {

	private String name;

	DB2Instance(String name) {
		this.name = name;
	}

	/**
	 * Lists the databases of the instance's database directory that stand at a location, with
	 * the db2 list db directory command.
	 *
	 * @param location "LOCAL" for the databases of this instance, DB2's "Indirect" entries;
	 *                 any other location is the directory entry type as DB2 prints it, such as "Remote".
	 * @return The databases, keyed by alias.
	 * @throws DB2InstanceException when the command fails.
	 */
	public Hashtable getDatabasesByLocation(String location) throws DB2InstanceException {
		// "LOCAL" maps to DB2's "Indirect" entries. Other locations must match the printed type
		// exactly, case included, so "remote" finds nothing.
		String type = location.equals("LOCAL") ? "Indirect" : location;
		StringBuffer output = new StringBuffer();
		int status = DB2Server.run("DB2INSTANCE=$1; export DB2INSTANCE; db2 list db directory", new String[] {name}, output);
		// DB2's command line exits with 4 or more on an error, with less on a warning.
		if (status >= 4)
			throw new DB2InstanceException("HCVHC0206E", DB2Server.COMMAND_FAILED, new Object[] {"db2 list db directory", new Integer(status), output.toString().trim()}, output.toString());
		Hashtable databases = new Hashtable();
		// This holds the last alias seen and applies to every type line until the next alias line.
		String alias = null;
		// Each entry gives its alias before its type, one "key = value" a line.
		StringTokenizer lines = new StringTokenizer(output.toString(), "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			// Headings and blank lines have no '=' and are skipped. The split is at the first '=',
			// so a value may itself hold '='.
			int equals = line.indexOf('=');
			if (equals < 0) continue;
			String key = line.substring(0, equals).trim();
			String value = line.substring(equals + 1).trim();
			// When an alias repeats, the later entry replaces the earlier one in the table.
			if (key.equals("Database alias"))
				alias = value;
			else if (key.equals("Directory entry type") && value.equals(type))
				databases.put(alias, new DB2Database(name, alias));
		}
		return databases;
	}

	/**
	 * @param name The database's alias.
	 * @return The database of that alias in this instance.
	 */
	public DB2Database getDatabase(String name) {
		// The directory is not checked here, so an unknown alias fails only when a query connects
		// (SQL1013).
		return new DB2Database(this.name, name);
	}
}
