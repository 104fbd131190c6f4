/*
 * Builds a source H2 database with two tables, writes a properties file naming both databases, the
 * schema commands and the tables, runs DBXFer's main on it, and reads the target back. The second
 * row of each table holds nulls. The checks therefore cover filled and null values for strings,
 * booleans, integers, CLOBs, decimals and dates.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBXFerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesTablesWithNullValuesBetweenTwoDatabases() throws Exception {
        // File-based H2 URLs under the temporary folder, so both databases outlive the connections
        // closed between steps and are removed with the folder.
        String from = "jdbc:h2:" + new File(tmp.getRoot(), "from").getPath();
        String to = "jdbc:h2:" + new File(tmp.getRoot(), "to").getPath();
        try (Connection c = DriverManager.getConnection(from, "sa", "")) {
            Statement st = c.createStatement();
            st.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), ACTIVE BOOLEAN, AGE INT, NOTES CLOB)");
            st.execute("INSERT INTO CUSTOMER VALUES (1, 'Ann', TRUE, 41, 'first'), (2, NULL, NULL, NULL, NULL)");
            st.execute("CREATE TABLE ORDERS (ID BIGINT PRIMARY KEY, CUSTOMER_ID INT, PRICE DECIMAL(10,2), PLACED DATE)");
            st.execute("INSERT INTO ORDERS VALUES (10, 1, 12.50, DATE '2024-05-01'), (11, 2, NULL, NULL)");
        }
        // Keys use the prefixes fromDB, toDB, schema.cmdN and xfer.tableN. The target starts
        // empty, so the schema commands repeat the source's DDL to give it the same tables.
        Properties p = new Properties();
        p.setProperty("fromDB.driver", "org.h2.Driver");
        p.setProperty("fromDB.connurl", from);
        p.setProperty("fromDB.uid", "sa");
        p.setProperty("fromDB.pwd", "");
        p.setProperty("toDB.driver", "org.h2.Driver");
        p.setProperty("toDB.connurl", to);
        p.setProperty("toDB.uid", "sa");
        p.setProperty("toDB.pwd", "");
        p.setProperty("schema.cmd1", "CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), ACTIVE BOOLEAN, AGE INT, NOTES CLOB)");
        p.setProperty("schema.cmd2", "CREATE TABLE ORDERS (ID BIGINT PRIMARY KEY, CUSTOMER_ID INT, PRICE DECIMAL(10,2), PLACED DATE)");
        p.setProperty("xfer.table1", "CUSTOMER");
        p.setProperty("xfer.table2", "ORDERS");
        File props = tmp.newFile("xfer.properties");
        try (FileOutputStream out = new FileOutputStream(props)) {
            p.store(out, null);
        }

        // main takes the path of the properties file as its only argument.
        DBXFer.main(new String[] {props.getPath()});

        try (Connection c = DriverManager.getConnection(to, "sa", "")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM CUSTOMER ORDER BY ID");
            assertTrue(rs.next());
            assertEquals("Ann", rs.getString("NAME"));
            assertTrue(rs.getBoolean("ACTIVE"));
            assertEquals(41, rs.getInt("AGE"));
            assertEquals("first", rs.getString("NOTES"));
            assertTrue(rs.next());
            assertNull(rs.getString("NAME"));
            // getObject is used for the boolean and integer columns because getBoolean and getInt
            // return false and 0 for a SQL null.
            assertNull(rs.getObject("ACTIVE"));
            assertNull(rs.getObject("AGE"));
            assertNull(rs.getString("NOTES"));
            assertFalse(rs.next());
            rs = c.createStatement().executeQuery("SELECT * FROM ORDERS ORDER BY ID");
            assertTrue(rs.next());
            // Compared as text so the scale is checked too: 12.50, not 12.5.
            assertEquals("12.50", rs.getBigDecimal("PRICE").toString());
            assertEquals("2024-05-01", rs.getDate("PLACED").toString());
            assertTrue(rs.next());
            // CUSTOMER_ID is the one filled column in an otherwise null row, so a copy that
            // dropped that row or shifted its columns fails here.
            assertEquals(2, rs.getInt("CUSTOMER_ID"));
            assertNull(rs.getBigDecimal("PRICE"));
            assertNull(rs.getDate("PLACED"));
            assertFalse(rs.next());
        }
    }
}
