/*
 * Decides from a database whether a license may be activated once more and, if so, records the
 * activation. activateLicense reads the LICENSE row matching the license's company, contact,
 * product and versions, then counts that license's ACTIVATION rows. It refuses when the row's
 * NEXT_ACTIVATION_ALLOWED flag is zero or the count has reached the limit. Otherwise it inserts an
 * ACTIVATION row and clears the flag once the limit is used up. It returns null on success and a
 * message string for a refusal or an error.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.license.License;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;

public class ActivationMgr
{
    /**
     * Logs under the License class name, so messages land in that category rather than this
     * class's own.
     */
    private static Category log = Category.getInstance( License.class.getName() );

    private Connection db;
    private License    lic;

    public ActivationMgr( Connection db, License lic )
    {
        this.db = db;
        this.lic = lic;
    }

    public String activateLicense()
    {
        // 1.  read our license info from the DB.
        // 2.  See if we can activate.
        // 3.  If OK, write to ACTIVATION table and update the LICENSE table.
        try
        {
            LicenseDBInfo li = readLicense();

            boolean can = true;
            // Both checks run even when the first already fails, so each reason is logged. For
            // example, with the flag cleared and 3 of 3 activations used, both debug lines are
            // written.
            if( !li.canActivate )
            {
                log.debug( "Given license does not allow more activations." );
                can = false;
            }

            // The limit comes from the License given to the constructor, not from the
            // ACTIVATIONS_MAX value read into li.lic.
            if( li.activationsSoFar >= lic.getActivations() )
            {
                log.debug( "We have already actiavted our max number of times." );
                can = false;
            }

            if( !can )
                return "This software has exceeded its allowed activation count.  Please contact sales@licensing.example.";

            activate( li );
            return null;
        }
        catch( Exception ex )
        {
            // SQL failures rethrown by executeUpdate and any other exception end here, so callers
            // get a message string rather than an exception.
            log.error( "Ouch, error trying to activate: " + ex.getMessage(), ex );
            return "There was an error on our activation system.  Please contact sales@licensing.example.";
        }
    }

    private void activate( LicenseDBInfo li ) throws SQLException
    {
        String sql = "INSERT INTO ACTIVATION ( LIC_ID, ACT_DATE ) VALUES ( " + li.id + ", NOW() )";
        executeUpdate( db, sql );

        // did we just activate for our last run?
        if( ( li.activationsSoFar + 1 ) >= lic.getActivations() )
        {
            // Runs when this insert used the last allowed activation. With a limit of 3 and 2
            // earlier rows, 2 + 1 >= 3, so the flag is cleared and later calls are refused by the
            // flag alone. With 1 earlier row, 2 < 3 and the flag stays set.
            sql = "UPDATE LICENSE SET NEXT_ACTIVATION_ALLOWED=0 WHERE ID=" + li.id;
            executeUpdate( db, sql );
        }
    }

    /**
     * Uses only the first matching row, and fills activationsSoFar only when a row is found. When
     * no row matches, canActivate is false, so activateLicense refuses.
     */
    private LicenseDBInfo readLicense() throws SQLException
    {
        LicenseDBInfo li = new LicenseDBInfo();
        li.lic = new License();
        String sql = "SELECT ID, COMPANY, CONTACT, PRODUCT, ISSUEDATE, VALIDUNTIL, MAXRESOURCES, VERSIONS, ACTIVATIONS_MAX, NEXT_ACTIVATION_ALLOWED FROM LICENSE WHERE " +
                     "COMPANY=? AND CONTACT=? AND PRODUCT=? " +
                     "AND VERSIONS=?";

        PreparedStatement st = db.prepareStatement( sql );
        st.setString( 1, lic.getCompany() );
        st.setString( 2, lic.getContact() );
        st.setString( 3, lic.getProduct() );
        st.setString( 4, lic.getVersions() );
        ResultSet rs = st.executeQuery();
        if( ( rs != null ) && rs.next() )
        {
            li.id = rs.getInt( 1 );
            li.lic.setCompany( rs.getString( 2 ) );
            li.lic.setContact( rs.getString( 3 ) );
            li.lic.setProduct( rs.getString( 4 ) );
            li.lic.setMaxResources( "max", rs.getInt( 7 ) );
            li.lic.setVersions( rs.getString( 8 ) );
            li.lic.setActivations( rs.getInt( 9 ) );

            int allowed = rs.getInt( 10 );
            // Any nonzero value counts as allowed, which matches the column's default of 1 in
            // createTables.
            li.canActivate = ( allowed != 0 );
            rs.close();
            st.close();
            li.activationsSoFar = getActivationCount( li.id );
            return li;
        }

        log.error( "We didn't find the license!" );

        // if we didn't find one, then we cannot
        // activate.
        li.canActivate = false;
        return li;
    }

    /**
     * COUNT(*) yields a row holding 0 when the license has no activations yet, so that is the
     * usual path to zero.
     */
    private int getActivationCount( int licId ) throws SQLException
    {
        String sql = "SELECT COUNT(*) 'ACTIVATION_COUNT' FROM ACTIVATION WHERE LIC_ID=" +
                     licId;
        Statement st = db.createStatement();
        ResultSet rs = st.executeQuery( sql );
        if( ( rs != null ) && rs.next() )
        {
            int count = rs.getInt( 1 );
            rs.close();
            st.close();
            return count;
        }

        return 0; // 0 if no count row came back
    }

    /**
     * Creates LICENSE before ACTIVATION because ACTIVATION's LIC_ID refers to LICENSE.ID.
     * NEXT_ACTIVATION_ALLOWED defaults to 1, so a newly inserted license starts out activatable.
     */
    public static void createTables( Connection db ) throws SQLException
    {
        String sql = "CREATE TABLE LICENSE IF NOT EXISTS AS " +
                     "(ID integer AUTO_INCREMENT PRIMARY KEY, COMPANY varchar(60) KEY, " +
                     "CONTACT varchar(60) KEY, PRODUCT varchar(60), " +
                     "ISSUEDATE varchar(10), VALIDUNTIL varchar(10), " +
                     "MAXRESOURCES integer, VERSIONS varchar(60), " +
                     "ACTIVATIONS_MAX int, " +
                     "NEXT_ACTIVATION_ALLOWED TINYINT DEFAULT 1 ) " +
                     ""; // end of sql
        executeUpdate( db, sql );

        sql = "CREATE TABLE ACTIVATION IF NOT EXISTS AS " +
              "(ID integer AUTO_INCREMENT PRIMARY KEY, LIC_ID integer KEY REFERENCES LICENSE.ID, ACT_DATE DATE ) " +
              ""; // end of sql
        executeUpdate( db, sql );
    }

    /**
     * Runs one statement and logs the affected row count. On SQLException it logs the full SQL
     * text and rethrows the same exception, so callers still see the failure.
     */
    private static void executeUpdate( Connection db, String sql ) throws SQLException
    {
        try
        {
            Statement st = db.createStatement();
            int r = st.executeUpdate( sql );
            log.debug( "Update affected " +
                       r +
                       "rows." );
            st.close();
        }
        catch( SQLException ex )
        {
            log.error( "Error doing update call [ " +
                       sql +
                       "] " +
                       " Exception: " +
                       ex.toString(), ex );
            throw ex;
        }
    }
}
