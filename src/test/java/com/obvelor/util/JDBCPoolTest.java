/*
 * Checks JDBCPool against a named in-memory H2 pool that starts with one connection, may grow to
 * two, and has a use count of two. JDBCPool.destroy runs after each test, since pools stay
 * registered by name from one test to the next.
 */
package com.obvelor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class JDBCPoolTest {

    @After
    public void destroyPools() {
        JDBCPool.destroy();
    }

    /**
     * Builds every key under prefix + ".dbsupport.jdbc", and create is given the same prefix to
     * read them back.
     */
    private static Properties poolProps(String prefix, String name) {
        Properties p = new Properties();
        p.setProperty(prefix + ".dbsupport.jdbc.driver", "org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; the pool name
        // is also the database name.
        p.setProperty(prefix + ".dbsupport.jdbc.connurl", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        p.setProperty(prefix + ".dbsupport.jdbc.pool.name", name);
        p.setProperty(prefix + ".dbsupport.jdbc.pool.poolsize", "1");
        p.setProperty(prefix + ".dbsupport.jdbc.pool.poolmax", "2");
        p.setProperty(prefix + ".dbsupport.jdbc.pool.usecount", "2");
        return p;
    }

    @Test
    public void handsOutPooledConnectionsUpToTheMaximum() throws Exception {
        assertTrue(new JDBCPool().create(poolProps("db", "poolA"), "db"));
        JDBCPool pool = JDBCPool.getJDBCPool("poolA");

        Connection a = pool.getConnection();
        a.createStatement().executeQuery("SELECT 1").close();
        Connection b = pool.getConnection();
        assertNotSame(a, b);
        // Two connections are out and the maximum is two, so a third request must throw.
        try {
            pool.getConnection();
            fail("pool grew past its maximum");
        } catch (Exception expected) {
        }
        pool.close(a);
        // The returned connection is handed out again instead of a new one.
        assertSame(a, pool.getConnection());
        // its second hand-out reached the use count: returning it retires it
        pool.close(a);
        assertTrue(a.isClosed());
        assertFalse(b.isClosed());

        // destroy closes the connection that is still out and unregisters the pool's name.
        JDBCPool.destroy();
        assertTrue(b.isClosed());
        try {
            JDBCPool.getJDBCPool("poolA");
            fail("pool still registered after destroy");
        } catch (Exception expected) {
        }
    }

    @Test
    public void refusesASecondPoolOfTheSameName() throws Exception {
        assertTrue(new JDBCPool().create(poolProps("db", "poolB"), "db"));
        try {
            // A second create under the same name throws rather than returning false.
            new JDBCPool().create(poolProps("db", "poolB"), "db");
            fail("second pool of one name");
        } catch (Exception expected) {
        }
    }
}
