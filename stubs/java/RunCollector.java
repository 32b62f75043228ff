/*
 * Example start: stands in for the compliance client, the host program that loads a collector and
 * calls it, which can't be had here. It does the host's part and no more.
 */
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Vector;

/**
 * Loads a collector by its class name, prints its description and tables, then collects and prints
 * the messages that it returns.
 */
public class RunCollector {

	/**
	 * @param args The collector's class name.
	 * @throws Exception when the collector can't be loaded.
	 */
	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + join(collector.getCompatibleOS()));
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++) {
			Vector columns = tables[i].getColumns();
			String[] names = new String[columns.size()];
			for (int j = 0; j < names.length; j++)
				names[j] = ((CollectorV2.CollectorTable.Column) columns.elementAt(j)).getName();
			System.out.println("Table " + tables[i].getName() + ": " + join(names));
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			if (messages[i].getErrorId() != null) {
				System.out.println("Error " + messages[i].getErrorId() + ": " + messages[i].getErrorText());
				continue;
			}
			System.out.println("Message of " + messages[i].getTableName() + ":");
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++)
				System.out.println("  " + join((Object[]) rows.elementAt(j)));
		}
	}

	private static String join(Object[] values) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			text.append(i == 0 ? "" : " | ").append(values[i]);
		return text.toString();
	}
}
