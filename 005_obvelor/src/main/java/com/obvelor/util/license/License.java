package com.obvelor.util.license;

import com.obvelor.util.GUID;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.SignatureSupport;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A license object that stores the information about a particular <em>client's</em> 
 * license.  The license is simply a XML document carrying a signature
 * (the serial); on load the signature is verified against the license terms
 * to see if the persistent info is valid.
 *
 * To use this class, declare an instance of it and fill in its fields,
 * then save these values to a writer:
 * <pre>
 * License l = new License();
 * l.setProduct("abc");
 * l.setCompany("def");
 * ...etc.
 * l.saveLicense(printWriter, key);
 * </pre>
 * <p>
 * To read a license, use this code:
 * <pre>
 * License l = new License(in);
 * if (l.isLicenseValid(new Date())) {
 *    //Do all feature authorization type stuff here..
 * }</pre>
 * 
 * NOTE:  All dates are in the <code>DATE_FORMAT<code/> that is specified below.
 * The format, partially, is: 04/03/00 16:47:36 PST
 * 
 */
public class License implements ILicense
   {
   // do log4j setup...
   protected static Category cat = Category.getInstance(License.class.getName());
   
   // A list of Parameter objects!!
   protected ParameterList attribs = new ParameterList();
   
   /**
    * Set to true only by a successful signature check in loadLicense. It gates every validity
    * answer.
    */
   protected boolean valid = false;
   
   /**
    * Holds the signature read from the file. It is kept out of attribs so it is never part of the
    * signed data.
    */
   protected String serial = "";
   
   // the labels/keys of the various data fields...
   protected static final String ID = "id";
   
   protected static final String COMPANY = "company";
   protected static final String COMPANY_LABEL = "Company:";
   
   protected static final String CONTACT = "contact";
   protected static final String CONTACT_LABEL = "Contact:";
   
   protected static final String PRODUCT = "product";
   protected static final String PRODUCT_LABEL = "Product:";
   
   protected static final String ISSUEDATE = "issuedate";
   protected static final String ISSUEDATE_LABEL = "Date Issued:";
   
   protected static final String VALIDUNTIL = "validuntil";
   protected static final String VALIDUNTIL_LABEL = "Valid Until:";
   
   protected static final String TYPE = "type";
   protected static final String TYPE_LABEL = "Type:";

   protected static final String MAXRESOURCES = "maxresources";
   protected static final String MAXRESOURCES_LABEL = "Max:";

   protected static final String VERSIONS = "versions";
   protected static final String VERSIONS_LABEL = "Versions:";
   
   protected static final String ACTIVATIONS = "acts";
   protected static final String ACTIVATIONS_LABEL = "Activations:";
   
   public static final String TYPE_OEM = "OEM";
   public static final String TYPE_RETAIL = "Retail";
   public static final String TYPE_NONCOMMERCIAL = "Non-Commercial";
   
   public static final String licenseTypes[] =
      { TYPE_OEM, TYPE_RETAIL, TYPE_NONCOMMERCIAL };
   
   
   protected static final String ALL_ATTRIBS[] =
       { ID, COMPANY, CONTACT, PRODUCT, ISSUEDATE, VALIDUNTIL, TYPE, MAXRESOURCES, VERSIONS, ACTIVATIONS };

   /**
    * Parallel to ALL_ATTRIBS: index i of both arrays must describe the same term, or getNameForKey
    * reports the wrong label.
    */
   protected static final String ALL_ATTRIB_LABELS[] =
      { ID, COMPANY_LABEL, CONTACT_LABEL, PRODUCT_LABEL, ISSUEDATE_LABEL, VALIDUNTIL_LABEL, TYPE_LABEL, MAXRESOURCES_LABEL, VERSIONS_LABEL, ACTIVATIONS_LABEL };
   protected static final String SERIAL = "serial";
    // a date formatter.  All dates are converted with this formatter
    // effectively making them the same.  The date "stamp" includes
    // mm/dd/yy hh:mi:ss and the timezone.
    public static final SimpleDateFormat DATE_FORMAT =
       new SimpleDateFormat("MM/dd/yy HH:mm:ss z");
       
    // keystore holding the signing keys.
    protected static final String keyStoreFName =
       "com.obvelor.util.itkoKeys.res";
    protected static final String keyStorePassword =
       "KEYSTORE_PASSWORD_PLACEHOLDER";    
    public static String licenseKeyName = "itkoKey";

    
    /**
     * Every instance must use the same group and port to hear each other in ensureUniqueSerial.
     * The settings lisa.license.mcastGroup, lisa.license.mcastPort and lisa.license.mcastIf (a
     * network interface name, e.g. lo to stay on this machine) replace the defaults.
     */
    private static final String MC_IP_ADDR = System.getProperty("lisa.license.mcastGroup", "224.1.28.69");
    private static final int    MC_PORT = Integer.getInteger("lisa.license.mcastPort", 9876).intValue();
    private static final String MC_IF = System.getProperty("lisa.license.mcastIf");
    
    public static License makeDefaultInvalidLicense()
        {
        return new License();
        }
    /**
     * Constructor of new client (not a read one)...
     */
    public License()
        {
        // The id label is the key itself, which matches ALL_ATTRIB_LABELS.
        setLicenseTerm("id", ID, GUID.newGUIDHex());
        setLicenseTerm(COMPANY_LABEL, COMPANY, "");
        setLicenseTerm(CONTACT_LABEL, CONTACT, "");
        setLicenseTerm(PRODUCT_LABEL, PRODUCT, "");
        setLicenseTerm(ISSUEDATE_LABEL, ISSUEDATE, new Date());
        // A new license is not valid until it has been signed and reloaded, so these defaults are
        // only starting values for filling in.
        setLicenseTerm(VALIDUNTIL_LABEL, VALIDUNTIL, new Date());
        setLicenseTerm(PRODUCT_LABEL, PRODUCT, "");
        setLicenseTerm(TYPE_LABEL, TYPE, TYPE_NONCOMMERCIAL);
        setLicenseTerm(VERSIONS_LABEL, VERSIONS, "");
        setLicenseTerm(ACTIVATIONS_LABEL, ACTIVATIONS, "1");
        setLicenseTerm(MAXRESOURCES_LABEL, MAXRESOURCES, "0");
        }
    
    /**
     * Constructor for already-made ones...
     */
    public License(InputStream in) throws Exception
        {
        loadLicense(in);
        }
        
    /*****************************
     *
     * SETTERS & GETTERS!!
     *
     *****************************/
    
    public void setId(String hexString)
        {
        setLicenseTerm("id", ID, hexString);
        }
    
    public String getId()
        {
        return getLicenseTerm(ID);
        }
    
    public void setCompany(String comp)
        {
        setLicenseTerm(COMPANY_LABEL, COMPANY, comp);
        }
    
    public String getCompany()
        {
        return getLicenseTerm(COMPANY);
        }

    public void setContact(String contact)
        {
        setLicenseTerm(CONTACT_LABEL, CONTACT, contact);
        }
    
    public String getContact()
        {
        return getLicenseTerm(CONTACT);
        }
    
    public void setProduct(String prod)
        {
        setLicenseTerm(PRODUCT_LABEL, PRODUCT, prod);
        }
    
    public String getProduct()
        {
        return getLicenseTerm(PRODUCT);
        }

    
    
    // here is the single point of setting string val in attribs..
    private void setLicenseTerm(String name, String key, String val)
        {
        // The key is the lookup identity and name is only the display label. Setting an existing
        // key replaces both the label and the value in place, never adding a second entry.
        Parameter t = attribs.getParameter(key);
        if (t == null)
            {
            attribs.addParameter(new Parameter(name, key, val));
            }
        else
            {
            t.setName(name);
            t.setValue(val);
            }
        }
    
    private void setLicenseTerm(String name, String key, Date d)
        {
        // Dates are stored as text in DATE_FORMAT, so they round-trip through getLicenseTermDate
        // only at one-second resolution.
        String s = DATE_FORMAT.format(d);
        setLicenseTerm(name, key, s);
        }
        
    private String getLicenseTerm(String key)
        {
        Parameter t = attribs.getParameter(key);
        if (t == null)
            {
            return "";
            }
        else
            {
            return t.getValue();
            }
        }

    private Date getLicenseTermDate(String key)
        {
        if (cat.isDebugEnabled())
            {
            cat.debug("getLicenseTermDate parsing "+key);
            }
        String s = getLicenseTerm(key);
        // A value without a time part, such as "04/03/00", is stretched to the end of that day in
        // the local zone. The zone's short name follows whether daylight time applies today, not
        // on the stored date.
        if (s.indexOf(':') == -1)  // indicates no time portion
            {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            boolean isDST = tz.inDaylightTime(new Date());
            s = s + " 23:59:59 " + tz.getDisplayName(isDST, TimeZone.SHORT);
            }
        if (s == null || s.length() <= 0)
            {
            return null;
            }
        else
            {
            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // match DATE_FORMAT. Callers treat a null valid-until date as no expiry.
            ParsePosition pos = new ParsePosition(0);
            return DATE_FORMAT.parse(s, pos);
            }
        }
    
    public void setIssueDate(Date issueDate)
        {
        setLicenseTerm(ISSUEDATE_LABEL, ISSUEDATE, issueDate);
        }

    public Date getIssueDate()
        {
        return getLicenseTermDate(ISSUEDATE);
        }

    public void setValidUntilDate(Date vuDate)
        {
        setLicenseTerm(VALIDUNTIL_LABEL, VALIDUNTIL, vuDate);
        }

    public Date getValidUntilDate()
        {
        return getLicenseTermDate(VALIDUNTIL);
        }
    
    /**
     * Returns the reason the license is/isNotValid: 0 if valid, -1 if
     * tampered with, -2 if expired, -3 if the version is not supported.
     */
    public int getNotValidCause(Date asOf, String prodVersion)
        {
        // The checks run in the same order as in isLicenseValid: signature, then expiry, then
        // version. Keep the two methods in step so the cause code agrees with the boolean result.
        if (!valid)
            {
            cat.error("License was tampered with!");
            return -1;
            }
        Date d = getValidUntilDate();
        if (cat.isDebugEnabled())
            {
            cat.debug("valid until date is "+DATE_FORMAT.format(d));
            }
        if (d != null && d.before(asOf))
            {
            return -2;
            }
        if (prodVersion != null)
            {
            if (!isVersionSupported(prodVersion))
                {
                return -3;
                }
            }
        return 0;
        }
    
    
    public boolean isLicenseValid(Date asOf)
        {
        return isLicenseValid(asOf, null);
        }
    
    /**
     * Determines whether or not the given License has expired, is tampered
     * with, etc.
     *
     * @param asOf Date- usually the current date from the current client system.
     * @param prodVersion String- the product version that we're checking
     */
    public boolean isLicenseValid(Date asOf, String prodVersion)
       {
        // most important check...
       if (!valid)
           {
           cat.error("License was tampered with!");
           return false;
           }
       Date d = getValidUntilDate();
       if (cat.isDebugEnabled())
           {
           cat.debug("valid until date is "+DATE_FORMAT.format(d));
           cat.debug("asOf is "+DATE_FORMAT.format(asOf));
           }
       // Expiry is strict: a license whose valid-until equals asOf still passes.
       if (d != null && d.before(asOf))
           {
           return false;
           }
       if (prodVersion != null)
           {
           if (!isVersionSupported(prodVersion))
               {
               return false;
               }
           }
       return true;
       }
    
    /**
     * Gives how many days, inclusive, that the license is valid.  If this
     * license is no longer valid, we return 0 (which is the same as 0 days until
     * it's valid).  A return value of "-1" means there is no expiration date
     * for this license.
     */
    public int getDaysUntilExpires(Date asOf)
        {
        // An expired, tampered or version-mismatched license reports 0 days, not a negative count.
        if (!isLicenseValid(asOf))
            {
            return 0;
            }
        Date validUntil = getValidUntilDate();
        if (validUntil == null)
            {
            // -1 is only reached when the valid-until term is missing or cannot be parsed.
            return -1;
            }
        // The +1 makes the count inclusive. With asOf at noon and validUntil at 23:59:59 the next
        // day, the gap is about 36 hours, so 1 + 1 = 2 days.
        return daysBetweenDates(asOf, validUntil)+1;
        }
    
    /**
     * Gives the whole days difference between the two dates.
     * This returns the actual difference, so usually add 1 to get a user-friendly
     * number...
     */
    public static int daysBetweenDates(Date date1, Date date2)
        {
        int result = 0;
        // Gets difference in milliseconds
        long DAYFACTOR = 1000 * 60 * 60 * 24;
        if (date1 != null && date2 != null)
            {
            // Integer division truncates toward zero. A 36-hour gap gives 1 and a 12-hour gap in
            // either direction gives 0.
            result = (int)((date2.getTime() - date1.getTime()) / DAYFACTOR);
            }
        return result;
        }
    
    public void setType(String typ)
        {
        setLicenseTerm(TYPE_LABEL, TYPE, typ);
        }

    public String getType()
        {
        return getLicenseTerm(TYPE);
        }

    /**
     *
     * @return  true if the license is non commercial, false otherwise.
     */
    public boolean isNonCommerical() 
        {
        String typ = getType();
        // The comparison is exact and case-sensitive against TYPE_NONCOMMERCIAL.
        return typ.equals(TYPE_NONCOMMERCIAL);
        }
        
    public void setMaxResources(String label, int count)
        {
        // The label is chosen by the caller and can be read back through getMaxResourcesLabel.
        setLicenseTerm(label, MAXRESOURCES, String.valueOf(count));
        }

    public String getMaxResourcesLabel()
        {
        Parameter t = attribs.getParameter(MAXRESOURCES);
        if (t == null)
            {
            return null;
            }
        return t.getName();
        }
    
    public int getMaxResources()
        {
        try
            {
            Parameter t = attribs.getParameter(MAXRESOURCES);
            if (t == null)
                {
                return -1;
                }
            // A missing or non-numeric max term gives -1. A new license stores "0".
            return Integer.parseInt(t.getValue());
            }
        catch (Exception ex)
            {
            return -1;
            }
        }

    /**
     * Sets the versions that this license supports.  Pass in a comma-delimited
     * list of strings, which can be "1.1" or "1.1,1.0" or "1.1.1,1.0.0,1.1", etc.
     */
    public void setVersions(String versions)
        {
        setLicenseTerm(VERSIONS_LABEL, VERSIONS, versions);
        }

    /**
     * Returns a comma-delimited string of versions.
     */
    public String getVersions()
        {
        return getLicenseTerm(VERSIONS);
        }


    public void setActivations(int count)
        {
        setLicenseTerm(ACTIVATIONS_LABEL, ACTIVATIONS, String.valueOf(count));
        }
    
    public int getActivations()
        {
        String s = getLicenseTerm(ACTIVATIONS);
        if (StrUtil.isEmpty(s))
            {
            return 1;
            }
        else
            {
            // An unparseable count falls back to 1, the same as an empty one.
            int count = 1;
            try
                {
                count = Integer.parseInt(s);
                }
            catch (Exception e)
                {
                cat.debug("Error parsing activation count", e);
                }
            return count;
            }
        }

    /**
     * Given a version (like "1.0.1.2"), return true if the license will
     * support it, else false.
     * The rule is like a software upgrade; if the license is good for
     * version "1.0", then you must support all up to "1.0.X". But be
     * cautious, if you add "1.0", then "1.0.0.2" is also supported.
     */
    public boolean isVersionSupported(String version)
        {
        try
            {
            StringTokenizer st = new StringTokenizer(getVersions(), ",");
            while (st.hasMoreTokens())
                {
                String tv = st.nextToken();
                if (tv.length() > version.length())
                    {
                    // the given version is shorter; it must be a prefix
                    // of the licensed version.
                    if (tv.startsWith(version))
                        {
                        return true;
                        }
                    }
                else
                    {
                    if (version.startsWith(tv))
                        {
                        return true;
                        }
                    }
                }
            return false;
            }
        catch (Exception ex)
            {
            // Any runtime failure while matching, such as a null version, counts as unsupported.
            return false;
            }
        }
    
    
    /**
     * Allow you to set your own license terms (from other sources),
     * but make sure your label/key combination does not conflict
     * with anything that already exists!!
     */
    public void setCustomLicenseTerm(String label, String key, String value)
        {
        setLicenseTerm(label, key, value);
        }
    
    /**
     * Allow you to read back a key you set, or one of the
     * defaults, etc.
     */
    public String getCustomLicenseTerm(String key)
        {
        return getLicenseTerm(key);
        }

    /**
     * Gets a list of all the label/key/value sets that exist
     * in the License. These will NOT have the Serial number,
     * intentionally.  Returns objects of type <code>Parameter</code>.
     */
    public Enumeration allLicenseTerms()
        {
        // The serial never appears here because loadLicense removes it from attribs.
        return attribs.terms();
        }
        
        
    /*****************************
     *
     * LOAD LICENSE!!
     *
     *****************************/
        
        
    /**
     * Loads the license; this checks the validity 
     * and that the license has not been tampered with.
     *
     * A license can be a stream (xml format), an already parsed
     * Document, or an encoded String of characters.
     */
    public void loadLicense(String encodedString) throws Exception
       {
       // The decoded text must be the XML produced by saveLicense. It is then validated like a
       // file.
       String decoded = StrUtil.decodeString(encodedString);
       ByteArrayInputStream bs = new ByteArrayInputStream(decoded.getBytes("UTF-8"));
       loadLicense(bs);
       }
    
    public void loadLicense(InputStream in) throws Exception
       {
       loadLicense(in, true);
       }

    public void loadLicense(Document document) throws Exception
       {
       loadLicense(document, true);
       }

    private void loadLicense(InputStream in, boolean validate)
        throws Exception
       {
       try
          {
          Document doc = XMLUtils.openXMLDoc(in);
          loadLicense(doc, validate);
          }
       catch (Exception ex)
          {
          // Every failure here, including a missing serial, reaches the caller as a plain
          // Exception carrying only the original message text.
          throw new Exception("LISA Licensing Exception: nested exception "+
              ex.toString());
          }
        }
            
    private void loadLicense(Document doc,
                     boolean validate)
        throws Exception
        {
        Element root = doc.getDocumentElement();
        attribs = new ParameterList(root);
        if (cat.isDebugEnabled())
            {
            cat.debug(root.toString());
            }
        // The serial is stored as an ordinary element but is not part of the signed data, so it is
        // removed from attribs here. After that, getWhatToSign covers only the terms, just as it
        // did in saveLicense, which writes the terms before adding the serial.
        serial = attribs.getParameterValue(SERIAL);
        attribs.removeParameter(SERIAL);
        // With validate false, as in signExistingLicense, the terms are taken as they are and
        // valid is left unchanged. For a fresh instance that means it stays false.
        if (validate)
            {
            // A missing serial is an error only when validating. The caller sees this exception
            // wrapped by loadLicense(InputStream, boolean).
            if (serial == null)
                {
                throw new Exception("Licensing Exception: "+
                    "File has no serial code.");
                }
            boolean ok = validateLic(serial);
            if (!ok)
                {
                // A failed signature check leaves no terms behind. Getters then return "",
                // getMaxResources returns -1 and getActivations returns 1, so nothing from the
                // rejected file can be read.
                attribs = new ParameterList();
                cat.error("LISA Licensing Exception: "+
                    "License File Tampered.");
                }
            else
                {
                valid = true;
                }
            }
    }

    /**
     * Given an application name, join a multicast group.
     * This means, the application that is associated with this license should
     * ensure it only starts once on its network segment.  To do this, it multicasts
     * a message that contains an identification of itself (the serial, the appName,
     * and a random number).  A background thread then listens; if another packet
     * comes in that "belongs" to it (same serial and appName), the callback is run.
     */
    public void ensureUniqueSerial(String appName, Runnable dupeCallback)
        {
        try
            {
            if (cat.isDebugEnabled())
                {
                cat.debug("Serial is "+serial);
                }
            InetAddress group = InetAddress.getByName(MC_IP_ADDR);
            MulticastSocket s = new MulticastSocket(MC_PORT);
            if (MC_IF != null) s.setNetworkInterface(NetworkInterface.getByName(MC_IF));
            s.joinGroup(group);
            int r = java.lang.Math.abs(new Random(System.currentTimeMillis()).nextInt());
            // Each run tags its announcement with a random number, so it can tell its own packet
            // from another instance using the same serial and appName.
            String packet = this.serial+appName+r;
            DatagramPacket me = new DatagramPacket(packet.getBytes(), packet.length(), group, MC_PORT);
            s.send(me);
            Thread t = new Thread(new Runnable()
                {
                public void run()
                    {
                    int count = 0;
                    while (true)
                        {
                        try
                            {
                            byte buf[] = new byte[4096];
                            DatagramPacket recv = new DatagramPacket(buf, buf.length);
                            s.receive(recv);
                            String otherGuy = new String(recv.getData(), recv.getOffset(), recv.getLength());
                            // Only packets starting with this serial plus appName are considered.
                            // The looped-back copy of our own packet equals packet exactly and is
                            // not counted.
                            if (otherGuy.startsWith(serial+appName))
                                {
                                if (!otherGuy.equals(packet))
                                    count++;
                                }
                            // count is never reset, so once another instance has been heard, the
                            // callback runs again after every later received packet.
                            if (count > 0)
                                {
                                dupeCallback.run();
                                }
                            }
                        catch (Exception ex)
                            {
                            // Receive errors are logged and the loop keeps listening.
                            cat.error("Exception",ex);
                            }
                        }
                    }
                });
            // Daemon, so the listener never keeps the JVM alive by itself.
            t.setDaemon(true);
            t.start();
            }
        catch (Exception ex)
            {
            // If joining or sending fails, no listener is started and the callback never runs.
            cat.error("Exception",ex);
            }
        }
        
    /*****************************
     *
     * SAVE LICENSE!!
     *
     *****************************/

    /**
     * Returns the xml representation of this License.
     *
     * @exception Exception throws if general problems occur
     */
    public String toXml() throws Exception
        {
        StringWriter writer = new StringWriter();
        saveLicense(new PrintWriter(writer), "KEY_PASSWORD_PLACEHOLDER");
        return writer.toString();
        }

    /**
     * Generates the encoded license text block, signed with the given key.
     * Returns null if generation fails.
     */
    public String generateLicenseTextBlock(String key)
        {
        String licText = null;
        try
            {
            StreamHelp.BufferWriter bw = new StreamHelp.BufferWriter(1024);
            saveLicense(bw.getPW(), key);
            licText = bw.close();
            // The reverse is loadLicense(String), which decodes the block and reads it as UTF-8
            // XML.
            licText = StrUtil.encodeString(licText);
            }
        catch (Exception ex)
            {
            cat.error("Exception: "+ex.getMessage(), ex);
            }
        // Null means encoding or signing failed, and the exception has already been logged.
        return licText;
        }

   /**
    * Saves the license to the given writer.
    *
    * @param key if null, saves the contents as unsigned 
    * (and a potentially invalid license).
    */
   public void saveLicense(PrintWriter ps, String key)
       throws IOException, Exception
      {
      // A null term list writes nothing at all, not even the XML header.
      if (attribs == null)
          {
          return;
          }
      ps.println("<?xml version=\"1.0\" ?>");
      ps.println();
      ps.println("<!-- license generated "+new Date().toString()+" -->");
      ps.println("<LISALicense>");
      ps.println();
      // Terms must be written before the serial, and in the same form that getWhatToSign produces,
      // because loading strips the serial and verifies against the remaining terms.
      attribs.writeSimpleUnsafeXML(ps, 4);
      // Without a key no serial element is written, and loading such a file with validation
      // throws.
      if (key != null)
          {
          ps.print("    <"+SERIAL+">");
          String news = SignatureSupport.generateSignature(
              keyStoreFName, keyStorePassword, licenseKeyName,
              key,
              getWhatToSign());
          ps.print(news);
          ps.println("</"+SERIAL+">");
          }
      ps.println();
      ps.println("</LISALicense>");
      }
   
   private static void signExistingLicense(String fname, String key)
       throws FileNotFoundException, IOException, Exception
       {
       License l = new License();
       FileInputStream fs = new FileInputStream(fname);
       // Loaded without validation because the input is not signed yet. Any old serial is dropped
       // from attribs and replaced by a fresh signature over the current terms.
       l.loadLicense(fs, false);
       fs.close();
       // The signed output overwrites the input file.
       StreamHelp.FileWriter fw = new StreamHelp.FileWriter(fname);
       l.saveLicense(fw.getPW(), key);
       fw.close();
       }
    
    /*****************************
     *
     * OTHER ROUTINES
     *
     *****************************/
    
   private boolean validateLic(String serial)
       {
       try
          {
          boolean v = SignatureSupport.verifyDataSigned(
              keyStoreFName, keyStorePassword, licenseKeyName, 
              serial, getWhatToSign());
          return v;
          }
       catch (Exception ex)
          {
          cat.error("Trying to validateLic()", ex);
          return false;
          }
       }
   
   private String getWhatToSign()
       {
       return attribs.toArgumentString();
       }
       
    
    //  Method to display the command syntax
    //
    private static void usage()
        {
        PrintStream out = System.out;
        out.println("Usage: java -Djava.security.policy=[policyfile] ");
        out.println("       com.obvelor.util.license.License ");
        out.println(" [-j] [-c] [-d] [-v] [-e] [license.file] ");
        out.println();
        out.println(" -j will display this screen.");
        out.println(" -c will create a new License file with the name [license.file], see below... ");
        out.println(" -d will display the info contained in the given [license.file] to the screen.");
        out.println(" -v will validate that a given license.file is valid for use. ");
        out.println();
        out.println(" Creating Licenses: ");
        out.println(" To create a License file:");
        out.println("   Use -k and provide a filled out non-serialized license in the given [license.file], ");
        out.println("   and this utility will \"sign\" it such that it becomes a valid one.");
        out.println("    the -k must be followed by a key, like -c lisalic.xml -k mykey");
        out.println();
        out.println(" -e will display the license text block for the given license file. (we need -k too)");
        out.println("    ex: License -e license.lic -k mykey");
        out.println(" -z fileWithTextBlock will convert a license text block into a license file's contents.");
        }
    
    
    //  Default main which executes the command syntax
    //
    public static void main(String args[])
        {
        // do this one time; is good for shell usage.
        BasicConfigurator.configure();

        Category cat = Category.getInstance(License.class.getName());
        // WARN hides the debug logging of the license methods during shell use.
        Category.getRoot().setPriority(Priority.WARN);
        
        PrintStream out = System.out;
        // Only the second character of the flag is read, so "-c" and "/c" act the same. The banner
        // is skipped for 'e' so that standard output holds only the text block.
        if (args[0].charAt(1) != 'e')
            {
            out.println("License maintenance, (c) 2000-2001, Example Corp.  All Rights Reserved.");
            }
        try
            {
            switch (args[0].charAt(1))
                {
                case 'c':
                    doCreate(args);
                    break;
                case 'd':
                    doDisplay(args);
                    break;
                case 'e':
                    encode2TextBlock(args);
                    break;
                case 'j':
                    usage();
                    break;
                case 't':
                    testUniqueSerial(args);
                    break;
                case 'v':
                    doValidate(args);
                    break;
                case 'z':
                    decodeTextBlock(args);
                    break;
                default:
                    throw new IllegalArgumentException("null");
                }
            }
        catch (Throwable tw)
            {
            tw.printStackTrace();
            System.exit(1);
            }
        }
    
    
    
    
    
    
    private static void testUniqueSerial(String args[])
        {
        PrintStream out = System.out;
        try
            {
            License l = new License(StreamHelp.fileOpener(args[1]));
            out.println("License terms for ");
            out.print(args[1]);
            out.println(":");
            displayLicenseInfo(out, l);
            out.println("Now I'm going to hang out on the network.  " +
                "See if someone dies b/c of me...");
            l.ensureUniqueSerial("app", new Runnable()
                {
                public void run()
                    {
                    out.println("We got caught!!!!  We'll shut down.");
                    System.exit(1);
                    }
                });
            while (true)
                {
                // Blocks on standard input to keep the process alive while the daemon listener
                // runs.
                System.in.read();
                }
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
    
    
    public static void doDisplay(String args[])
        {
        PrintStream out = System.out;
        try
            {
            License l = new License(StreamHelp.fileOpener(args[1]));
            out.println("License terms for ");
            out.print(args[1]);
            out.println(":");
            displayLicenseInfo(out, l);
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
    
    
    public static void displayLicenseInfo(PrintStream out, License l)
        {    
        try
            {
            // display...
            {
            for (int i=0;i<60;i++)
                {
                out.print("-");
                }
            }
            out.println();
            printPadTo(out, "Name", 20);
            printPadTo(out, "Key", 20);
            out.println("Value");
            Enumeration e = l.allLicenseTerms();
            while (e.hasMoreElements())
                {
                Parameter t = (Parameter)e.nextElement();
                printPadTo(out, getNameForKey(t.getKey()), 20);
                printPadTo(out, t.getKey(), 20);
                out.println(t.getValue());
                }
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
    
    private static String getNameForKey(String attribKey)
        {
        // Keys are matched without regard to case. Custom keys show "n/a" as their name.
        for (int i=0;i<ALL_ATTRIBS.length;i++)
            {
            if (ALL_ATTRIBS[i].equalsIgnoreCase(attribKey))
                {
                return ALL_ATTRIB_LABELS[i];
                }
            }
        return "n/a";
        }
        
    private static void printPadTo(PrintStream out, String s, int len)
        {
        // Cuts or pads to exactly len columns, e.g. "Valid Until:" (12 chars) gets 8 spaces at
        // width 20. A value of exactly len chars runs straight into the next column.
        if (s.length() > len)
            {
            s = s.substring(0, len);
            }
        out.print(s);
        for (int i=s.length();i<len;i++)
            {
            out.print(" ");
            }
        }
    
    public static void doValidate(String args[])
        {
        PrintStream out = System.out;
        try
            {
            License l = new License(StreamHelp.fileOpener(args[1]));
            // The exit status is 0 when the license is valid now and 1 otherwise.
            if (l.isLicenseValid(new Date()))
                {
                out.println("Given license file IS currently valid.");
                System.exit(0);
                }
            else
                {
                out.println("Given license file is NOT currently valid.");
                System.exit(1);
                }
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
    
    
    public static void doCreate(String args[])
        {
        ParameterList attribs = null;
        
        try
            {
            String fname = args[1];
            // Only the "-c file -k key" form does any work. Every other form prints usage and
            // exits with status 1.
            if (args[2].equalsIgnoreCase("-k"))
                {
                signExistingLicense(fname, args[3]);
                return;
                }
            usage();
            System.exit(1);
            License l = new License();
            l.attribs = attribs;
            StreamHelp.FileWriter fw = new StreamHelp.FileWriter(fname);
            l.saveLicense(fw.getPW(), null);
            fw.close();
            }
        catch (FileNotFoundException fnfe)
            {
            System.out.println("Requested license file not found.");
            System.exit(1);
            }
        catch (IOException ioe)
            {
            System.out.println("IO error on license file.");
            System.exit(1);
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }

    
    public static void encode2TextBlock(String args[])
        {
        // Expects exactly "-e file -k key". The third argument is not checked, and the key is
        // taken from the fourth.
        if (args.length != 4)
            {
            usage();
            System.exit(1);
            }
        String fname = args[1];
        String key = args[3];
        try
            {
            License l = new License();
            // This load validates, so the file must already carry a serial or loading throws.
            l.loadLicense(StreamHelp.fileOpener(fname));
            String block = l.generateLicenseTextBlock(key);
            System.out.println(block);
            System.exit(0);
            }
        catch (FileNotFoundException fnfe)
            {
            System.out.println("Requested license file not found.");
            System.exit(1);
            }
        catch (IOException ioe)
            {
            System.out.println("IO error on license file.");
            System.exit(1);
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
        
    public static void decodeTextBlock(String args[])
        {
        if (args.length != 2)
            {
            usage();
            System.exit(1);
            }
        try
            {
            String licText = StreamHelp.readFileIntoString(args[1]);
            License l = new License();
            // The block is validated on load, so a rejected block displays an empty term table.
            l.loadLicense(licText);
            displayLicenseInfo(System.out, l);
            }
        catch (FileNotFoundException fnfe)
            {
            System.out.println("Requested file not found.");
            System.exit(1);
            }
        catch (IOException ioe)
            {
            System.out.println("IO error on file.");
            System.exit(1);
            }
        catch (Exception ex)
            {
            System.out.println("Exception, likely bad parameter: "+
                ex.toString());
            usage();
            System.exit(1);
            }
        }
    
    }
