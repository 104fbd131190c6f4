/*
 * Tests PrefillCombo and PrefillMenuCombo with an in-memory ISessionState. Typed entries are saved
 * into the state and read by a new combo ahead of the property values and the fixed array. The
 * maintenance dialog removes saved entries but keeps fixed ones, and the saved list is capped. The
 * menu combo builds its popup from a map, and typing into a bound combo saves only the finished
 * word.
 */
package com.obvelor.util.swing;

import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.ISessionState;

import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.Test;

public class PrefillComboTest {

  /**
   * A HashMap-backed session state, so combos in the same test share saved entries with no real
   * session.
   */
  private static final class MapState implements ISessionState {
    final Map<String, Serializable> map = new HashMap<String, Serializable>();

    public Serializable getObjectFromState(String key) {
      return map.get(key);
    }

    public void putObjectInState(String key, Serializable obj) {
      map.put(key, obj);
    }
  }

  /**
   * Turns the item list into strings so it compares directly with expected lists.
   */
  private static List<String> values(PrefillCombo pc) {
    List<String> l = new ArrayList<String>();
    for (Object o : pc.getItemList())
      l.add(o.toString());
    return l;
  }

  /** Typed values are remembered in the session ahead of the fixed ones; the dialog deletes them. */
  @Test
  public void remembersAndMaintainsEntries() throws Exception {
    final MapState state = new MapState();
    final Properties props = new Properties();
    // The property holds key=value pairs joined by &; their values red and green must come after
    // typed entries and before the fixed blue.
    props.put("colors", "k1=red&k2=green");
    final JFrame f = new JFrame("Prefill");
    final PrefillCombo pc = onEdt(() -> {
      PrefillCombo c = new PrefillCombo("colors", props, new String[] { "blue" }, state, true, f.getContentPane());
      f.getContentPane().add(c.getComponent());
      f.pack();
      f.setVisible(true);
      // Calling getText after setText is what saves "purple" into the state; the second combo
      // below sees it only through that shared state.
      c.setText("purple");
      c.getText();
      return c;
    });
    try {
      // A new combo with the save flag false and no container reads the same key and state,
      // showing the saved entry first.
      assertEquals(Arrays.asList("purple", "red", "green", "blue"),
          values(new PrefillCombo("colors", props, new String[] { "blue" }, state, false, null)));

      // doMaintainList shows a modal dialog, so it runs through start while this thread drives the
      // dialog.
      FutureTask<Object> maint = start(() -> {
        pc.doMaintainList();
        return null;
      });
      Window w = waitForWindow("List Maintenance");
      onEdt(() -> {
        @SuppressWarnings("unchecked")
        JList<Object> list = find(w, JList.class, l -> true);
        assertEquals(4, list.getModel().getSize());
        // Index 1 is red, a property value, and index 0 is purple, the saved entry: fixed entries
        // are drawn italic and saved ones are not.
        Font fixed = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false).getFont();
        Font typed = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false).getFont();
        assertTrue(fixed.isItalic() && !typed.isItalic());
        // Index 0 is removed twice, but the size drops only from 4 to 3: the first removal takes
        // purple, and the second hits red, a fixed entry that stays.
        list.setSelectedIndex(0);
        find(w, AbstractButton.class, b -> "Remove item from list".equals(b.getToolTipText())).doClick();
        list.setSelectedIndex(0);
        find(w, AbstractButton.class, b -> "Remove item from list".equals(b.getToolTipText())).doClick();
        assertEquals(3, list.getModel().getSize());
        find(w, AbstractButton.class, b -> "Close".equals(b.getToolTipText())).doClick();
      });
      maint.get(10, TimeUnit.SECONDS);
      // The original combo's own list reflects the removal once the dialog has closed.
      assertEquals(Arrays.asList("red", "green", "blue"), values(pc));
    } finally {
      onEdt(() -> f.dispose());
    }
  }

  /** Saving past the limit drops the oldest saved entry. */
  @Test
  public void keepsAtMostMaxItems() throws Exception {
    // Saving a, b and c with a limit of 2 keeps c and b, newest first, and drops a, the oldest.
    List<String> kept = onEdt(() -> {
      PrefillCombo pc = new PrefillCombo("k", null, new MapState(), true, null);
      pc.setMaxItems(2);
      for (String s : new String[] { "a", "b", "c" }) {
        pc.saveThisEntry(s);
        Thread.sleep(5);
      }
      return values(pc);
    });
    assertEquals(Arrays.asList("c", "b"), kept);
  }

  /** The pattern menu combo offers each map entry once, sub-lists as menus, and picks items. */
  @Test
  public void menuComboOffersTheMapEntries() throws Exception {
    final MapState state = new MapState();
    onEdt(() -> {
      PrefillCombo pc = new PrefillCombo("k", null, state, true, null);
      Map<String, Object> menu = new LinkedHashMap<String, Object>();
      // The menu gets a list with items, an empty list and a plain string.
      menu.put("Recent", Arrays.asList("a", "b"));
      menu.put("Nothing yet", new ArrayList<Object>());
      menu.put("x", "x");
      PrefillMenuCombo mc = new PrefillMenuCombo(pc, menu, false);
      final List<JPopupMenu> shown = new ArrayList<JPopupMenu>();
      // Records each popup as it is about to show, so its items can be read after
      // showPopUpMenuAtStart.
      mc.addPrefilPopupMenuListener(new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          shown.add((JPopupMenu) e.getSource());
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
      });
      JFrame f = new JFrame("Menu combo");
      f.getContentPane().add(mc);
      f.pack();
      f.setVisible(true);
      try {
        mc.showPopUpMenuAtStart();
        List<String> texts = new ArrayList<String>();
        for (java.awt.Component c : shown.get(0).getComponents())
          texts.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
        // The plain entry x comes before the sub-menu even though it was put last, the empty list
        // gets no entry, and a separator and the item labelled by the str.5 resource end the menu.
        assertEquals(Arrays.asList("x", "Recent", "-", com.obvelor.util.module.ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.5")), texts);
        assertEquals(3, mc.getItemCount());
        ((JMenuItem) shown.get(0).getComponent(0)).doClick();
        assertEquals("x", mc.getSelectedItem());
        // A value the combo does not offer is ignored, and the selection stays at x.
        mc.setSelectedItem("not offered");
        assertEquals("x", mc.getSelectedItem());
      } finally {
        f.dispose();
      }
      return null;
    });
  }

  /** Typing into a bound combo fills the buffer as it goes and saves only the finished word. */
  @Test
  public void typedWordIsSavedWhole() throws Exception {
    List<String> kept = onEdt(() -> {
      PrefillCombo pc = new PrefillCombo("k", null, new MapState(), true, null);
      StringBuffer bound = new StringBuffer();
      pc.setBinding(bound);
      // The editor text field sits inside the combo's component, so it is found by type.
      JTextField field = find((Container) pc.getComponent(), JTextField.class, t -> true);
      for (String s : new String[] { "c", "ca", "cat" }) {
        field.setText(s);
        // The key listeners are called directly with a KEY_RELEASED event, so no focus or Robot is
        // needed; each release copies the field text into the bound buffer.
        for (KeyListener l : field.getKeyListeners())
          l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
      }
      // After the last release the buffer holds the full word.
      assertEquals("cat", bound.toString());
      // getText saves the entry: only "cat" is kept, not the prefixes c and ca typed on the way.
      pc.getText();
      return values(pc);
    });
    assertEquals(Arrays.asList("cat"), kept);
  }
}
