/*
 * Checks that CharsetComboBox lists the default, auto and preferred charsets first, and that
 * tryDetect selects a charset from the bytes of a file. A file that cannot be read leaves the
 * selection as it was.
 */
package com.obvelor.util.swing.controls;

import static org.junit.Assert.assertEquals;

import com.obvelor.util.StreamHelp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharsetComboBoxTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the bytes to a fresh temp file and returns its path, because tryDetect takes a path.
   */
  private String file(byte[] b) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), b);
    return f.getPath();
  }

  @Test
  public void offersDefaultAutoAndPreferredFirstAndDetects() throws Exception {
    CharsetComboBox cb = new CharsetComboBox();
    assertEquals(StreamHelp.DEFAULT_CHARSET, cb.getItemAt(0));
    assertEquals(StreamHelp.AUTO_CHARSET, cb.getItemAt(1));
    assertEquals(StandardCharsets.UTF_8, cb.getItemAt(2));
    assertEquals(StandardCharsets.ISO_8859_1, cb.getItemAt(3));

    // FF FE is the UTF-16 little-endian byte order mark, so this file is detected as UTF_16LE.
    cb.tryDetect(file(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }));
    assertEquals(StandardCharsets.UTF_16LE, cb.getSelectedItem());
    // In UTF-8 the accented e is a valid two-byte sequence, so UTF-8 is chosen. As a single
    // ISO-8859-1 byte it is not valid UTF-8, so the next file falls back to ISO_8859_1.
    cb.tryDetect(file("caf\u00e9".getBytes(StandardCharsets.UTF_8)));
    assertEquals(StandardCharsets.UTF_8, cb.getSelectedItem());
    cb.tryDetect(file("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals(StandardCharsets.ISO_8859_1, cb.getSelectedItem());
    // an unreadable file keeps the choice
    cb.tryDetect(new File(tmp.getRoot(), "missing").getPath());
    assertEquals(StandardCharsets.ISO_8859_1, cb.getSelectedItem());
  }
}
