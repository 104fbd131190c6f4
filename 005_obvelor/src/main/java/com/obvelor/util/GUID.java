package com.obvelor.util;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
Generates a globally-unique identifier for use as an ID in order to
uniquely identify messages, object, etc./
<p>
This particular implementation uses information from the localhost 
to provide a byte array guts structure.
</p>
<p>
<strong>Note:</strong>
<ul>
<li> The byte array of 4 bytes (see note on InetAddress.getAddress())
<li> The system time (as falling within a long)
<li> A random number
</ul>
</p>
*/
public class GUID {
	static Random randGen = new Random(System.currentTimeMillis());
	byte[] guts;

	public static String newGUID() {
		String s = new String(nextGUID(), StandardCharsets.ISO_8859_1);
		return s;
	}

	public static String newGUIDHex() {
		String guid = newGUID();
		int hash = guid.hashCode();
		String hex = Integer.toHexString(hash);
		return hex;

	}

	public static byte[] nextGUID() {
		byte[] ip;
		try {
			InetAddress id = InetAddress.getLocalHost();
			ip = id.getAddress();
		}
		// just in case the local address cannot be found.
		catch (Exception e) {
			ip = new byte[4];
			randGen.nextBytes(ip);
		}
		long time = System.currentTimeMillis();

		// 32 bits for ip, 64 bits for the time in milliseconds,
		// 32 bits for a random number.
		byte[] guid = new byte[16];
		Memory.memset(guid, ip, 0, 0, 4);
		Memory.longToBytes(time, guid, 4);
		Memory.intToBytes(randGen.nextInt(), guid, 12);
		return guid;
	}

	public GUID() {
		guts = nextGUID();
	}

	public GUID(byte[] guts) throws IllegalArgumentException {
		if (guts == null || guts.length != 16)
			throw new IllegalArgumentException();
		this.guts = guts;
	}

	public boolean equals(Object obj) {
		if (obj instanceof GUID) {
			if (this != obj) {
				for (int i = 0; i < 16; i++)
					if (((GUID) obj).guts[i] != guts[i]) return false;
			}
			return true;
		}
		return false;
	}

	public int hashCode() {
		return Arrays.hashCode(guts);
	}

	public String toString() {
		String str = String.format("%016x%016x", Memory.bytesToLong(guts, 0), Memory.bytesToLong(guts, 8));
		return str.toUpperCase();
	}

	public byte[] getData() {
		return guts;
	}

	// test
	public static void main(String args[]) {
		GUID gid1 = new GUID();
		GUID gid2 = new GUID();
		GUID gid3 = new GUID();
		System.out.println(gid1.toString());
		System.out.println(gid2.toString());
		System.out.println(gid3.toString());
	}

}
