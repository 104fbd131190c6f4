/*
 * Builds one PackageBrowser for the whole class over a temporary classes folder, a small jar and
 * the JDK. It does this by putting the folder and jar at the front of java.class.path while parse
 * runs. That shared browser backs two checks. A ClasspathFilter in CLASSES_ONLY mode must list jar
 * and JDK classes but leave out a resource that is not a class, and a ClasspathDlg driven from a
 * second thread must return the class selected in its tree. Separately, a serialized round trip of
 * the browser must keep its package counts. The button helper searches a container depth-first for
 * a button by its label.
 */
package com.obvelor.util.cpdlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClasspathDlgTest {
  /**
   * A ClassRule keeps the folder for the whole class, because the static browser is scanned from
   * these files once and every test relies on it.
   */
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  private static PackageBrowser browser;

  /** A browser over a folder, a jar and the JDK. */
  @BeforeClass public static void scan() throws Exception {
    File dir = tmp.newFolder("classes");
    new File(dir, "pkg/sub").mkdirs();
    // Zero-length files are enough, since every check here looks only at entry names.
    new FileOutputStream(new File(dir, "pkg/sub/Foo.class")).close();
    new FileOutputStream(new File(dir, "pkg/sub/conf.xml")).close();
    File jar = tmp.newFile("lib.jar");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
    // A directory entry and then a class entry; no bytes are written, so both entries are empty.
    zip.putNextEntry(new ZipEntry("jarpkg/"));
    zip.putNextEntry(new ZipEntry("jarpkg/Bar.class"));
    zip.close();
    String old = System.getProperty("java.class.path");
    // Prepending puts the test folder and jar ahead of the existing path, and the finally block
    // restores the original value even if parse throws.
    System.setProperty("java.class.path", dir + File.pathSeparator + jar + File.pathSeparator + old);
    try {
      browser = new PackageBrowser();
      browser.parse();
    } finally {
      System.setProperty("java.class.path", old);
    }
  }

  @Test(timeout = 60000) public void picksAClassFromTheClasspath() throws Exception {
    // The assertions show how entries are named: dotted paths that keep the ".class" suffix, with
    // the non-class conf.xml filtered out.
    ClasspathFilter filter = new ClasspathFilter(null, ClasspathDlg.CLASSES_ONLY, null, null, false, browser);
    assertTrue(filter.makeList(true).contains("jarpkg.Bar.class"));
    assertTrue(filter.makeList(true).contains("java.lang.String.class"));
    assertFalse(filter.makeList(true).contains("pkg.sub.conf.xml"));

    JFrame frame = new JFrame();
    ClasspathDlg[] dlg = new ClasspathDlg[1];
    // The dialog is made on the event thread, while getClassFromUser blocks until the dialog
    // closes. It therefore runs on its own thread through a FutureTask, and the loop below polls
    // isShowing before the tree is touched.
    SwingUtilities.invokeAndWait(() -> dlg[0] = ClasspathDlg.makeClasspathDlg(frame, filter));
    FutureTask<String> pick = new FutureTask<>(dlg[0]::getClassFromUser);
    new Thread(pick).start();
    while (!dlg[0].isShowing()) Thread.sleep(50);
    SwingUtilities.invokeAndWait(() -> {
      // The selection and the OK click run on the event thread. The returned name drops the
      // suffix, so "pkg.sub.Foo.class" comes back as "pkg.sub.Foo".
      assertTrue(dlg[0].getClasspathTree().setCurrentEntry("pkg.sub.Foo.class"));
      button(dlg[0], "OK").doClick();
    });
    assertEquals("pkg.sub.Foo", pick.get(30, TimeUnit.SECONDS));
    frame.dispose();
  }

  /** The remote proxy server sends its browser over the wire. */
  @Test public void travelsSerialized() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(browser);
    PackageBrowser copy = (PackageBrowser) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(browser.getPackages().length, copy.getPackages().length);
    assertEquals(browser.getPackagesAsClasspath().length, copy.getPackagesAsClasspath().length);
  }

  /**
   * Returns the first button in component order whose text equals the label exactly, looking into
   * nested containers, and returns null when none matches.
   */
  static JButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
      if (child instanceof Container) {
        JButton b = button((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }
}
