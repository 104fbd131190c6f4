/*
 * Checks that once InitializeNetBeans.initialize() has run, nbres: and nbresloc: URLs give the
 * same bytes as reading the resource straight from the class loader.
 */
package com.obvelor.util.netbeans.protocols;

import static org.junit.Assert.assertArrayEquals;

import com.obvelor.lisa.netbeans.InitializeNetBeans;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/**
 * nbres: and nbresloc: URLs read class path resources once NetBeans is initialized.
 */
public class NetBeansResourceURLStreamHandlerTest {

   @Test
   public void readNbresUrl() throws Exception {
      // This must run before the URLs are built, because new URL throws MalformedURLException for
      // a scheme with no handler.
      InitializeNetBeans.initialize();
      String resource = "com/obvelor/util/netbeans/resources/read-only.png";
      byte[] expected = read(getClass().getClassLoader().getResource(resource));
      assertArrayEquals(expected, read(new URL("nbres:/" + resource)));
      assertArrayEquals(expected, read(new URL("nbresloc:/" + resource)));
   }

   private static byte[] read(URL url) throws Exception {
      try (InputStream in = url.openStream()) {
         // Reads the stream to its end, and try-with-resources closes it.
         return in.readAllBytes();
      }
   }
}
