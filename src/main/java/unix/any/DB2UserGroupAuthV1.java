package unix.any;

import any.utils.DB2.DB2DatabaseException;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2InstanceException;
import any.utils.DB2.DB2Server;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This collector obtains, for each DB2 instance, the DB2 users and groups that are not valid
 * users and groups on the client system, together with the authorities granted to them in the database.
 * The collected information is stored in two database tables:
 *<li>UNIX_DB2_USR_AUTH_V1 - records user authorities</li>
 *<li>UNIX_DB2_GRP_AUTH_V1 - records group authorities</li>
 *<br>The UNIX_DB2_USR_AUTH_V1 table contains the following columns:
 *<li>INSTANCE_NAME - stores the DB2 instance name</li>
 *<li>DATABASE_NAME - stores the database name</li>
 *<li>USER_NAME - stores the user name</li>
 *<li>AUTHORITY - stores the authority granted to the user on the database</li>
 *<br>The UNIX_DB2_GRP_AUTH_V1 table contains the following columns:
 *<li>INSTANCE_NAME - stores the DB2 instance name</li>
 *<li>DATABASE_NAME - stores the database name</li>
 *<li>GROUP_NAME - stores the group name</li>
 *<li>AUTHORITY - stores the authority granted to the group on the database</li>
 */


public class DB2UserGroupAuthV1 extends CollectorV2 {

	private static final int RELEASE = 2; // release level of collector
	
	private static final String [] TABLENAME = {"UNIX_DB2_USR_AUTH_V1", "UNIX_DB2_GRP_AUTH_V1" };		
	private static final String DESCRIPTION = "Description: Collects all DB2 users and groups for each DB2 instance, which are not valid users and groups on the client system.";

	private static final CollectorTable.Column [][] TABLE_DEFINITION =
	{
    /* UNIX_DB2_USR_AUTH_V1 table*/
	    {
	          new CollectorTable.Column("INSTANCE_NAME", Types.VARCHAR, 20),
	          new CollectorTable.Column("DATABASE_NAME", Types.VARCHAR, 20),
	          new CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
	          new CollectorTable.Column("AUTHORITY", Types.VARCHAR, 10)
	    },
	/* UNIX_DB2_GRP_AUTH_V1 table */
	    {
	          new CollectorTable.Column("INSTANCE_NAME", Types.VARCHAR, 20),
	          new CollectorTable.Column("DATABASE_NAME", Types.VARCHAR, 20),
	          new CollectorTable.Column("GROUP_NAME", Types.VARCHAR, 50),
	          new CollectorTable.Column("AUTHORITY", Types.VARCHAR, 10)
	    }
	};
	
	private static final String [] COMPATIBLE_OS = 
	{
	  "AIX", 
	  "HP-UX",
	  "LINUX",
	  "SUNOS"
	};

	private final String COLLECTOR_NAME = this.getClass().getName();

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	private static final String DEFAULT_USERS_FILENAME = "/etc/passwd";
	
	private static final String DEFAULT_GROUPS_FILENAME = "/etc/group";

	private static final String COMMENT_CHAR = "#";
	
	private static final char FIELD_SEPARATOR = ':';
	
	/**
	 * The UNION merges grantees across the authority catalogs. The AUTHORITY literal tags each row
	 * with the catalog it came from, and the third column of each result row holds it.
	 */
	private static final String SQL_QUERY="SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'DATABASE\\' AS AUTHORITY FROM " +
			"SYSCAT.DBAUTH UNION SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'TABLE\\' AS AUTHORITY FROM SYSCAT.TABAUTH " +
			"UNION SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'PACKAGE\\' AS AUTHORITY  FROM SYSCAT.PACKAGEAUTH " +
			"UNION SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'INDEX\\' AS AUTHORITY FROM SYSCAT.INDEXAUTH " +
			"UNION SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'COLUMN\\' AS AUTHORITY FROM SYSCAT.COLAUTH " +
			"UNION SELECT DISTINCT GRANTEE, GRANTEETYPE , \\'SCHEMA\\' AS AUTHORITY FROM SYSCAT.SCHEMAAUTH " +
			"UNION SELECT DISTINCT GRANTEE, GRANTEETYPE, \\'SERVER\\' AS AUTHORITY FROM SYSCAT.PASSTHRUAUTH " +
			"ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY";

	
	/**
	 * The method must return a list of the operating systems types that this collector supports.
	 *
	 * @return The operating systems that this program is compatible with.
	 */

	public String[] getCompatibleOS(){
		return COMPATIBLE_OS;
	}

	/**
	 * Returns the release number of this collector.
	 *
	 * @return The release number.
	 * 
	 */

	public int getReleaseNumber(){
		return RELEASE;
	}

	/**
	 * Returns brief description of the collector.
	 *
	 * @return The description.
	 */
	public String getDescription(){
		return DESCRIPTION;
	}

	/**
	 * Gets the parameters that can be passed into this collector.
	 * This collector does not require any parameters, so an empty Vector is returned.
	 * 
	 */
	public Vector getParameters(){
		return new Vector();
	}

	/**
	 * Returns the tables that are returned by this Collector.
	 *
	 * @return The collector tables.
	 */
	public CollectorV2.CollectorTable[] getTables(){
		// Table i is built from TABLENAME[i] and TABLE_DEFINITION[i]. The two arrays must stay the
		// same length and in the same order.
		CollectorV2.CollectorTable [] ctable = new CollectorV2.CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
		   ctable[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
		   for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
		     ctable[i].addColumn(TABLE_DEFINITION[i][j]);
		   }
		}
		return ctable;
	}
	
	/*
	 *  executeV2() is the main entry point for the collector.
	 *  
	 */
	public Message[] executeV2()
	{
		ArrayList usersList = new ArrayList();
		ArrayList groupsList = new ArrayList();

		Hashtable instanceTable = null;
		Hashtable databaseTables = null;

		DB2Instance inst_obj = null;
		DB2Server server_obj = null;

		BufferedReader users = null;
		BufferedReader groups = null;
		
		String userContents = null;
		String groupContents = null;
		
		Process process = null;
		
		File tempFile = null;

		boolean rowsExamined = false;
		boolean violation = false;
		
		Vector fields;

		entry(this, EXECUTE_METHOD_NAME);

		try {
			
			// building message objects
			CollectorTable [] tables = getTables();
			Vector[] tableColumns = new Vector[TABLENAME.length];
			
			Message [] messages = new Message[TABLENAME.length];

			for (int i = 0; i < TABLENAME.length; i++) {
				messages[i] = new Message(TABLENAME[i]);
				tableColumns[i] = tables[i].getColumns();
				String [] columnNames =  new String[tableColumns[i].size()];
				for (int j = 0; j < tableColumns[i].size(); j++) {
					CollectorTable.Column col = (CollectorTable.Column) tableColumns[i].elementAt(j);
					columnNames[j] = col.getName();
				}
				// The first row of each message's data holds the column names. Result rows are
				// appended after it in the same order.
				messages[i].getDataVector().addElement(columnNames);
			}

            // creating a temp file on which the ownership changes are tried.
            tempFile = File.createTempFile("testme",null);

            // retrieving the users listed in the /etc/passwd file.
			File userFile = new File(DEFAULT_USERS_FILENAME);
			try{
					users = new BufferedReader(new FileReader(userFile));
			}catch(FileNotFoundException fnf){
			  stackTrace(fnf,this,EXECUTE_METHOD_NAME);
			  // A missing passwd file replaces every table message with a single error, so no
			  // partial results are returned.
			  return new Message[] {errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG,
				                                  "An error occurred opening the file {0}.",
				                                  new Object[] {DEFAULT_USERS_FILENAME})};
			}
			
			while((userContents = users.readLine()) != null){		            	
			   String s = userContents.trim();
				
					// Comment lines, blank lines and lines starting with "+" or "-" are skipped.
					// Only the remaining entries are split into fields.
					if (!s.startsWith(COMMENT_CHAR) && !s.startsWith("+") && !s.startsWith("-") && s.length() != 0){
	            	   fields = getAllTokens(s,FIELD_SEPARATOR);		            	   
            	       // A passwd entry must split into exactly 7 colon-separated fields. Any
            	       // other count is logged and the line is ignored. Empty fields still count,
            	       // so "a::1:1:::" gives 7.
            	       if(!(fields.size() == 7)){
			               logMessage("HCVHC0028W",COMMON_MESSAGE_CATALOG,"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
				      			   new Object[] {DEFAULT_USERS_FILENAME,s});
	                       continue;
                       }
                       else
                     	  usersList.add(fields.firstElement());
            	  } 				  
      		  }
            
              if(usersList.isEmpty())
			      logMessage("HCVHC0029W",COMMON_MESSAGE_CATALOG,"The file {0} exists but does not contain any valid data.",
				             new Object[] {DEFAULT_USERS_FILENAME});

            // retrieving the groups listed in the /etc/group file.
              File groupFile = new File(DEFAULT_GROUPS_FILENAME);
			  try{
				
				groups = new BufferedReader(new FileReader(groupFile));
				
			  }catch (FileNotFoundException fnf){
				stackTrace(fnf,this,EXECUTE_METHOD_NAME);
                return new Message[] {errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG,
                                                  "An error occurred opening the file {0}.",
                                                  new Object[] {DEFAULT_GROUPS_FILENAME})};
			  }
			  
			  while((groupContents = groups.readLine()) != null){
				 String s = groupContents.trim();
			     
				 if (!s.startsWith(COMMENT_CHAR) && !s.startsWith("+") && !s.startsWith("-") && s.length() != 0){
	            	   fields = getAllTokens(s,FIELD_SEPARATOR);		            	   
            	       // A group entry must split into exactly 4 fields, for example "staff:x:10:"
            	       // gives 4 because the trailing empty member list counts.
            	       if(!(fields.size() == 4)){
			               logMessage("HCVHC0028W",COMMON_MESSAGE_CATALOG,"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
				      			   new Object[] {DEFAULT_GROUPS_FILENAME,s});
	                       continue;
                       }
                       else
                     	  groupsList.add(fields.firstElement());
            	  }   
	          }
	          
              if(groupsList.isEmpty())
			      logMessage("HCVHC0029W",COMMON_MESSAGE_CATALOG,"The file {0} exists but does not contain any valid data.",
				             new Object[] {DEFAULT_GROUPS_FILENAME});
              	  	          
	  /* Creating DB2Server class object, and retrieving all the DB2 instances using
	   * getAllInstances() which returns the instances in a Hashtable.
	   */
      	  server_obj = new DB2Server();

         try{
             instanceTable = server_obj.getAllInstances();
         }
         catch(LocalizedException lex){
			 stackTrace(lex,this,EXECUTE_METHOD_NAME);
			 return new Message[] {errorMessage(lex)};
         }
         
         if(instanceTable != null && !instanceTable.isEmpty()){
			 
              Enumeration instances = instanceTable.keys();
              
    		// collecting instance information and updating the result set
    		  while(instances.hasMoreElements()){
    			  String instanceName = instances.nextElement().toString();
    			  inst_obj = server_obj.getInstance(instanceName);
			      
			      try{
			      	// Only databases catalogued as local are queried. A failure on one instance is
			      	// logged and the loop moves on to the next instance.
			      	databaseTables = inst_obj.getDatabasesByLocation("LOCAL");
			      }catch(DB2InstanceException e){
					stackTrace(e, this, EXECUTE_METHOD_NAME);
					logMessage( "HCVHC0204W", COMMON_MESSAGE_CATALOG,"An error occurred while " +
					"executing the db2 command on the {0} instance. SQLCODE: {1}, SQLSTATE: {2}.",
					new Object[]{instanceName, e.getSQLCode(), e.getSQLState() });
					continue;
			      }
			   
			      if( databaseTables != null && !databaseTables.isEmpty()){
					Enumeration dbases = databaseTables.keys();
					
					// collecting USER or GROUP authority information and updating the result set
					while(dbases.hasMoreElements()){
		       		   String dbaseName = dbases.nextElement().toString();
				
					   String[][] result;
					   try{
					   	 // A query failure on one database is logged, and the remaining databases
					   	 // of the instance are still processed.
					   	 result = inst_obj.getDatabase(dbaseName).executeQuery(SQL_QUERY);
				       }catch(DB2DatabaseException e){
            				stackTrace(e,this,EXECUTE_METHOD_NAME);
					   		logMessage("HCVHC0205W",COMMON_MESSAGE_CATALOG,"An error occurred while executing db2 "+
					   	    "command on the {0} database. The database belongs to {1} instance. "+
					   	    "SQLCODE: {2}, SQLSTATE: {3}.",new Object[]{dbaseName,instanceName,e.getSQLCode(),
							e.getSQLState()});
							continue;
					   }
					   
					 // fewer than three rows means the result set holds no data rows
					 int numRows = result.length;
					 // With fewer than three rows the loop below would not run anyway. Skipping
					 // here also leaves rowsExamined unset for this database.
					 if(numRows < 3) continue;
								   
					 // collecting the information from the result set and updating the messages
					 for(int i=2 ; i < numRows-1 ; i++){
					    // rowsExamined records that at least one database returned data rows. It lets the
					    // "no violation" message be logged only when something was actually
					    // examined.
					    rowsExamined = true;
					    String user = result[i][0];
					    String userType = result[i][1];
					    String authority = result[i][2];
					    
					    // PUBLIC granted as a group is not an operating-system group, so it is
					    // never checked.
					    if( ( user.equalsIgnoreCase("PUBLIC") && userType.equals("G")) ) continue;		    
					    
					    if( userType.equals("U") || userType.equals("G") ){
					      // The passwd and group lists are compared against the lower-cased name,
					      // while the original name from the catalog is what goes into the row.
					      String userName = user.toLowerCase();
						  // after the data is retrieved from the result set, "chown or chgrp" commands are 
					      // issued on a temp file. if it succeeds that means the user or group is valid on the 
					      // client sys, else it is not.
					      // the name is handed to the shell as a positional parameter, never as command text
					      int exitStatus = 0;
						  
						  if( userType.equals("U")){							  
					 		  
							  // Names already listed locally skip the external command. Only names
							  // missing from the file are tested with chown, which also catches
							  // names resolved by other sources.
							  if(!usersList.contains(userName)){
								  // The name and temp-file path go to the shell as positional
								  // parameters $1 and $2 after the "sh" placeholder for $0, so a
								  // grantee name is never parsed as command text. LANG=C keeps the
								  // tool's output in one locale. A non-zero exit status is taken
								  // to mean the user does not exist on this system.
								  process = Runtime.getRuntime().exec(new String[] {"/bin/sh","-c"," LANG=C chown \"$1\" \"$2\"","sh",userName,tempFile.toString()});	   
					 			  exitStatus = process.waitFor();						   
					 			  process.destroy();
					 			  if( exitStatus != 0 ){
								 	  Object [] values = new Object[tableColumns[0].size()];
									  values[0] = instanceName;
									  values[1] = dbaseName;
									  values[2] = user;
									  values[3] = authority;
									  messages[0].getDataVector().addElement(values);
									  violation = true;
								  }			
							  } // if !usersList.contains(userName)
								
					   	  } //userType.equals("U")
					   	  else if( userType.equals("G") ){	
												  
							  if(!groupsList.contains(userName)){
								  // Same check as for users, using chgrp. A non-zero exit status
								  // records the group as not valid on the client system.
								  process = Runtime.getRuntime().exec(new String[] {"/bin/sh","-c"," LANG=C chgrp \"$1\" \"$2\"","sh",userName,tempFile.toString()});	   
					 			  exitStatus = process.waitFor();						   
					 			  process.destroy();
					 			  if( exitStatus != 0 ){
								 	  Object [] values = new Object[tableColumns[1].size()];
									  values[0] = instanceName;
									  values[1] = dbaseName;
									  values[2] = user;
									  values[3] = authority;
									  messages[1].getDataVector().addElement(values);
									  violation = true;
							      }	
							  } // if !groupsList.contains(userName)		
					 			
	               	 	  } // userType.equals("G")	   
					  } // if( userType.equals("U") || userType.equals("G") )	       	    
					} // for i=2 ..numRows-1	
				   }// while dbases	  
			    } // if( databaseTables != null && !databaseTables.isEmpty())
			    else{
					logMessage("HCVHC0201W",COMMON_MESSAGE_CATALOG,"No local database is configured for DB2 instance {0}.",
							   new Object[] {instanceName});
			    }			  
		        } // while instances 
		    	// The "no violation" message is logged only when rows were examined and none
		    	// failed the check. If no database returned data, nothing is logged here.
		    	if (!violation && rowsExamined){  
					logMessage("HCVHC0202W",COMMON_MESSAGE_CATALOG,"No record was found that violates the security check for the collector {0}.",
							   new Object[] {COLLECTOR_NAME});
				} 
		      } //  if instanceTable != null && !instanceTable.isEmpty()	  
		   else{
				logMessage("HCVHC0200W",COMMON_MESSAGE_CATALOG,"No DB2 instance is configured on the client system.");
		   }	 	 	 	  
		return messages;
		
	}catch (LocalizedException lex){
		stackTrace(lex, this,EXECUTE_METHOD_NAME);
    	return new Message[] {errorMessage(lex)};
    }catch (Exception ex) {
    	stackTrace(ex, this,EXECUTE_METHOD_NAME);
    	return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector " +
				"encountered an exception in the {1} method.  The " + "following exception was not handled: {2}", new Object[] {
				COLLECTOR_NAME, EXECUTE_METHOD_NAME, ex.getClass().getName() })};
    }finally{
		if (tempFile != null){
			try{
				// The scratch file is deleted on every exit path, including the early returns.
				tempFile.delete();
				tempFile = null;
			} catch(Exception e){}
		}
		
		if (users != null){
			try{ users.close(); } catch(IOException e){}
		}
		if (groups != null){
			try{ groups.close(); } catch(IOException e){}
		}
		
		if (process != null){ 
		  // Each check's process is destroyed, closing its streams, once waitFor returns. This
		  // covers a process left running when waitFor was interrupted.
		  process.destroy();
		  process = null;
		}
	  
		exit (this, EXECUTE_METHOD_NAME);
	}
 }
	
/**
 * Breaks a line into a series of tokens at each separator. An empty line yields
 * a Vector holding one empty token.
 *
 * @param line The line to tokenize.
 * @param separator The token separator.
 *
 * @return The vector of extracted tokens.
 *
 * */
private Vector getAllTokens(String line, char separator)
{
  String m = "getAllTokens";

  entry(this, m);

  Vector tokens = new Vector();

  int pos;

  int beginning = 0;

  try {
    // Adjacent separators and a trailing separator each produce an empty token. For example,
    // "a::b:" gives "a", "", "b", "".
    while ((pos = line.indexOf(separator, beginning)) >= 0) {
      tokens.add(line.substring(beginning, pos));

      beginning = pos + 1;
    }

    // The text after the last separator is always added. With no separator at all, the whole line
    // becomes the single token.
    tokens.add(line.substring(beginning));
  } catch (IndexOutOfBoundsException e) {
  }

  exit(this, m);

  return tokens;
}

}
