package com.obvelor.util.network;

import com.obvelor.lisa.annotations.NonNls;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NetworkUtil {
	@NonNls
	public static final String DEFAULT_LOCALHOST_NAME = "localhost";
	private static String LOCAL_HOST_NAME = null;
	public static int MIN_PORT = 1024;
	public static int MAX_PORT = 65535;

	/**
	 * The name is computed once and cached in a static field. The first non-loopback address that
	 * resolves to a real host name wins. Otherwise the last IPv4 literal seen is used, then
	 * "localhost". Any failure while scanning gives "localhost".
	 */
	public static String retrieveLocalHostName() {
		if (LOCAL_HOST_NAME == null) {
			String ipv4 = null;
			try {
				Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
				while (eni.hasMoreElements() && LOCAL_HOST_NAME == null) {
					NetworkInterface ni = eni.nextElement();
					Enumeration<InetAddress> eia = ni.getInetAddresses();
					while (eia.hasMoreElements() && LOCAL_HOST_NAME == null) {
						InetAddress ia = eia.nextElement();
						if (!ia.isLoopbackAddress()) {
							String canonical = ia.getCanonicalHostName();
							String ip = ia.getHostAddress();
							// getCanonicalHostName returns the literal address when no name
							// resolves, so inequality means a real name was found.
							if (!canonical.equals(ip))
								LOCAL_HOST_NAME = canonical; // it has an actual
																// host name
							else if (ia instanceof Inet4Address)
								ipv4 = ip;
						}
					}
				}
			} catch (Throwable th) {
				LOCAL_HOST_NAME = DEFAULT_LOCALHOST_NAME;
			}
			if (LOCAL_HOST_NAME == null)
				LOCAL_HOST_NAME = ipv4 == null ? DEFAULT_LOCALHOST_NAME : ipv4;
		}
		return LOCAL_HOST_NAME;
	}

	public static boolean validateTargetPort(String targetHost, int targetPort, int timeoutMillis)
			throws SocketTimeoutException, IOException {
		// Only the host part of the URL is used; the port always comes from targetPort.
		if (targetHost.contains("://")) {
			URL url = new URL(targetHost);
			return validateTargetPort(InetAddress.getByName(url.getHost()), targetPort, timeoutMillis);
		}
		return validateTargetPort(InetAddress.getByName(targetHost), targetPort, timeoutMillis);
	}

	/**
	 * Returns true only after a completed connect within timeoutMillis. A refused or timed-out
	 * connect surfaces as an exception, never as false.
	 */
	public static boolean validateTargetPort(InetAddress targetHost, int targetPort, int timeoutMillis)
			throws SocketTimeoutException, IOException {
		try (Socket client = new Socket()) {

			client.setReuseAddress(true);
			client.setTcpNoDelay(true);

			client.connect(new InetSocketAddress(targetHost, targetPort), timeoutMillis);

			return true;
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	public static boolean pingTargetHost(InetAddress targetHost) throws IOException, InterruptedException {

		// Windows ping takes the count as -n and other systems as -c. An exit code of 0 means a
		// reply arrived, and waitFor blocks until ping exits.
		final boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
		final ProcessBuilder processBuilder = new ProcessBuilder("ping", isWindows ? "-n" : "-c", "1",
				targetHost.getHostAddress());
		final Process proc = processBuilder.start();

		try {
			final int returnVal = proc.waitFor();
			return returnVal == 0;
		} finally {
			proc.destroy();
			proc.getInputStream().close();
			proc.getOutputStream().close();
			proc.getErrorStream().close();
		}
	}

	public static List<InetAddress> getAddressList() throws SocketException {
		// By default only non-loopback IPv4 addresses are returned.
		return getAddressList(true, false, false);
	}

	/**
	 * Gets a list of all network addresses. The list returned by this method
	 * will be empty if there are no addresses available or none satisfy the
	 * match criteria.
	 * 
	 * @param includeIpv4
	 *            if true include IPv4 addresses
	 * @param includeIpv6
	 *            if true include IPv6 addresses
	 * @param includeLoopback
	 *            if true include the loopback address
	 * @return a list of all addresses
	 * @throws SocketException
	 *             if the network interfaces are not accessible
	 */
	public static List<InetAddress> getAddressList(boolean includeIpv4, boolean includeIpv6, boolean includeLoopback)
			throws SocketException {
		List<InetAddress> hosts = new ArrayList<InetAddress>();
		// Get the complete list of network hosts
		Enumeration netEnum = NetworkInterface.getNetworkInterfaces();
		while (netEnum.hasMoreElements()) {
			NetworkInterface net = (NetworkInterface) netEnum.nextElement();
			// Add addresses bound to sub-interfaces
			Enumeration netSubEnum = net.getSubInterfaces();
			while (netSubEnum.hasMoreElements()) {
				NetworkInterface netSub = (NetworkInterface) netSubEnum.nextElement();
				// Add addresses bound to sub-interfaces
				Enumeration inetSubEnum = netSub.getInetAddresses();
				while (inetSubEnum.hasMoreElements()) {
					hosts.add((InetAddress) inetSubEnum.nextElement());
				}
			}
			// Add addresses on this interface
			Enumeration inetEnum = net.getInetAddresses();
			while (inetEnum.hasMoreElements()) {
				hosts.add((InetAddress) inetEnum.nextElement());
			}
		}
		// Match against criteria
		for (Iterator it = hosts.iterator(); it.hasNext();) {
			InetAddress address = (InetAddress) it.next();
			// Check for loopback match
			if (!includeLoopback && address.isLoopbackAddress()) {
				it.remove();
				continue;
			}
			// Check for ipv4 match
			if (!includeIpv4 && (address instanceof Inet4Address)) {
				it.remove();
				continue;
			}
			// Check for ipv6 match
			if (!includeIpv6 && (address instanceof Inet6Address)) {
				it.remove();
				continue;
			}
		}
		return hosts;
	}

	public static int getRandomPort() {
		return getRandomPort(new HashSet<Integer>());
	}

	/**
	 * Ports found busy are added to dontAllowThese, so the caller's set grows. A port already in
	 * the set is never returned, even if it is free.
	 */
	public static int getRandomPort(Set<Integer> dontAllowThese) {
		int port = -1;
		Random rand = new Random();
		while ((port == -1) || dontAllowThese.contains(port)) {
			// nextInt(65535 - 1024 + 1) gives 0..64511, so the port lands in 1024..65535.
			port = rand.nextInt((MAX_PORT - MIN_PORT) + 1) + MIN_PORT; // a port between MIN_PORT and MAX_PORT
			// also keep track of ports that are in use - no sense in checking
			// those again
			if (!isPortAvailable(port)) {
				dontAllowThese.add(port);
			}
		}
		return port;
	}

	/**
	 * Binds a server socket to the port and closes it at once; any bind failure reports false. The
	 * result holds only at the moment of the probe.
	 */
	public static boolean isPortAvailable(int port) {
		boolean result = false;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			result = true;
		} catch (IOException e) {
			// this is ok - the port must be used, or ports are not available
		} finally {
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
					// ignore failures on close
				}
			}
		}
		return result;
	}

}
