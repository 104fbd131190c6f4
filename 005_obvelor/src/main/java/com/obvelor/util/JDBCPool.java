package com.obvelor.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *  JDBCPool provides a mechanism to place a pool of connections into hashtable
 *  for retrieval and use.  JDBCPool creates any number of pools but each pool
 *  must have a unique name.
 */
public class JDBCPool implements Runnable
{

   private String m_ConnectionURL;
   
   private String m_UID;
   
   private String m_PWD;

   /**
    * Target size the pool is filled to at build time and refilled to by every health check.
    */
   private int m_PoolSize = 10;
   
   /**
    * Lowered to the driver's reported limit, or to the number of connections actually opened when
    * the build fills only part of the pool.
    */
   private int m_MaxPoolSize = 20;
   
   /**
    * Number of hand-outs before a connection is retired; zero or less disables retirement.
    */
   private int m_ConnUseCount = 10;
   
   /** Idle timeout of a connection, in seconds. */
   private long m_ConnTimeOut = 20000;

   private boolean m_DebugMode = false;
   
   private boolean m_poolDebug = false;

   private Thread m_MaintThread;
   
   /** Pause between two health checks, in milliseconds. */
   private long m_MaintTimeMillis = 20000;

   private String m_HealthCheckSql = null;

   //  INSTANCE PROPERTIES

   /** Maximum number of connections reported by the driver (0 if unknown or unlimited). */
   private int m_DriverMaxConn;

   private String m_PoolName;
   
   private String m_Driver;
   
   private Vector m_Pool;

   /** All created pools, keyed by pool name. */
   private static Hashtable POOLCACHE = new Hashtable();

   private static final String DRIVER_SUFFIX = ".dbsupport.jdbc.driver";
   
   private static final String CONNURL_SUFFIX = ".dbsupport.jdbc.connurl";
   
   private static final String UID_SUFFIX = ".dbsupport.jdbc.uid";
   
   private static final String PWD_SUFFIX = ".dbsupport.jdbc.pwd";
   
   private static final String POOL_NAME_SUFFIX = ".dbsupport.jdbc.pool.name";
   
   private static final String POOL_SIZE_SUFFIX = ".dbsupport.jdbc.pool.poolsize";
   
   private static final String POOL_MAX_SUFFIX = ".dbsupport.jdbc.pool.poolmax";
   
   private static final String USE_COUNT_SUFFIX = ".dbsupport.jdbc.pool.usecount";
   
   private static final String TIMEOUT_SUFFIX = ".dbsupport.jdbc.pool.timeout";
   
   private static final String DEBUG_SUFFIX = ".dbsupport.jdbc.pool.debug";
   
   private static final String HEALTHCHECK_SUFFIX = ".dbsupport.jdbc.pool.healthcheck";
   

   /**
    * JDBCPool.
    */
   public JDBCPool()
   {
      super();
   }

   /**
    * This is the main method used to create a pool.  Here, you create by passing 
    * a fully loaded properties object and a property prefix. Note, if you are using
    * a properties file for connection info using the create(String, String) below is
    * probably going to be most useful for you.  Here are the defined properties
    * and examples.  Each is looked up with the passed in prefix slotted
    * in where poolname is cited.
    *
    * <pre>
    * 
    * poolname.dbsupport.jdbc.driver=org.gjt.mm.mysql.Driver
    * poolname.dbsupport.jdbc.connurl=jdbc:mysql://localhost/mydb
    * poolname.dbsupport.jdbc.uid=userid
    * poolname.dbsupport.jdbc.pwd=password
    * 
    * the name under which the pool is registered
    * poolname.dbsupport.jdbc.pool.name=
    * 
    * [optional] : default is --&gt; 10
    * poolname.dbsupport.jdbc.pool.poolsize=
    * 
    * [optional] : default is --&gt; 20
    * poolname.dbsupport.jdbc.pool.poolmax=
    * 
    * [optional] : default is --&gt; 10
    * poolname.dbsupport.jdbc.pool.usecount=
    * 
    * [optional] : idle timeout in seconds, default is --&gt; 20000
    * poolname.dbsupport.jdbc.pool.timeout=
    * 
    * [optional] : default is --&gt; false ("true" or any value containing y/Y enables it)
    * poolname.dbsupport.jdbc.pool.debug=
    * 
    * [optional] : query run on idle connections to check they are still usable,
    *              for example:
    *                oracle: "SELECT SYSDATE from DUAL"
    *                
    * poolname.dbsupport.jdbc.pool.healthcheck=
    * 
    * </pre>
    *
    * @param props the properties holding the pool settings
    * @param propPrefix the prefix of the property keys
    * 
    * @return true, if the pool was built
    * 
    * @throws Exception if the properties are missing or the pool name is already in use
    */
   public boolean create(Properties props, String propPrefix) throws Exception
   {

      boolean success = true;

      if (props == null){
         throw new Exception("[JDBCPool] :: ERROR: Properties obj was null.");
      }  
      //check for debug first in case we want to debug anything from here out.
      if (m_DebugMode == false)
      {
         // Debug is read from the properties only while it is off, so calling setDebug(true)
         // before create skips this and leaves pool-level tracing (m_poolDebug) off.
         String temp = (String) props.get( propPrefix + JDBCPool.DEBUG_SUFFIX    );

         if( temp != null )
         {
            // Any value containing y or Y turns debug on, e.g. "yes" or "Y"; otherwise only
            // "true", in any case, does.
            if (temp.indexOf("y") >= 0 || temp.indexOf("Y") >= 0)
            {
               this.m_DebugMode = true;
               this.m_poolDebug = true;
            }
            else
            {
               if (temp.equalsIgnoreCase("TRUE"))
               {
                  this.m_DebugMode = true;
                  this.m_poolDebug = true;
               }
            }
         }
      }

      this.m_Driver        = (String) props.get( propPrefix + JDBCPool.DRIVER_SUFFIX     );
      this.m_ConnectionURL = (String) props.get( propPrefix + JDBCPool.CONNURL_SUFFIX ); 
      
      

      // Driver and URL are the only required keys; without a user id, connections are opened with
      // the URL alone.
      if (this.m_Driver == null || this.m_ConnectionURL == null)
      {
         throw new Exception("[JDBCPool] :: ERROR: No Driver or Connection URL found");
      }
      
      this.m_UID           = (String) props.get( propPrefix + JDBCPool.UID_SUFFIX        );
      this.m_PWD           = (String) props.get( propPrefix + JDBCPool.PWD_SUFFIX        );
      
      
      this.m_PoolName      = (String) props.get( propPrefix + JDBCPool.POOL_NAME_SUFFIX  );
      this.m_HealthCheckSql= (String) props.get( propPrefix + JDBCPool.HEALTHCHECK_SUFFIX);

      if (this.m_HealthCheckSql == null){
          JDBCPool.trace("Warning: No SQL statement found for health check so this operation will not occur. Check property file.");
      }

      // Without a name the duplicate check is skipped; registering later needs a non-null key,
      // since Hashtable rejects null keys.
      if (this.m_PoolName != null)
      {
         if (this.exists(this.m_PoolName))
            throw new Exception("[JDBCPool] :: ERROR: A pooled named " + this.m_PoolName + " already exists");
      }

      // parseInt and parseLong throw NumberFormatException on null, so absent and malformed values
      // alike keep the field defaults.
      try{ 
      	this.m_PoolSize      = Integer.parseInt((String) props.get( propPrefix + JDBCPool.POOL_SIZE_SUFFIX   ));
      }catch(NumberFormatException nfe){
        JDBCPool.trace("Warning: NumberFormatException using default value for poolsize");
      }
      try{
      	this.m_MaxPoolSize   = Integer.parseInt((String) props.get( propPrefix + JDBCPool.POOL_MAX_SUFFIX    ));
      }catch(NumberFormatException nfe){
        JDBCPool.trace("Warning: NumberFormatException using default value for poolmax");
      }
      try{
      	this.m_ConnUseCount  = Integer.parseInt((String) props.get( propPrefix + JDBCPool.USE_COUNT_SUFFIX  ));
      }catch(NumberFormatException nfe){
        JDBCPool.trace("Warning: NumberFormatException using default value for usecount");
      }
      try{
      	this.m_ConnTimeOut   = Long.parseLong((String) props.get( propPrefix + JDBCPool.TIMEOUT_SUFFIX    ));
      }catch(NumberFormatException nfe){
      	JDBCPool.trace("Warning: NumberFormatException using default value for timeout");
      }
      
      if (this.m_DebugMode)
         dumpProperties();

      // A build failure is reported as false rather than thrown, and no maintenance thread is
      // started then.
      try
      {
         this.buildPool();
      } 
      catch (Exception ex)
      {
         success = false;
         JDBCPool.trace("ERROR: buildPoolFailed for reason: " + ex.getMessage() );
      }

      if (success)
      {
         // The thread is a daemon so an idle pool does not keep the JVM alive. It starts only when
         // the build succeeded, which also means the pool is registered under its name.
         this.m_MaintThread = new Thread(this);
         this.m_MaintThread.setDaemon(true);
         this.m_MaintThread.setName(this.m_PoolName);
         this.m_MaintThread.start();
      }

      return success;
   }

   /**
    * Creates a pool from a properties file found on the classpath.
    * 
    * @param cfg the resource name of the properties file
    * @param propPrefix the prefix of the property keys
    * 
    * @return true, if the pool was built
    * 
    * @throws Exception if the file is not found or the pool cannot be created
    */
   public boolean create(String cfg, String propPrefix) throws Exception
   {

      Properties p = new Properties();
      InputStream in;

      //try the loader of this class
      ClassLoader cl = this.getClass().getClassLoader();
      // A null class loader stands for the bootstrap loader, so the system loader is asked
      // instead.
      if (cl != null){
         in = cl.getResourceAsStream(cfg);
      }
      else{
         //fall back to the system class loader
         in = ClassLoader.getSystemResourceAsStream(cfg);
      }

      if (in == null){
         throw new Exception("[JDBCPool] :: properties file '" + cfg + "' not found");
      }

      try{
         p.load(in);
      }finally{
         if (in!=null){
            try{
               in.close();
            }catch(Exception ex){}
         }
      }

      return this.create(p, propPrefix);
   }


	/**
	 * Same as create(Properties, String); isDefault is ignored.
	 * 
	 * @param props the properties holding the pool settings
	 * @param propPrefix the prefix of the property keys
	 * @param isDefault ignored
	 * 
	 * @return true, if the pool was built
	 * 
	 * @throws Exception if the pool cannot be created
	 */
	public boolean create(Properties props, String propPrefix, boolean isDefault)
			throws Exception {
		boolean result;
		result = create(props, propPrefix);

		return result;
	}

	/**
	 * Same as create(String, String); isDefault is ignored.
	 * 
	 * @param cfg the resource name of the properties file
	 * @param propPrefix the prefix of the property keys
	 * @param isDefault ignored
	 * 
	 * @return true, if the pool was built
	 * 
	 * @throws Exception if the pool cannot be created
	 */
	public boolean create(String cfg, String propPrefix, boolean isDefault) throws Exception {
		boolean result;
		result = create(cfg, propPrefix);

		return result;
	}

   /**
    * Checks whether a pool with the given name has been registered.
    * 
    * @param key the pool name
    * 
    * @return true, if it exists
    */
   public boolean exists(String key)
   {
      if (POOLCACHE != null)
         return POOLCACHE.containsKey(key);
      else
         return false;
   }

   /**
    * Gets a free connection, growing the pool if allowed.
    * 
    * @return the connection, or null if the pool was not built
    * 
    * @throws Exception if no connection is available
    */
   public synchronized Connection getConnection() throws Exception
   {
      if ( this.m_Pool == null )
         return null;

      Connection conn = null;
      JDBCPoolItem jpi = null;

      int poolSize = m_Pool.size();
     
      // The first free, still-open connection in vector order is handed out; closed ones are
      // skipped but left for the health check to remove.
      for (int i=0; i<poolSize; i++)
      {
         JDBCPoolItem jpiTemp = (JDBCPoolItem) m_Pool.elementAt(i);
         if ( jpiTemp.isAvailable() )
         {
            jpi = jpiTemp;
            break;
         }
      }

      // Growth rule: a negative m_MaxPoolSize means no limit, zero means never grow, and a
      // positive value caps the size. Example: max 20 with 20 busy items throws below.
      if (jpi == null)
      {
        //		 see if max not set at all OR not reached
    if ((this.m_MaxPoolSize < 0) ||
        ((this.m_MaxPoolSize > 0) && 
         (poolSize < this.m_MaxPoolSize)))
        {
           // The new connection is appended, so its index is the old size.
           int i = this.addConnection();
           if (i >= 0)
           {
              jpi = (JDBCPoolItem) m_Pool.elementAt( i );
           }
        }
        // .. else error below
        else
           trace("Maximum number of connections exceeded");
      }

      if (jpi != null)
      {
         // These stamps drive both use-count retirement in close and the idle timeout in the
         // health check.
         jpi.inUse = true;
         jpi.useCount++;
         jpi.lastAccess = System.currentTimeMillis();
         conn = jpi.conn;
      }
      else
      {
         throw new Exception("[JDBCPool] :: ERROR: Cannot get a DB connection from the pool");
      }

      return conn;

   }


   /**
    * Returns a connection to the pool, dropping it once its use count is reached.
    * 
    * @param conn the connection
    */
   public synchronized void close( Connection conn )
   {
      // Connections not found in this pool, including null, are ignored.
      int idx = findPoolMatch( conn );
      if ( idx != -1 )
      {
        if (m_DebugMode && m_poolDebug)
        	JDBCPool.trace("Putting a connection back into Pool: " + this.m_PoolName);

         JDBCPoolItem jpi = (JDBCPoolItem) m_Pool.elementAt( idx );
         // Example: with a limit of 10, the connection is closed and dropped on the return that
         // follows its tenth hand-out.
         if (m_ConnUseCount != -1 && m_ConnUseCount > 0 && jpi.useCount >= m_ConnUseCount)
         {
            if (m_DebugMode && m_poolDebug)
           	JDBCPool.trace("Connection use count exceeded.  Removing this connection from pool " + this.m_PoolName);
           
            this.remove(idx);
         }
         else
         {
            jpi.lastAccess = System.currentTimeMillis();
            jpi.inUse = false;
         }
      }
   }

	/**
	 * Closes the connections of all pools and clears the cache.
	 */
	//NOTE: this method is NOT deterministically called by the JVM.  You should
	//call it before you shutdown your app.
	public static void destroy() {

		try {
			if (POOLCACHE != null) {

				//cycle through all pools
				Enumeration e = POOLCACHE.elements();
				while (e.hasMoreElements()) {
					JDBCPool jp = (JDBCPool) e.nextElement();

					//drop the reference to its thread
					if (jp.m_MaintThread != null){					
						// Only the reference is dropped; the loop in run keeps going, and
						// doHealthCheck returns at once after m_Pool is set to null below.
						jp.m_MaintThread = null;
					}
					//close connections
					if (jp.m_Pool != null) {
						for (int i = 0; i < jp.m_Pool.size(); i++) {
							// Items still in use are closed as well, so callers holding them end
							// up with closed connections.
							jp.close((JDBCPoolItem) jp.m_Pool.elementAt(i));
						}
					}
					jp.m_Pool = null;
				}

				//Clear cache
				POOLCACHE.clear();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
   /**
    * Sets the debug.
    * 
    * @param b the new debug
    */
   public void setDebug(boolean b){
      this.m_DebugMode = b;
   }

   /**
    * Looks up a created pool by name.
    * 
    * @param poolname the pool name
    * 
    * @return the pool
    * 
    * @throws Exception if no name is given or the pool does not exist
    */
   public static JDBCPool getJDBCPool(String poolname) throws Exception {
      JDBCPool jp = null;
      if (poolname == null) {
         throw new Exception("[JDBCPool] :: ERROR: A Pool name must be specified");
      }
      // An empty cache gets its own message, distinct from an unknown name.
      if (POOLCACHE != null && !POOLCACHE.isEmpty()){
         jp = (JDBCPool) POOLCACHE.get(poolname);
         if (jp == null) {
            throw new Exception("[JDBCPool] :: ERROR: Requested pool: " + poolname + " does not exsist.");
         }
      } else {
         throw new Exception("[JDBCPool] :: ERROR: There are no pools created.");
      }

      return jp;
   }

   /**
    * Thread's run method. It loops forever and just runs through the
    * vector of available connections and makes sure they are still good to use.
    */
   public void run()
   {
      if (this.m_DebugMode)
    	  trace("Started Maint thread for " + this.m_PoolName + "............");

      // Interrupts are swallowed; the finally block runs the check after every wake-up,
      // interrupted or not.
      while (true)
      {
         try
         {
            // sleep a bit before we run our health check again
            Thread.sleep(this.m_MaintTimeMillis);

         } catch (InterruptedException ie){
         }
         finally
         {
            Thread.yield();
            doHealthCheck();
         }
      }
   }

   /**
    * Adds one connection to the pool.
    * 
    * @return the index of the new connection, or -1 if none was added
    */
   private int addConnection()
   {
      int idx = -1;
      try
      {
         // fillPool opens connections up to this target, so one call adds a single connection; the
         // index is returned only if the pool ended exactly one larger, while a failed connect
         // throws out of fillPool and leaves -1.
         int size = m_Pool.size() + 1;

         this.fillPool( size );

         // pool actually grew?  then return index
         if (size == m_Pool.size())
         	idx = size - 1;
      }
      catch (Exception ex)
      {
         JDBCPool.trace("ERROR: adding connection :: " + ex.getMessage());
      }

      return idx;
   }

   /**
    * Builds the pool.
    * 
    * @throws Exception if the driver cannot be loaded or no connection can be made
    */
   private void buildPool() throws Exception
   {

      if (this.m_DebugMode)
         JDBCPool.trace("Registering " + this.m_Driver);

      // Loading the driver class lets it register itself with DriverManager, which fillPool relies
      // on.
      Class.forName(this.m_Driver).newInstance();

      if (this.m_PoolName == null)
         throw new Exception("[JDBCPool] :: ERROR: No pool name found");

      m_Pool = new Vector();

      try{
         this.fillPool( this.m_PoolSize );
      }catch(Exception e){
         // A partial fill is accepted: pool size and maximum both shrink to what was opened.
         // Example: poolsize 10 with only 4 connections opened gives size 4 and max 4, so
         // getConnection will not grow it.
         if (this.m_Pool.size() == 0){
            throw new Exception("[JDBCPool] :: ERROR: " + e.getMessage());
         }else{
            JDBCPool.trace("WARNING: The max number of connections might be met so more connections will not be made");
            this.m_PoolSize = this.m_Pool.size();
            this.m_MaxPoolSize = this.m_PoolSize;
         }

      }

      // Registration comes after filling, so a build that opened no connection is never cached.
      this.persistPool(this.m_PoolName, this);

   }

   /**
    * Dump properties.
    */
   private void dumpProperties()
   {
      JDBCPool.trace("Dumping Properties loaded ..................");
      JDBCPool.trace("m_Driver = "         + this.m_Driver        );
      JDBCPool.trace("m_ConnectionURL = "  + this.m_ConnectionURL );
      JDBCPool.trace("m_ConnTimeOut = "    + this.m_ConnTimeOut   );
      JDBCPool.trace("m_ConnUseCount = "   + this.m_ConnUseCount  );
      JDBCPool.trace("m_MaxPoolSize = "    + this.m_MaxPoolSize   );
      JDBCPool.trace("m_PoolSize = "       + this.m_PoolSize      );
      JDBCPool.trace("m_PoolName = "       + this.m_PoolName      );
      JDBCPool.trace("m_UID = "            + this.m_UID           );
      // The password is masked; the dump shows only whether one is set.
      JDBCPool.trace("m_PWD = "            + (this.m_PWD != null ? "********" : null));
      JDBCPool.trace("m_HealthCheckSql = " + this.m_HealthCheckSql);

      JDBCPool.trace("End Properties Dump ..................");
   }

   /**
    * Opens connections until the pool holds the given number.
    * 
    * @param to the wanted pool size
    * 
    * @throws Exception if a connection cannot be opened
    */
   private void fillPool(int to) throws Exception
   {
      if (this.m_DebugMode && this.m_poolDebug)
      	JDBCPool.trace("About to fill pool to size: " + to + " ...........");

      //while loop instead of for because the pool may shrink but we want it this to always go as high as 'to'
      while (m_Pool.size() < to)
      {
         JDBCPoolItem jpi = new JDBCPoolItem();

         if (this.m_UID != null)
         {
            jpi.conn = DriverManager.getConnection(this.m_ConnectionURL, this.m_UID, this.m_PWD);
         }
         else
         {
            jpi.conn = DriverManager.getConnection(this.m_ConnectionURL);
         }

         //find out how many conns allowed by each driver
         if(m_Pool.size()==0)
         {
            // The driver limit is read only from the first connection of an empty pool and reused
            // for all later growth.
            DatabaseMetaData md = jpi.conn.getMetaData();
            this.m_DriverMaxConn = md.getMaxConnections();

            if (this.m_DebugMode)
          	  JDBCPool.trace("The driver for Pool: " + this.m_PoolName + " will allow " + this.m_DriverMaxConn + " connections");
         }
         //if driver takes less than what is asked for
         if ( this.m_DriverMaxConn > 0 )
         {
            // When the driver reports a limit below the target, both the target and m_MaxPoolSize
            // drop to it; 0 from getMaxConnections means no known limit.
            if ( to > this.m_DriverMaxConn )
            {
               JDBCPool.trace("WARNING: Size of pool will exceed Driver max of " + this.m_DriverMaxConn);
               to = this.m_DriverMaxConn;
               this.m_MaxPoolSize = this.m_DriverMaxConn;
            }
         }
         
         

         jpi.inUse = false;
         jpi.born  = System.currentTimeMillis();
         jpi.lastAccess = jpi.born;

         m_Pool.addElement( jpi );
      }
   }

   /**
    * Perform the health cycle against the VECTOR of connections.  
    */
   private synchronized void doHealthCheck()
   {
      if (this.m_Pool == null)
         return;
      
      if (this.m_DebugMode && this.m_poolDebug)
      	JDBCPool.trace("Running HealthCheck for Pool: " + this.m_PoolName + "...........");
     
      long now = System.currentTimeMillis();


      // Walking backwards keeps unvisited indexes valid when remove shifts later items down.
      for (int i = this.m_Pool.size() - 1; i >= 0; i--)
      {
         JDBCPoolItem jpi = (JDBCPoolItem) this.m_Pool.elementAt(i);
         // Idle items are checked for timeout first, then for liveness if a query is set; an empty
         // or blank query skips that check. Timeout counts seconds since the last hand-out or
         // return: the default 20000 s is 20,000,000 ms, about 5.5 hours, and 0 or less disables
         // it.
         if (!jpi.inUse)
         {
            // has the connection timed out?
            if ( this.m_ConnTimeOut > 0 && (jpi.lastAccess + ( this.m_ConnTimeOut * 1000 ) ) < now)
            {
               JDBCPool.trace("THREAD :: " + this.m_PoolName + " :: [doHealthCheck] Connection being removed because it timed out");
               this.remove( i );
            }
            else if (this.m_HealthCheckSql == null || this.m_HealthCheckSql.trim().equals("")){
         	   //pass
            }
            else{
            //do a simple "liveness query" on the db then close the statement as quickly
            //as possible.
            
            //new stamement/resultset
            Statement stmt = null;
            try
            {
               //A simple sql statement
               stmt = jpi.conn.createStatement();
               ResultSet rs = stmt.executeQuery(this.m_HealthCheckSql);

               rs.close();
            }
            catch(Exception sqle)
            {
               //remove the connection from the pool if the statement is bad
               JDBCPool.trace("THREAD :: " + this.m_PoolName + " :: [doHealthCheck] Connection being removed because it was bad. \n\nQUERY USED FOR CHECK: " + this.m_HealthCheckSql + "\n\nERROR:" + sqle);
               this.remove(  i  );
            }
            finally
            {
               try{
               // stmt is null when createStatement failed; the resulting exception is swallowed
               // here.
               stmt.close();
               }catch(Exception ex1){}
            }
            }

         }
         else
         {
            //the connection is inuse but has died some how.  remove it
            try
            {
               // In-use connections are never queried, only tested for being closed; an error from
               // isClosed leaves the item in place.
               if(jpi.conn.isClosed())
               {
                  JDBCPool.trace("THREAD :: " + this.m_PoolName + " :: Connection being removed because it was closed unexpectedly");
                  remove(i);
               }
            }
            catch(Exception expd)
            {
            }
         }
      }

      // safe guard that the pool automatically gets back up to where it needs to be
      try
      {
         // Refills to the configured size after removals; a failed connect is printed and tried
         // again on the next cycle.
         if ( this.m_Pool != null && this.m_Pool.size() < this.m_PoolSize )
            this.fillPool( this.m_PoolSize );
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Finds the pool index of a connection.
    * 
    * @param c the connection
    * 
    * @return the index, or -1 if it is not in the pool
    */
   private int findPoolMatch( Connection c )
   {
      int index = -1;

      if ( c != null && this.m_Pool != null )
      {
         for ( int i = 0; i < this.m_Pool.size(); i++ )
         {
            JDBCPoolItem jpi = (JDBCPoolItem) this.m_Pool.elementAt( i );
            // Comparison is by reference, so only the exact object handed out by getConnection
            // matches.
            if ( jpi.conn == c )
            {
               index = i;
               break;
            }
         }
      }

      return index;
   }

   /**
    * Closes the connection at the given index and takes it out of the pool.
    * 
    * @param at the index
    */
   private synchronized void remove(int at)
   {
      // Indexes past the end are ignored.
      if ( this.m_Pool != null && at < m_Pool.size() )
      {
         JDBCPoolItem jpi = ( JDBCPoolItem ) m_Pool.elementAt( at );
         this.close( jpi );
         m_Pool.removeElementAt( at );
      }
   }
   
   /**
    * Closes the connection of a pool item.
    * 
    * @param jpi the pool item
    */
   private void close( JDBCPoolItem jpi )
   {
      if ( jpi != null && jpi.conn != null )
      {
         try{jpi.conn.close();}catch( Exception ex){}
         // Clearing conn makes isAvailable false for this item and turns a second close into a
         // no-op.
         jpi.conn = null;
      }
   }


   /**
    * Registers a pool in the cache.
    * 
    * @param name the pool name
    * @param jp the pool
    */
   private void persistPool(String name, JDBCPool jp){
      POOLCACHE.put(name, jp);
   }


   /**
    * Prints a time-stamped message to standard out.
    * 
    * @param s the message
    */
   protected static void trace(String s){
      Date d = new Date();
      System.out.println( d.toString() +  ":: [JDBCPool] :: "  + s);
   }


   /**
    * This is main routine used to test.
    *
    * @param args array of args.
    */
   static public void main(String[] args)
   {

      JDBCPool pool = null;
      try
      {

         JDBCPool p = new JDBCPool();
         p.create("jpl.properties", "jpl", true);
         pool = JDBCPool.getJDBCPool(p.m_PoolName);
         // The pool stays reachable through the static cache after the local reference is dropped.
         p = null;

         Connection con = pool.getConnection();
         Statement stmt = con.createStatement();
         stmt.close();


         pool.close(con);
      }

      catch (Exception ex)
      {
         System.out.println(ex.getMessage());
      }
      finally
      {
         try
         {
            System.in.read();
         }
         catch( Exception ex ){}
         finally
         {
            if (pool != null)
            	JDBCPool.destroy();
         }
      }
   }

}
