/*
 * Exercises the static browse helpers of BrowseForStreamButton and the combo it builds. Each
 * helper opens a blocking dialog, so the test launches it with start, waits for its window by
 * title, drives that window on the event thread, and then reads the helper's result from the
 * FutureTask with a ten-second limit. setUp routes session state through Dependencies into a plain
 * map, so the test can seed remembered folders and check what the helpers remember. tearDown
 * unhooks that map and disposes the owner frame.
 */
package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.Dependencies;
import com.obvelor.util.ISessionState;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseForStreamButtonTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Backs the session state that the code under test reads and writes. JUnit makes a new test
   * instance for each test, so every test starts with an empty map.
   */
  private final Map<String, Serializable> state = new HashMap<String, Serializable>();
  private JFrame frame;

  @Before
  public void setUp() throws Exception {
    // Installed before any dialog opens, so the browse helpers read and write this map instead of
    // a real session.
    Dependencies.setSessionStateObj(new ISessionState() {
      public Serializable getObjectFromState(String key) {
        return state.get(key);
      }

      public void putObjectInState(String key, Serializable obj) {
        state.put(key, obj);
      }
    });
    // The visible frame is the owner passed to every dialog below.
    frame = onEdt(() -> {
      JFrame f = new JFrame("Browse");
      f.setBounds(0, 0, 300, 100);
      f.setVisible(true);
      return f;
    });
  }

  @After
  public void tearDown() throws Exception {
    // Resets the global session state so that this test's map does not leak into later tests.
    Dependencies.setSessionStateObj(null);
    onEdt(() -> frame.dispose());
  }

  /**
   * Must be called only after the browse call has been started, because it waits for the dialog
   * titled title. The predicate accepts any component, so the first JFileChooser found in that
   * window is driven: it sets the file, then approves or cancels it.
   */
  private static void choose(String title, File f, boolean approve) throws Exception {
    java.awt.Window w = waitForWindow(title);
    onEdt(() -> {
      JFileChooser fc = find(w, JFileChooser.class, c -> true);
      fc.setSelectedFile(f);
      if (approve)
        fc.approveSelection();
      else
        fc.cancelSelection();
    });
  }

  /** Open and save through the file chooser; the folder is remembered for next time. */
  @Test
  public void browsesTheFileSystem() throws Exception {
    File in = tmp.newFile("data.xml");
    java.nio.file.Files.write(in.toPath(), "<data/>".getBytes("UTF-8"));
    // Seeds the preferred folder with the temp root, so the chooser opens where data.xml lives.
    state.put(Dependencies.getPreferredDirKey(), tmp.getRoot().getPath());

    FutureTask<String> open = start(() -> BrowseForStreamButton.browseFilesystem(true, "Open data", null, frame));
    choose("Open data", in, true);
    assertEquals(in.getCanonicalPath(), open.get(10, TimeUnit.SECONDS));
    // Approving a file stores its parent folder under the last path key. Here that is the temp
    // root, in canonical form.
    assertEquals(tmp.getRoot().getCanonicalPath(), state.get(Dependencies.getLastPathKey()));

    FutureTask<String> save = start(() -> BrowseForStreamButton.browseFilesystem(false, "Save data", null, frame));
    choose("Save data", new File(tmp.getRoot(), "out"), true);
    // Typing "out" in the save dialog comes back with ".xml" appended, as out.xml in the temp
    // root.
    assertEquals(new File(tmp.getRoot(), "out.xml").getCanonicalPath(), save.get(10, TimeUnit.SECONDS));

    FutureTask<String> cancelled = start(() -> BrowseForStreamButton.browseFilesystem(true, "Open again", null, frame));
    choose("Open again", in, false);
    // A cancelled chooser makes the helper return null.
    assertEquals(null, cancelled.get(10, TimeUnit.SECONDS));
  }

  /** A URL is typed into a prompt, which offers the last one next time. */
  @Test
  public void asksForAUrl() throws Exception {
    FutureTask<String> first = start(() -> BrowseForStreamButton.browseForURL("Location", null, frame));
    java.awt.Window w = waitForWindow("Location");
    onEdt(() -> {
      find(w, JTextField.class, t -> true).setText("http://localhost/a.xml");
      button(w, "OK").doClick();
    });
    // The helper returns the text typed into the prompt's field once OK is clicked.
    assertEquals("http://localhost/a.xml", first.get(10, TimeUnit.SECONDS));

    FutureTask<String> second = start(() -> BrowseForStreamButton.browseForURL("Location again", null, frame));
    java.awt.Window w2 = waitForWindow("Location again");
    onEdt(() -> {
      // The second prompt starts filled with the URL given to the first, which shows the value is
      // remembered between calls.
      assertEquals("http://localhost/a.xml", find(w2, JTextField.class, t -> true).getText());
      button(w2, "OK").doClick();
    });
    // The result is not checked; get only waits until the helper has returned, so no dialog is
    // left open.
    second.get(10, TimeUnit.SECONDS);
  }

  /** The browse combo lists the kinds of location that are switched on, and fills its edit box. */
  @Test
  public void fillsItsEditBox() throws Exception {
    File in = tmp.newFile("pick.xml");
    java.nio.file.Files.write(in.toPath(), "<a/>".getBytes("UTF-8"));
    JTextField box = new JTextField();
    BrowseForStreamButton b = onEdt(() -> new BrowseForStreamButton(true, box));
    JComboBox<?> combo = onEdt(() -> (JComboBox<?>) b.getComponent());
    // Selecting index 1 opens a blocking chooser. It runs through start so the test thread can go
    // on to drive that chooser while the selection waits.
    FutureTask<Object> pick = start(() -> {
      combo.setSelectedIndex(1);
      return null;
    });
    // The chooser's title is the resource text looked up under that key, so it is found the same
    // way.
    choose(com.obvelor.util.module.ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.1"), in, true);
    pick.get(10, TimeUnit.SECONDS);
    assertEquals(in.getCanonicalPath(), onEdt(() -> box.getText()));
    // After the pick, the combo resets to index 0, ready for the next browse.
    assertEquals(0, (int) onEdt(() -> combo.getSelectedIndex()));

    onEdt(() -> {
      // All four entries are present while class path and URL are both on. Each setter below
      // rebuilds the list, as the next assertions show.
      assertEquals(4, combo.getItemCount());
      b.setDoClasspath(false);
      assertEquals(Arrays.asList("Browse", "File System", "URL"), items(combo));
      b.setDoClasspath(true);
      b.setDoURL(false);
      assertEquals(Arrays.asList("Browse", "File System", "Class path"), items(combo));
      b.setDoClasspath(false);
      // With class path and URL both switched off, only the file system is left, and getComponent
      // returns a plain JButton instead of the combo.
      assertTrue(b.getComponent() instanceof JButton);
      return null;
    });
  }

  /**
   * Copies the entries in order, so a whole list can be compared with Arrays.asList.
   */
  private static List<Object> items(JComboBox<?> c) {
    List<Object> l = new ArrayList<Object>();
    for (int i = 0; i < c.getItemCount(); i++)
      l.add(c.getItemAt(i));
    return l;
  }

  /** A class picked in the class path navigator comes back by its qualified name, and is remembered. */
  @Test
  public void picksAClassOrAFolder() throws Exception {
    // The initial class name is accepted unchanged with OK. It is returned and also stored under
    // the last class path key.
    FutureTask<String> cls = start(() -> BrowseForStreamButton.browseClasspath("Pick a class", "org.junit.Assert.class", frame));
    java.awt.Window w = waitForWindow("Pick a class");
    onEdt(() -> button(w, "OK").doClick());
    assertEquals("org.junit.Assert.class", cls.get(10, TimeUnit.SECONDS));
    assertEquals("org.junit.Assert.class", state.get(Dependencies.getLastCPKey()));

    // The dialog starts at the temp root path and returns the approved folder as a File equal to
    // it.
    FutureTask<File> dir = start(() -> BrowseForStreamButton.browseForDirectory("Pick a folder", tmp.getRoot().getPath(), frame));
    choose("Pick a folder", tmp.getRoot(), true);
    assertEquals(tmp.getRoot(), dir.get(10, TimeUnit.SECONDS));
  }
}
