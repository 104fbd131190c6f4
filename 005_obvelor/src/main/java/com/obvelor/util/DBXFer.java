/*
 * Copies tables from one JDBC database into another, using settings from a properties file. The
 * constructor loads the file, and openConnections must run before buildTableStructure, which runs
 * numbered schema commands on the target, and before transferTables, which copies each numbered
 * table; main calls them in that order, and closeUpShop closes both connections. Each table is
 * read with SELECT * and written row by row through a generated INSERT whose parameters are bound
 * by the source column type. When the target driver name contains "Oracle", long text is inserted
 * as a placeholder and then written into the row's CLOB by setClobs, which finds the row by its
 * first column.
 */
package com.obvelor.util;

import java.io.FileInputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.sql.CLOB;

public class DBXFer {

    // property bag
    Properties props = null;
    /**
     * Both connections are opened by openConnections and stay open until closeUpShop; every
     * transfer method uses them.
     */
    Connection fromDB = null;
    Connection toDB = null;
    String ORACLE = "Oracle";
    boolean intoOracle = false;
    boolean fromOracle = false;

    public DBXFer(final String propFile) throws Exception {
        // try to load the properties file
        try {
            props = new Properties();
            FileInputStream in = new FileInputStream(propFile);
            try {
                props.load(in);
            } finally {
                in.close();
            }

        } catch (Exception ex) {
            System.out.println("Couldn't load Properties file");
            throw ex;
        }
    }

    public void openConnections() throws Exception {

        try {
            // Loading the driver classes registers them with DriverManager. The keys .driver,
            // .connurl, .uid and .pwd under fromDB and toDB are read here, and any failure is
            // reported and rethrown.
            Class.forName((String) props.get("fromDB.driver"));

            Class.forName((String) props.get("toDB.driver"));

            fromDB = DriverManager.getConnection((String) props.get("fromDB.connurl"), (String) props.get("fromDB.uid"), (String) props.get("fromDB.pwd"));
            toDB = DriverManager.getConnection((String) props.get("toDB.connurl"), (String) props.get("toDB.uid"), (String) props.get("toDB.pwd"));

            // detect Oracle by the driver class name
            if (((String) props.get("toDB.driver")).indexOf(ORACLE) > 0) {
                intoOracle = true;
            }

            // Both tests are case sensitive and need "Oracle" after the first character; a class
            // name such as oracle.jdbc.driver.OracleDriver matches at index 26.
            if (((String) props.get("fromDB.driver")).indexOf(ORACLE) > 0) {
                fromOracle = true;
            }


        } catch (Exception ex) {
            System.out.println("Could not connect to one of the databases.");
            throw ex;
        }
    }

    /**
     * Runs schema.cmd1, schema.cmd2 and so on until the first missing number, so with cmd1, cmd2
     * and cmd4 only the first two run. Each statement is closed even when it fails, and a failure
     * stops the remaining commands.
     */
    public void buildTableStructure() throws Exception {

        try {
            int i = 0;
            while (true) {
                i++;
                String cmd = (String) props.get("schema.cmd" + i);

                if (cmd == null) {
                    return;
                }
                System.out.println("Executing schema command [" + cmd + "]...");

                Statement stmt = toDB.createStatement();
                try {
                    stmt.executeUpdate(cmd);
                } finally {
                    stmt.close();
                }
            }
        } catch (Exception ex) {
            System.out.println("Error trying to exeute schema commands.");
            throw ex;
        }

    }

    /**
     * Uses the same numbering as buildTableStructure with xfer.table keys; an exception from one
     * table aborts every later table.
     */
    public void transferTables() throws Exception {
        try {
            int i = 0;
            while (true) {
                i++;

                String tbl = (String) props.get("xfer.table" + i);
                if (tbl == null) {
                    return;
                }

                transferTable(tbl);
            }

        } catch (Exception ex) {
            System.out.println("Table Transfer Failed.");
            throw ex;
        }
    }

    private void transferTable(final String table) throws Exception {

        PreparedStatement insertStmt = null;
        Statement fromTable = null;
        // colNames maps the column index as a string ("1", "2", ...) to its name, so CLOB values
        // can be keyed by column name for setClobs.
        Hashtable colNames = new Hashtable();
        // Maps column name to text for the current row only; setClobs removes each entry it
        // writes, so the table is empty again before the next row.
        Hashtable fillClobs = new Hashtable();
        String idColName = null;// assume that the pkey is the "Id" col (first)
        String idColVal = null;

        try {
            fromTable = fromDB.createStatement();

            // open the table with a select * to determine colTypes
            ResultSet fromRS = fromTable.executeQuery("SELECT * FROM " + table);
            ResultSetMetaData metaData = fromRS.getMetaData();

            // create the insert statement
            String insert = "INSERT INTO " + table + " ( ";

            // add the column names
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                // For a table T with columns ID and NAME, these loops build INSERT INTO T (
                // ID,NAME) VALUES ( ?,?), so parameter i lines up with source column i.
                if (i > 0) {
                    insert += ",";
                }
                insert += metaData.getColumnName(i + 1);

                colNames.put((i + 1) + "", metaData.getColumnName(i + 1));

                // first column is the pkey id
                if (i == 0) {
                    idColName = metaData.getColumnName(i + 1);
                }
            }
            insert += ") VALUES ( ";

            // add the values
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                if (i > 0) {
                    insert += ",";
                }

                insert += "?";
            }
            insert += ")";

            insertStmt = toDB.prepareStatement(insert);

            System.out.println("Transfering table " + table + "...");

            // cruise the ResultSet
            int rows = 0;
            while (fromRS.next()) {
                rows++;

                if ((rows % 10) == 0) {
                    System.out.println("Transfered " + rows + " rows so far.");
                }

                for (int i = 1; i < metaData.getColumnCount() + 1; i++) {

                    // assumes that the pkey is the first column
                    if (i == 1) {
                        // The first column's value is read as text for every row and is passed to
                        // setClobs to find the inserted row again.
                        idColVal = fromRS.getString(i);
                    }

                    // The binding follows the source column's JDBC type; any type not listed is
                    // passed through getObject and setObject.
                    switch (metaData.getColumnType(i)) {
                        case Types.BIT:
                            insertStmt.setBoolean(i, fromRS.getBoolean(i));
                            break;
                        case Types.TINYINT:
                            insertStmt.setByte(i, fromRS.getByte(i));
                            break;
                        case Types.BIGINT:
                            insertStmt.setLong(i, fromRS.getLong(i));
                            break;
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                        case Types.BINARY:
                            insertStmt.setBytes(i, fromRS.getBytes(i));
                            break;
                        case Types.LONGVARCHAR:
                            if (intoOracle) {
                                // long text has to go into an Oracle CLOB, so keep the value
                                // keyed by column name and, after the row is inserted,
                                // select it for update and fill in the CLOB
                                String clobVal = getClobString(fromRS, i);
                                // A null value from a non-Oracle source is not stored, so no CLOB
                                // write follows for that column.
                                if (clobVal != null) {
                                    fillClobs.put(colNames.get(i + ""), clobVal);
                                }
                                // The single space stands in for the text until setClobs
                                // overwrites the selected CLOB with the stored value.
                                insertStmt.setString(i, " ");
                            } else {
                                insertStmt.setString(i, fromRS.getString(i));
                            }
                            break;
                        case Types.VARCHAR:
                        case Types.CHAR:
                            insertStmt.setString(i, fromRS.getString(i));
                            break;
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                            insertStmt.setBigDecimal(i, fromRS.getBigDecimal(i));
                            break;
                        case Types.INTEGER:
                            insertStmt.setInt(i, fromRS.getInt(i));
                            break;
                        case Types.SMALLINT:
                            insertStmt.setShort(i, fromRS.getShort(i));
                            break;
                        case Types.FLOAT:
                        case Types.DOUBLE:
                            insertStmt.setDouble(i, fromRS.getDouble(i));
                            break;
                        case Types.REAL:
                            insertStmt.setFloat(i, fromRS.getFloat(i));
                            break;
                        case Types.DATE:
                            insertStmt.setDate(i, fromRS.getDate(i));
                            break;
                        case Types.TIME:
                            insertStmt.setTime(i, fromRS.getTime(i));
                            break;
                        case Types.TIMESTAMP:
                            insertStmt.setTimestamp(i, fromRS.getTimestamp(i));
                            break;
                        case Types.CLOB:
                            insertStmt.setString(i, getClobString(fromRS, i));
                            break;
                        default:
                            insertStmt.setObject(i, fromRS.getObject(i));
                            break;
                    }
                    // wasNull refers to the last read in the switch, so a SQL NULL in the source
                    // replaces whatever was bound, including the placeholder space, with setNull
                    // for the column's type.
                    if (fromRS.wasNull()) {
                        insertStmt.setNull(i, metaData.getColumnType(i));
                    }

                }

                // Each row is inserted before its CLOBs are filled, because setClobs selects the
                // new row by its id.
                insertStmt.execute();

                if (fillClobs.size() > 0) {
                    setClobs(fillClobs, table, idColName, idColVal);
                }

            }

            System.out.println("Transfered " + rows + " rows total for table "
                    + table);

        } catch (Exception ex) {
            System.out.println(
                    "Ouch, a problem ocurred transferring a row in table "
                    + table);
            throw ex;
        } finally {
            if (fromTable != null) {
                fromTable.close();
            }
            if (insertStmt != null) {
                insertStmt.close();
            }
        }
    }

    public void closeUpShop() {

        try {
            if (fromDB != null) {
                fromDB.close();
            }

            if (toDB != null) {
                toDB.close();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * From an Oracle source the whole CLOB is read with getSubString starting at position 1, and a
     * null or empty CLOB gives ""; from other sources the column is read with getString and may be
     * null.
     */
    private String getClobString(final ResultSet rs, final int index) throws SQLException {
        String out = "";

        if (fromOracle) {

            Clob clob = null;
            clob = rs.getClob(index);

            if ((clob != null) && (clob.length() > 0)) {
                out = clob.getSubString(1, (int) clob.length());
            }
        } else {
            out = rs.getString(index);
        }

        return out;
    }

    /**
     * Assignes value to clobs in hash.  This assumes that the name is a String
     */
    private void setClobs(final Hashtable data, final String tableName,
            final String idCol,
            final String idVal) throws SQLException {

        oracle.sql.CLOB clob = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        int cid = 0;
        Enumeration e = data.keys();
        String n = null;
        String v = null;
        String sql;

        // Autocommit is turned off so that the SELECT ... FOR UPDATE row lock and the CLOB writes
        // end in one commit; the finally block turns it back on even if a step throws.
        toDB.setAutoCommit(false);

        try {
        // to select for update requires that we've found a row
        if (tableName.equalsIgnoreCase("template")) {
            // Both branches build the same query and differ only in binding: a table named
            // template (in any case) binds the id as text, while others parse it as an int, so a
            // non-numeric id there throws NumberFormatException.
            sql = "SELECT * FROM " + tableName + " WHERE " + idCol
                    + " = ? FOR UPDATE";
            st = toDB.prepareStatement(sql);
            st.setString(1, idVal);
        } else {
            sql = "SELECT * FROM " + tableName + " WHERE " + idCol
                    + " = ? FOR UPDATE";
            st = toDB.prepareStatement(sql);
            st.setInt(1, Integer.parseInt(idVal));
        }

        rs = st.executeQuery();

        rs.next();

        while (e.hasMoreElements()) {
            n = (String) e.nextElement();
            v = (String) data.get(n);

            // write the value into the selected CLOB
            clob = (oracle.sql.CLOB) rs.getClob(n);

            if (clob != null) {
                clob.putString(1, v);
            }

            // Removing each written entry empties the shared table before the next row.
            data.remove(n);
        }

        toDB.commit();
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            toDB.setAutoCommit(true);
        }
    }

    /**
     * The properties path comes from the single argument or, otherwise, from one read of at most
     * 128 bytes of standard input, trimmed of its line ending.
     */
    public static void main(final String args[]) {

        DBXFer xfer = null;

        try {
            System.out.println("Database Transfer Utility, v1.0");

            String f = null;

            if (args.length == 1) {
                f = args[0];
            } else {

                byte buff[] = new byte[128];
                System.out.print("Please Enter Transfer Properties File Path/Name: ");

                int read = System.in.read(buff);

                // strip the line ending, whatever the platform
                f = new String(buff, 0, read).trim();
            }

            xfer = new DBXFer(f);
            xfer.openConnections();
            xfer.buildTableStructure();
            xfer.transferTables();

            System.out.println("Database Transfer Complete.");

        } catch (Exception ex) {
            System.out.println("Database Transfer Failed: " + ex.getMessage());
            ex.printStackTrace(System.out);
        } finally {
            // Connections opened before a failure are closed here as well.
            if (xfer != null) {
                xfer.closeUpShop();
            }
        }
    }
}
