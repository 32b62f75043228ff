/*
 * Checks the DB2 classes against sample db2 output: getDatabasesByLocation maps LOCAL to Indirect
 * directory entries and matches other locations as given. Failures carry the SQLCODE and SQLSTATE
 * parsed from DB2's message text.
 */
package any.utils.DB2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules of the DB2 classes that the collector rests on, on the sample data of the DB2 stand-in.
 */
public class DB2InstanceTest {

	/**
	 * getInstance only knows names that getAllInstances() stored, so the listing must run first.
	 */
	private static DB2Instance sampleInstance() throws Exception {
		DB2Server server = new DB2Server();
		server.getAllInstances();
		return server.getInstance("db2inst1");
	}

	@Test
	public void localMeansIndirectEntriesAndOtherLocationsMatchAsGiven() throws Exception {
		DB2Instance instance = sampleInstance();
		// Hashtable key order is unspecified, so the keys go through a TreeSet before comparing;
		// the one-key Remote result needs no sorting.
		assertEquals("[BROKEN, SAMPLE]", new TreeSet(instance.getDatabasesByLocation("LOCAL").keySet()).toString());
		assertEquals("[REMOTEDB]", instance.getDatabasesByLocation("Remote").keySet().toString());
	}

	@Test
	public void failuresCarryTheSQLCodeAndStateOfTheMessage() throws Exception {
		DB2Instance instance = sampleInstance();
		try {
			instance.getDatabase("BROKEN").executeQuery("SELECT GRANTEE FROM SYSCAT.TABAUTH");
			fail("a query on a missing table succeeded");
		} catch (DB2DatabaseException e) {
			// SQL0204N is an N message, so DB2Exception negates 204.
			assertEquals(-204, e.getSQLCode());
			assertEquals("42704", e.getSQLState());
		}
		try {
			instance.getDatabase("NOSUCHDB").executeQuery("SELECT GRANTEE FROM SYSCAT.DBAUTH");
			fail("a connect to an unknown database succeeded");
		} catch (DB2DatabaseException e) {
			assertEquals(-1013, e.getSQLCode());
			assertEquals("42705", e.getSQLState());
		}
		// A W message keeps its code positive: SQL1057W gives 1057.
		assertEquals(1057, new DB2Exception("ID", "", null, "SQL1057W  The directory is empty.  SQLSTATE=01606").getSQLCode());
		try {
			// A fresh server has listed nothing, so even a known name is refused.
			new DB2Server().getInstance("db2inst1");
			fail("an instance that was not listed was given");
		} catch (DB2InstanceException e) {
		}
	}
}
