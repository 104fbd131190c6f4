package com.obvelor.util.licensemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.StreamHelp;
import com.obvelor.util.license.License;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the MariaDB server of this machine (.ci/run starts it): the test makes its own
 * database and user through the mariadb client, as root over the local socket.
 */
public class ActivationMgrTest {

    /**
     * "act" plus 12 hex digits serves as both database and user name. It holds only letters and
     * digits, so it can be spliced into statements unquoted.
     */
    private final String db = "act" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private final String pw = UUID.randomUUID().toString();
    private Connection con;

    /**
     * A null database runs the statements with none selected. Output goes to a temporary log that
     * becomes the assertion message on a nonzero exit, and the log is deleted only after success.
     */
    private static void sql(String statements, String database) throws Exception {
        ProcessBuilder pb = database == null ? new ProcessBuilder("mariadb", "-e", statements)
                : new ProcessBuilder("mariadb", "-D", database, "-e", statements);
        File log = File.createTempFile("mariadb", ".log");
        Process p = pb.redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(StreamHelp.readFileIntoString(log.getPath()), 0, p.exitValue());
        log.delete();
    }

    @Before
    public void setUp() throws Exception {
        sql("CREATE DATABASE " + db + "; CREATE USER '" + db + "'@'localhost' IDENTIFIED BY '" + pw + "'; "
                + "CREATE USER '" + db + "'@'127.0.0.1' IDENTIFIED BY '" + pw + "'; "
                + "GRANT ALL ON " + db + ".* TO '" + db + "'@'localhost'; GRANT ALL ON " + db + ".* TO '" + db + "'@'127.0.0.1';", null);
        // The schema script is read from the resource that sits beside ActivationMgr.
        sql(StreamHelp.readFileIntoString(ActivationMgr.class.getResourceAsStream("activation.sql")), db);
        con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, db, pw);
    }

    @After
    public void tearDown() throws Exception {
        // con is null if setUp failed before connecting. The drops use IF EXISTS, so cleanup also
        // works after a partial setup.
        if (con != null)
            con.close();
        sql("DROP DATABASE IF EXISTS " + db + "; DROP USER IF EXISTS '" + db + "'@'localhost'; DROP USER IF EXISTS '" + db + "'@'127.0.0.1';", null);
    }

    @Test
    public void activatesUpToTheLicencesCountThenRefuses() throws Exception {
        PreparedStatement st = con.prepareStatement(
                "INSERT INTO LICENSE (COMPANY, CONTACT, PRODUCT, VERSIONS, ACTIVATIONS_MAX) VALUES (?, ?, ?, ?, ?)");
        st.setString(1, "Example");
        st.setString(2, "Ann");
        st.setString(3, "tools");
        st.setString(4, "1.0");
        st.setInt(5, 2);
        st.executeUpdate();
        st.close();

        License lic = new License();
        lic.setCompany("Example");
        lic.setContact("Ann");
        lic.setProduct("tools");
        lic.setVersions("1.0");
        lic.setActivations(2);
        ActivationMgr mgr = new ActivationMgr(con, lic);
        // A null result means the activation was accepted; the third call goes past
        // ACTIVATIONS_MAX of 2.
        assertNull(mgr.activateLicense());
        assertNull(mgr.activateLicense());
        assertNotNull(mgr.activateLicense());

        // After the refusal, only two activation rows exist and NEXT_ACTIVATION_ALLOWED reads 0.
        ResultSet rs = con.createStatement().executeQuery(
                "SELECT (SELECT COUNT(*) FROM ACTIVATION), NEXT_ACTIVATION_ALLOWED FROM LICENSE");
        rs.next();
        assertEquals(2, rs.getInt(1));
        assertEquals(0, rs.getInt(2));
    }

    @Test
    public void unknownLicenceIsRefused() throws Exception {
        License lic = new License();
        lic.setCompany("Nobody");
        assertNotNull(new ActivationMgr(con, lic).activateLicense());
    }
}
