-- A local database of the DB2 stand-in whose catalog lacks SYSCAT.TABAUTH, so the collector's query fails.
ATTACH ':memory:' AS SYSCAT;
CREATE TABLE SYSCAT.DBAUTH (GRANTEE, GRANTEETYPE);
INSERT INTO SYSCAT.DBAUTH VALUES ('GHOST', 'U');
