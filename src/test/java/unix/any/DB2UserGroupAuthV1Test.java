/*
 * Runs the collector's two jobs as the client would. getTables() must describe the user table and
 * then the group table, with their column names in order. executeV2() must return one message per
 * table in that same order. Each message starts with a row of column names, followed by instance,
 * database, name and authority rows.
 */
package unix.any;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The collector's two jobs, Describe and Collect, on the sample data of the DB2 stand-in in stubs/db2.
 */
public class DB2UserGroupAuthV1Test {

	@Test
	public void describesBothTablesWithTheirColumns() {
		CollectorV2.CollectorTable[] tables = new DB2UserGroupAuthV1().getTables();
		assertEquals(2, tables.length);
		assertEquals("UNIX_DB2_USR_AUTH_V1", tables[0].getName());
		assertEquals("[INSTANCE_NAME, DATABASE_NAME, USER_NAME, AUTHORITY]", names(tables[0].getColumns()));
		assertEquals("UNIX_DB2_GRP_AUTH_V1", tables[1].getName());
		assertEquals("[INSTANCE_NAME, DATABASE_NAME, GROUP_NAME, AUTHORITY]", names(tables[1].getColumns()));
	}

	@Test
	public void collectsOnlyTheUsersAndGroupsThatAreNotValidHere() {
		// Exactly two messages means no error message was added; an error would arrive as a
		// message with a null table name.
		Message[] messages = new DB2UserGroupAuthV1().executeV2();
		assertEquals(2, messages.length);
		assertEquals("UNIX_DB2_USR_AUTH_V1", messages[0].getTableName());
		assertEquals("[[INSTANCE_NAME, DATABASE_NAME, USER_NAME, AUTHORITY], "
				+ "[db2inst1, SAMPLE, GHOST, DATABASE], [db2inst1, SAMPLE, GHOST, TABLE], [db2inst1, SAMPLE, TEMPUSER, SCHEMA]]",
				rows(messages[0]));
		assertEquals("UNIX_DB2_GRP_AUTH_V1", messages[1].getTableName());
		assertEquals("[[INSTANCE_NAME, DATABASE_NAME, GROUP_NAME, AUTHORITY], "
				+ "[db2inst1, SAMPLE, AUDITORS, DATABASE], [db2inst1, SAMPLE, AUDITORS, SCHEMA]]",
				rows(messages[1]));
	}

	/**
	 * The columns come back as a raw Vector, so each element is cast to Column to read its name.
	 */
	private static String names(Vector columns) {
		List names = new ArrayList();
		for (int i = 0; i < columns.size(); i++)
			names.add(((CollectorV2.CollectorTable.Column) columns.elementAt(i)).getName());
		return names.toString();
	}

	/**
	 * Each row is an Object[]; Arrays.asList lets List.toString print its values instead of the
	 * array's identity.
	 */
	private static String rows(Message message) {
		List rows = new ArrayList();
		for (int i = 0; i < message.getDataVector().size(); i++)
			rows.add(Arrays.asList((Object[]) message.getDataVector().elementAt(i)));
		return rows.toString();
	}
}
