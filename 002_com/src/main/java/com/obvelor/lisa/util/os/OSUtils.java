/*
 * Static helpers that sort the host operating system into single-bit integer codes, parse the
 * running JVM's version, convert Windows paths to 8.3 short names through JNIWrapper calls into
 * kernel32, and resolve the local host's address and names. The OS code is read lazily from the
 * os.name property on the first getOperatingSystem call and cached in static fields that every
 * isXxx test reads. The JVM version fields and the local host address and names are filled once by
 * static initializers when the class loads, in textual order, so their getters only return
 * precomputed values. The process handle or pid lookup and the heap and CPU reports are
 * independent helpers.
 */
package com.obvelor.lisa.util.os;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.lisa.app.helpers.LisaCoreHelper;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.StrUtil;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.ModuleITKOUtils;
import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.LastErrorException;
import com.jniwrapper.win32.system.Kernel32;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

public class OSUtils {
    private static final Logger log = Logger.getLogger("com.obvelor.lisa.util.os.OSUtils");
    /**
     * Looked up once at class load; getCpuInfo only delegates to this helper.
     */
    private static final LisaCoreHelper LISA_CORE_HELPER;

    static {
        LISA_CORE_HELPER = (LisaCoreHelper) ModuleUtils.getModuleHelper(LisaCoreHelper.class);
    }

    /**
     * Each OS code is a distinct power of two, so a code can be tested against the masks below
     * with a bitwise AND; OS_OTHER (0) matches no mask.
     */
    public static final int OS_OTHER = 0;
    public static final int OS_WINNT = 1;
    public static final int OS_WIN95 = 2;
    public static final int OS_WIN98 = 4;
    public static final int OS_SOLARIS = 8;
    public static final int OS_LINUX = 16;
    public static final int OS_HP = 32;
    public static final int OS_AIX = 64;
    public static final int OS_IRIX = 128;
    public static final int OS_SUNOS = 256;
    public static final int OS_DEC = 512;
    public static final int OS_OS2 = 1024;
    public static final int OS_MAC = 2048;
    public static final int OS_WIN2000 = 4096;
    public static final int OSX_MAC = 8192;
    public static final int OS_WINXP = 16384;
    public static final int OS_WIN2003 = 32768;
    public static final int OS_VISTA = 65536;
    
    public static final int OS_WINDOWS7 = 131072;
    public static final int OS_WIN2008 = 262144;
    public static final int OS_WINDOWS8 = 524288;
    public static final int OS_WIN2012 = 1048576;
    public static final int OS_WINDOWS10 = 2097152;
    
    /**
     * 4182023 is the sum of all twelve Windows codes:
     * 1+2+4+4096+16384+32768+65536+131072+262144+524288+1048576+2097152, so isWindows is true for
     * any of them.
     */
    public static final int OS_WINDOWS_MASK = 4182023;
    /**
     * 9208 is 8+16+32+64+128+256+512+8192, so Solaris, Linux, HP, AIX, Irix, SunOS, Digital UNIX
     * and OSX_MAC count as Unix, while OS_MAC and OS_OS2 fall in neither mask.
     */
    public static final int OS_UNIX_MASK = 9208;
    /**
     * -1 means detection has not run yet; getOperatingSystem sets this and osName together on its
     * first call.
     */
    private static int os = -1;
    private static String osName = null;

    @NonNls
    public static final int getOperatingSystem() {
        if (os == -1) {
            osName = java.lang.System.getProperty("os.name");
            // Most names must match exactly, but Windows Server 2008, Windows Server 2012, Windows
            // 10 and SunOS are matched by prefix; "Windows 8.1" shares the Windows 8 code,
            // "Windows NT (unknown)" gets the Vista code, and names starting with SunOS get
            // OS_SOLARIS (8). Any name not listed, such as "Windows 11", becomes OS_OTHER (0), so
            // isWindows and isUnix are both false for it.
            if ("Windows NT".equals(osName))
                os = 1;
            else if ("Windows 95".equals(osName))
                os = 2;
            else if ("Windows 98".equals(osName))
                os = 4;
            else if ("Windows 2000".equals(osName))
                os = 4096;
            else if ("Windows 2003".equals(osName) || "Windows Server 2003".equals(osName))
                os = 32768;
            else if ("Windows XP".equals(osName))
                os = 16384;
            else if("Windows Vista".equals(osName) || "Windows NT (unknown)".equals(osName))
                os = 65536;
            else if("Windows 7".equals(osName))
            	os = 131072;
            else if(osName.startsWith("Windows Server 2008"))
            	os = 262144;
            else if("Windows 8".equals(osName)) 
            	os = 524288;
            else if("Windows 8.1".equals(osName)) 
            	os = 524288;
            else if(osName.startsWith("Windows Server 2012"))
            	os = 1048576;
            else if(osName.startsWith("Windows 10"))
            	os = 2097152;
            else if("Solaris".equals(osName))
                os = 8;
            else if (osName.startsWith("SunOS"))
            	os = 8;
            else if ("Linux".equals(osName))
                os = 16;
            else if ("HP-UX".equals(osName))
                os = 32;
            else if ("AIX".equals(osName))
                os = 64;
            else if ("Irix".equals(osName))
                os = 128;
            else if ("SunOS".equals(osName))
                os = 256;
            else if ("Digital UNIX".equals(osName))
                os = 512;
            else if ("OS/2".equals(osName))
                os = 1024;
            else if ("Mac OS".equals(osName))
                os = 2048;
            else if ("Mac OS X".equals(osName))
                os = 8192;
            else
                os = 0;
        }
        return os;
    }
    
    /**
     * Calls getOperatingSystem only so that osName is filled, then returns the raw os.name value
     * rather than the code.
     */
    public static String getOperatingSystemName() {
    	getOperatingSystem();
    	return osName;
    }

    public static final boolean isWindows() {
        return (getOperatingSystem() & OS_WINDOWS_MASK) != 0;
    }
    
    /**
     * Returns true for the Vista, 7, Server 2008, 8 or 8.1, Server 2012 and 10 codes; false for
     * the six older Windows codes and for every non-Windows or unrecognised system.
     */
    public static final boolean isModernWindows() {
    	//has to be windows		
    	if (!isWindows())
    		return false;
    	
    	//check for exclusions
    	int os = getOperatingSystem(); 	
    	switch(os) {
    		case OS_WIN95:
    		case OS_WIN98:
    		case OS_WINNT:
    		case OS_WINXP:
    		case OS_WIN2000:
    		case OS_WIN2003:
    			return false;
    	}
    	
    	//if we got here we are on a Windows OS that is not in the exclude list.
    	return true;
    }
    
    public static final boolean isDoingNativeWindows()
    {
        return isWindows();
    }

    public static final boolean isUnix() {
        return (getOperatingSystem() & OS_UNIX_MASK) != 0;
    }
    
    /**
     * Exact equality, so only the single OS_LINUX code passes.
     */
    public static final boolean isLinux() {
        return getOperatingSystem() == OS_LINUX;
    }
    
    public static final boolean isOSX() {
		return getOperatingSystem() == OSX_MAC;
	}

    /**
     * Compares only the first two dot-separated parts of os.version. For need (6, 1): "10.0" has
     * major 10 >= 7 and returns true at once, "6.1" returns 1 >= 1, true, "6.0" returns false, and
     * a value without a dot, like "10", fails the length check. A non-numeric part makes valueOf
     * throw, which is logged and treated as false.
     */
    public static final boolean isAtLeastVersion(int needMajor, int needMinor) {
        final String[] osVer = System.getProperty("os.version", "").split("\\.");
        if (osVer.length < 2) {
            return false;
        }
        try {
            final int major = Integer.valueOf(osVer[0]);
            if (major < needMajor) {
                return false;
            } else if (major >= needMajor + 1) {
                return true;
            }
            final int minor = Integer.valueOf(osVer[1]);
            return minor >= needMinor;
        } catch (Exception e) {
            log.error("Error getting os version", e);
            return false;
        }
    }

    /**
     * Converts each ';'-separated entry of the given path to its Windows 8.3 short form.
     * On non-Windows systems the path is returned unchanged.
     * @param longFileName the fully expanded filename
     * @return a String value representing a potentially shorter windows file name
     * @throws FileNotFoundException if a path entry could not be found
     */
    public static String buildWindowsFriendlyPath(String longFileName) throws FileNotFoundException {
        // The empty check comes before the OS check, so callers on every platform get
        // IllegalArgumentException for null or empty input.
        if (StrUtil.isEmpty(longFileName)) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.21", new String[0]));
        }
        if (!isWindows()) {
                return longFileName;
        } 
        
        log.debug("buildWindowsFriendlyPath - " + longFileName.getBytes().length + " About to get shortPath for " + longFileName);
        StringBuffer path = new StringBuffer();
        // Each ';'-separated entry is shortened on its own. With two or more entries a ';' follows
        // every one, the last included, so "a;b" becomes "A;B;"; a single entry gets no separator.
        // A FileNotFoundException from any entry stops the whole conversion.
        final String[] pathParts = longFileName.split(";");
        for (int i = 0 ; i < pathParts.length ; i++) {
            path.append(getShortPath(pathParts[i]));
            if (pathParts.length > 1) {
                path.append(";");
            }
        }
        
        return path.toString();
    }
    
    /**
     * Uses JNIWrapper to call the kernel32 GetShortPathNameW to retrieve the needed buffer size for the 8.3 Windows
     * file name.  That buffer is then filled and, if no file-not-found errors are encountered, the short path to the
     * file (including its name) is returned.
     * @throws FileNotFoundException - if the GetShortPathNameW call reports it received an error because the file or the
     *  path to the file could not be found.   
     * @param longFilePath the long path to convert
     * @return the 8.3 short path
     */
    private synchronized static String getShortPath(String longFilePath) throws FileNotFoundException  {
        // synchronized makes concurrent callers run the two GetShortPathNameW calls below one at a
        // time.
        final Function getShortPathNameW = Kernel32.getInstance().getFunction("GetShortPathNameW");
        final Str longPath = new Str(longFilePath, true);
        log.debug("Length of longPath Str: " + longPath.getLength());
        final UInt32 retVal = new UInt32();

        // The first call passes no buffer and a size of 0, so the function only reports the length
        // the short path needs, in retVal; the value invoke returns is treated as the Win32 error
        // code.
        long errorCode = getShortPathNameW.invoke(retVal, longPath, new Pointer.Void(), new UInt32(0));

        // Win32 codes 2 and 3 are file-not-found and path-not-found; only a zero result together
        // with one of them raises here.
        if (retVal.getValue() == 0 && (errorCode == 2 || errorCode == 3)) {
            throw new FileNotFoundException(String.format(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.23", new String[0]), longFilePath));
        }
        // One extra character is reserved for the terminating null, as the reported length
        // excludes it.
        final int bufferSizeForShortPath = (int)retVal.getValue() + 1;

        final Str shortPath = new Str(bufferSizeForShortPath, true);
        // The second call fills the buffer sized from the first; again only codes 2 and 3 raise,
        // after being logged with the system message.
        errorCode = getShortPathNameW.invoke(retVal, longPath, shortPath, new UInt32(bufferSizeForShortPath));
        if (errorCode == 2 || errorCode == 3) {
            final LastErrorException except = new LastErrorException(errorCode);
            log.error("There was an error getting the 8.3 name for " + longFilePath + ".  Error was " + except.getErrorMessage());
            throw new FileNotFoundException(String.format(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.23", new String[0]), longFilePath));
        }

        return shortPath.getValue();
    }

    private static int JVMMajor = -1;
    private static int JVMMinor = -1;
    /**
     * Default taken from resources; it stays when java.version has no third dot-separated part.
     */
    private static String JVMRevision = ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.24", new String[0]);

    static {
        // Runs after the field initializers above it, so the parsed values overwrite the -1 and
        // resource defaults.
        setupJVMVersion();
    }

    public static int getJVMMajorRelease() {
        return JVMMajor;
    }

    public static int getJVMMinorRelease() {
        return JVMMinor;
    }

    public static String getJVMRevision() {
        return JVMRevision;
    }

    public static boolean isJVMVersion13Plus() {
        // With 1.x numbering, "1.3" passes because minor 3 >= 3; any major above 1, such as 11,
        // passes regardless of minor.
        return (getJVMMajorRelease() > 1 || (getJVMMajorRelease() == 1 && getJVMMinorRelease() >= 3));
    }

    /**
     * These checks follow the 1.x numbering: for "1.6.0_45" major is 1 and minor 6, so 13Plus
     * through 16Plus are all true; from "9" on the major number alone counts.
     */
    public static boolean isJVMVersion14Plus() {
        return (getJVMMajorRelease() > 1 || (getJVMMajorRelease() == 1 && getJVMMinorRelease() > 3));
    }

    public static boolean isJVMVersion15Plus() {
        return (getJVMMajorRelease() > 1 || (getJVMMajorRelease() == 1 && getJVMMinorRelease() > 4));
    }

    public static boolean isJVMVersion16Plus() {
        return (getJVMMajorRelease() > 1 || (getJVMMajorRelease() == 1 && getJVMMinorRelease() > 5));
    }

    /**
     * Tokens are split on '.' only. "1.8.0_45" gives major 1, minor 8, revision "0_45"; "11.0.2"
     * gives 11, 0, "2". For "17" the second nextToken throws, the exception is printed, and major
     * 17 stays with minor -1 and the default revision. A non-numeric token such as "1.8-beta"
     * stops parsing at that point the same way.
     */
    private static void setupJVMVersion() {
        try {
            String JDK = System.getProperty("java.version");
            StringTokenizer st = new StringTokenizer(JDK, ".");

            String tmp = null;
            if (st.hasMoreTokens()) {
                tmp = st.nextToken();
                JVMMajor = Integer.parseInt(tmp);

                tmp = null;
                tmp = st.nextToken();
                JVMMinor = Integer.parseInt(tmp);

                tmp = null;
                tmp = st.nextToken();
                if (tmp != null) {
                    JVMRevision = tmp;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Add the passed in protocol handling packages to the current ones.
     *
     * @param handlerPkgs the package name to add
     */
    public static void addProtocolHandlerPkgs(String handlerPkgs) {
        // '|' is the separator the java.protocol.handler.pkgs property uses between package
        // prefixes. The new entry is appended every time, so adding the same package twice lists
        // it twice.
        String currentPkgs = System.getProperty("java.protocol.handler.pkgs");
        String newPkgs = null;
        if (currentPkgs == null) {
            newPkgs = handlerPkgs;
        } else {
            newPkgs = currentPkgs + "|" + handlerPkgs;
        }
        System.setProperty("java.protocol.handler.pkgs", newPkgs);
    }

    @NonNls
    public static void main(String[] args) {
        // Prints a message and nothing else.
        System.out.println("doing nothing");
    }
    
    /**
     * All figures are in MiB and truncated by intValue. The percentage is used over maximum heap,
     * not over allocated heap: 256 MiB used of a 1024 MiB maximum gives 25 even when only 512 MiB
     * is allocated.
     */
    public static String getJvmHeapInfo() {
    	final Runtime rt = Runtime.getRuntime();
    	final Double maxHeapMb = (rt.maxMemory() / 1024.0 / 1024.0);
    	//used memory is allocated minus free
        final Double usedMb = ((rt.totalMemory() - rt.freeMemory()) / 1024.0 / 1024.0);
        final Double allocatedMb = (rt.totalMemory() / 1024.0 / 1024.0);
        final Double percentHeapUsed = ((usedMb / maxHeapMb) * 100);
        final String msg = ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.25",
        	new Object[] {
        		usedMb.intValue(),
        		allocatedMb.intValue(),
        		maxHeapMb.intValue(),
        		percentHeapUsed.intValue()            
      });
        return msg;
    }
    
    public static String getCpuInfo() {
    	return LISA_CORE_HELPER.getCPUInfo();
    }
    
    public static boolean isSunVM() {
    	// Checks the java.vendor prefix against a resource string.
    	return (System.getProperty("java.vendor").startsWith(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.27", new String[0])));
    }

    // Local host address and name resolution
    private static InetAddress localHost;
    private static String localHostName;
    private static String localCanonicalHostName;
    private static StringBuilder logBuilder = null;
    static {
        // localHost is replaced only when the JDK resolves the local host to a loopback address.
        // localHostName and localCanonicalHostName are set only on the no-reverse-lookup path
        // below; otherwise they stay null and the getters ask localHost instead.
        try {
            localHost = InetAddress.getLocalHost();
            if (localHost.isLoopbackAddress()) {
                // Chooses a non-loopback address from the network interfaces; an
                // UnknownHostException from it is caught below and leads to the loopback fallback.
                localHost = getLocalHostLANAddress();
                // If there is no reverse lookup, we will get the ip address in both.
                // Fall back to a JNDI DNS reverse lookup.
                if (localHost.getHostName().equals(localHost.getHostAddress()))
                {
                    String ipAddress = localHost.getHostAddress();
                    // Returns null for non-IPv4 addresses or when no PTR record is found, which
                    // selects the else branch.
                    localCanonicalHostName = doReverseLookup(ipAddress);
                    if (localCanonicalHostName != null)
                    {
                        int idx = localCanonicalHostName.indexOf('.');
                        // The short name is the text before the first dot: "host.dept.lan" gives
                        // "host"; a name with no dot, or a leading dot, is used whole.
                        localHostName = idx > 0 ? localCanonicalHostName.substring(0, idx) : localCanonicalHostName;
                    } else {
                        localCanonicalHostName = localHost.getCanonicalHostName();                    
                        localHostName = localHost.getHostName();
                    }
                }
            }
        }
        catch (Throwable t) {
            try {
                // Any failure above, including a failed LAN address lookup, leaves the plain
                // loopback address as localHost.
                localHost = InetAddress.getLoopbackAddress();
            }
            catch (Throwable t2) {
                // Filled only when even the loopback fallback fails; localHost may then be null,
                // and getHost logs this text at debug level on every call.
                logBuilder =  new StringBuilder();
                logBuilder.append(t2.getMessage());
                logBuilder.append(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.31", new String[0]));
            }
         }
    }

    public static InetAddress getHost() {
    	if (logBuilder != null) {
    	    log.debug(logBuilder.toString());
    	}
        return localHost;
    }

    public static String getHostName() {
        if (localHostName != null)
        {
            return localHostName;
        }
        return localHost == null ? "127.0.0.1" : localHost.getHostName();
    }

    public static String getCanonicalHostName() {
        if (localCanonicalHostName != null)
        {
            return localCanonicalHostName;
        }
        String hostname = "127.0.0.1";
        if ( localHost != null ) {
            try {
                hostname = localHost.getCanonicalHostName();
                // A canonical name equal to the numeric address means reverse resolution failed,
                // so the plain host name is used instead.
                if(hostname == null || hostname.equalsIgnoreCase(localHost.getHostAddress()))
                    hostname = localHost.getHostName();
            }
            catch(Exception ex) {
                // getHostName cannot loop back here; it only reads the cached fields or localHost.
                hostname = getHostName();
            }
        }
        return hostname;
    }

    public static String getCanonicalHostName(String hostname) throws UnknownHostException {
        InetAddress host = InetAddress.getByName(hostname);
        if (host != null)
        {
            if (host.isLoopbackAddress())
            {
                // A loopback argument such as "localhost" is replaced by this machine's canonical
                // name from a fresh getLocalHost call, not the name given.
                hostname = InetAddress.getLocalHost().getCanonicalHostName();
            }
            else {
                hostname = host.getCanonicalHostName();
                if(hostname == null || hostname.equalsIgnoreCase(host.getHostAddress()))
                    hostname = host.getHostName();
            }
        }
        return hostname;
    }

    /**
     * Returns the first site-local address found at once. Otherwise it returns the first
     * non-loopback address of any kind, in interface and address order, and only then the JDK's
     * own local host. Every exception, including the one thrown inside the try, is rewrapped as
     * UnknownHostException with the original as cause.
     */
    private static InetAddress getLocalHostLANAddress() throws UnknownHostException {
        try {
            InetAddress candidateAddress = null;
            // Iterate all NICs (network interface cards)...
            for (Enumeration ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) {
                NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
                // Iterate all IP addresses assigned to each card...
                for (Enumeration inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();) {
                    InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {
                        if (inetAddr.isSiteLocalAddress()) {
                            // Found non-loopback site-local address. Return it immediately...
                            return inetAddr;
                        }
                        else if (candidateAddress == null) {
                            // Found non-loopback address, but not necessarily site-local.
                            // Store it as a candidate to be returned if site-local address is not subsequently found...
                            candidateAddress = inetAddr;
                            // Note that we don't repeatedly assign non-loopback non-site-local addresses as candidates,
                            // only the first. For subsequent iterations, candidate will be non-null.
                        }
                    }
                }
            }
            if (candidateAddress != null) {
                // We did not find a site-local address, but we found some other non-loopback address.
                // Server might have a non-site-local address assigned to its NIC (or it might be running
                // IPv6 which deprecates the "site-local" concept).
                // Return this non-loopback candidate address...
                return candidateAddress;
            }
            // At this point, we did not find a non-loopback address.
            // Fall back to returning whatever InetAddress.getLocalHost() returns...
            InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
            if (jdkSuppliedAddress == null) {
                throw new UnknownHostException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.29", new String[0]));
            }
            return jdkSuppliedAddress;
        }
        catch (Exception e) {
            UnknownHostException unknownHostException = new UnknownHostException(ModuleITKOUtils.resources.get("autogen.util.os.OSUtils.str.30", new Object[] {e}));
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }


    private static String doReverseLookup(String ip)
    {
        String hostname = null;

        // Only a dotted address with exactly four parts is looked up, so IPv6 addresses return
        // null without any DNS query.
        String[] bytes = ip.split("\\.");

        if (bytes.length == 4) {
            DirContext ctx = null; // use as a DNS client
            try {

                // Use JNDI to create an initial context
                // configured for looking up DNS information
                Hashtable<String, String> env = new Hashtable<String, String>();
                // Uses the JDK's JNDI DNS provider; with no server configured in env it relies on
                // the provider's default resolver settings.
                env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
                ctx = new InitialDirContext(env);

                // The reverse zone name lists the octets in reverse: a.b.c.d is queried as
                // d.c.b.a.in-addr.arpa.
                String reverseDnsDomain = bytes[3] + "." + bytes[2] + "." + bytes[1] + "." + bytes[0] + ".in-addr.arpa";

                Attributes attrs = ctx.getAttributes(reverseDnsDomain, new String[] { "PTR" });

                // If several PTR values come back, each overwrites the last, so the final one in
                // enumeration order wins.
                for (NamingEnumeration<? extends Attribute> ae = attrs.getAll(); ae.hasMoreElements();) {
                    Attribute attr = ae.next();
                    String attrId = attr.getID();

                    for (Enumeration<?> vals = attr.getAll(); vals.hasMoreElements();) {
                        String value = vals.nextElement().toString();
                        if ("PTR".equals(attrId)) {
                            // In some cases a trailing dot is returned, remove it.
                            int len = value.length();
                            if (value.charAt(len - 1) == '.') {
                                value = value.substring(0, len - 1);
                            }

                            hostname = value;
                        }
                    }
                }
            } catch (NamingException e) {
                // No DNS entry for the reverse lookup
            } finally {
                // Close the context when we're done
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) {
                    }
                }
            }
        }
        return hostname;
    }
    
    public static long getPid_Handle(Process p) throws IllegalAccessException {
		long pid_handle = 0;

		try {
			if (Utilities.isWindows()) {
				// On Windows the private "handle" field of the Process implementation is read by
				// reflection, so the value is the native process handle, not a process id.
				Field f = p.getClass().getDeclaredField("handle");
				f.setAccessible(true);
				try {
					// The field is a Long on some runtimes; the ClassCastException branch covers
					// runtimes that store it as an Integer.
					pid_handle = (Long) f.get(p);
				} catch (ClassCastException cce) {
					// IBM JRE has this as an Integer.
					pid_handle = ((Integer) f.get(p)).longValue();
					log.debug("IBM JRE PID = " + pid_handle);
				}
			} else {
				// Process.pid needs Java 9 or later; elsewhere the resulting error is caught below
				// like any other.
				pid_handle = p.pid();
			}
		} catch (Throwable nsfe) {
			// Every failure, including a missing field or denied reflective access, is logged at
			// info level and leaves 0 as the result.
			log.info("Could not read the pid/handle " + nsfe.getMessage(), nsfe);
		}


		return pid_handle;
	}
}
