package any.utils.DB2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The DB2 server of this system: its instances, as DB2's command line lists them.
 */
public class DB2Server {

	static final String COMMAND_FAILED = "The DB2 command {0} failed with the exit status {1}: {2}";

	/**
	 * This stays empty until getAllInstances() runs, so getInstance() on a new server always
	 * throws.
	 */
	private Hashtable instances = new Hashtable();

	/**
	 * Lists the DB2 instances with the db2ilist command.
	 *
	 * @return The instances, keyed by name. It is empty when no instance is configured.
	 * @throws DB2Exception when the command can't be run or fails.
	 */
	public Hashtable getAllInstances() throws DB2Exception {
		StringBuffer output = new StringBuffer();
		int status = run("db2ilist", new String[0], output);
		// Any non-zero status fails here, even the warnings that the db2 callers accept.
		if (status != 0)
			throw new DB2Exception("HCVHC0206E", COMMAND_FAILED, new Object[] {"db2ilist", new Integer(status), output.toString().trim()}, output.toString());
		// The table is replaced, not merged: a rerun drops instances that are no longer listed,
		// while a failed run keeps the old table.
		instances = new Hashtable();
		// db2ilist prints one instance name a line.
		StringTokenizer names = new StringTokenizer(output.toString());
		while (names.hasMoreTokens()) {
			String name = names.nextToken();
			instances.put(name, new DB2Instance(name));
		}
		return instances;
	}

	/**
	 * Gives an instance among those that getAllInstances() found.
	 *
	 * @param name The instance's name.
	 * @return The instance.
	 * @throws DB2InstanceException when no instance of that name was found.
	 */
	public DB2Instance getInstance(String name) throws DB2InstanceException {
		if (!instances.containsKey(name))
			throw new DB2InstanceException("HCVHC0207E", "The DB2 instance {0} was not found.", new Object[] {name}, "");
		return (DB2Instance) instances.get(name);
	}

	/**
	 * Runs a command with /bin/sh, its standard error joined to its output. The params are handed
	 * to the shell as the positional parameters $1, $2 and on, never as command text.
	 *
	 * @param command The command text.
	 * @param params The positional parameters.
	 * @param output Receives what the command printed.
	 * @return The command's exit status, or 255 when the shell could not be run.
	 */
	static int run(String command, String[] params, StringBuffer output) {
		// Four slots before the params: the shell, -c, the script and $0.
		String[] cmd = new String[params.length + 4];
		cmd[0] = "/bin/sh";
		cmd[1] = "-c";
		// LANG=C keeps DB2's messages in the one locale that is parsed.
		cmd[2] = "LANG=C; export LANG; exec 2>&1; " + command;
		// This becomes $0 of the script, so params[0] is $1.
		cmd[3] = "sh";
		System.arraycopy(params, 0, cmd, 4, params.length);
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			// With its input closed, a command that reads input gets end of file instead of
			// waiting.
			process.getOutputStream().close();
			// All output is read before waitFor(), and standard error is joined to it, so a full
			// pipe can't block the command.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
				output.append(line).append('\n');
			reader.close();
			return process.waitFor();
		} catch (Exception e) {
			// The exception's text follows any partial output. 255 is at least 4 and non-zero, so
			// every caller treats it as a failure.
			output.append(e.toString());
			return 255;
		}
	}
}
