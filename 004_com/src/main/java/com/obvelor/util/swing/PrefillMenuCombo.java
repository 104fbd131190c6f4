/*
 * Shows a string combo box whose drop-down is a JPopupMenu built from a nested map, instead of the
 * JComboBox list. The map's values can be single values, collections or sub-maps. Construction
 * stores the settings, replaces the editor with a text field that paints a hint, removes mouse
 * listeners, and takes over the look and feel's arrow button so it toggles that menu; then it
 * builds the menu. Picking a menu item routes its text through setSelectedItem, which in read-only
 * mode accepts only values recorded while the items were built. Each add or remove clears the
 * popup and the recorded values, then rebuilds both from menuMap. Inner classes let the same
 * instance act as a JTable cell renderer and editor.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.StrUtil;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class 'could' extend a PrefillCombo,
 * but the current implementation makes
 * a 'best effort' attempt to "hijack" the 
 * look and feel specific button of the JComboBox
 */
public class PrefillMenuCombo extends JComboBox<String> implements ItemSelectable {

  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.PrefillMenuCombo");
  
  /**
   * Looked up once when the class loads; used only by pattern items to open the property dialog.
   */
  private static final ITKOUtilsHelper ITKO_UTILS_HELPER = (ITKOUtilsHelper) ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);
  
  /**
   * Takes the place of the JComboBox's own list popup, which isPopupVisible keeps closed.
   */
  private JPopupMenu popupMenu = new JPopupMenu();

  // text field used to "simulate" a JComboBox
  private JTextField txtValue;

  /**
   * Kept apart from JComboBox's editable flag, which setup forces to true; this flag controls only
   * whether txtValue takes typing and whether setSelectedItem accepts any value.
   */
  private boolean editable;
  /**
   * Held by reference, so addItem and the remove methods change the caller's map.
   */
  private Map<String, Object> menuMap;
  /**
   * Filled by createSelectableItem with every leaf value; read-only selection and getItemCount
   * rely on it.
   */
  private List<String> selectableItemsList = new ArrayList<String>();
  /**
   * Supplies isMaintainable, doMaintainList and isShowPropertyIndicators.
   */
  private PrefillCombo prefillCombo;
  private String hint;

    /**
   * Adds a popup to the core "readonly" JComboBox
   *
   * @param prefillCombo a reference to the original PrefillCombo
   * @param editable whether we will allow keyboard input
   */
  public PrefillMenuCombo(final PrefillCombo prefillCombo, boolean editable) {
    this(prefillCombo, null, editable, null);
  }

  public PrefillMenuCombo(final PrefillCombo prefillCombo, boolean editable, String hint) {
      this(prefillCombo, null, editable, hint);
  }

  /**
   * Adds a popup to the core "readonly"
   * JComboBox preloaded with menu from Map
   *
   * @param prefillCombo a reference to the original PrefillCombo
   * @param menuMap preload a menu with items
   * @param editable whether we will allow keyboard input
   */
  public PrefillMenuCombo(final PrefillCombo prefillCombo, Map<String, Object> menuMap, boolean editable) {
      this(prefillCombo, menuMap, editable, null);
  }

  /**
   * Adds a popup to the core "readonly"
   * JComboBox preloaded with menu from Map
   *
   * @param prefillCombo a reference to the original PrefillCombo
   * @param menuMap preload a menu with items
   * @param editable whether we will allow keyboard input
   * @param hint a hint to be used when no value is entered
   */
  public PrefillMenuCombo(final PrefillCombo prefillCombo, Map<String, Object> menuMap, boolean editable, String hint) {
    // setup must run before addItemsToPopUp, because addItemsToPopUp reads txtValue to widen it.
    this.menuMap = menuMap;
    this.editable = editable;
    this.prefillCombo = prefillCombo;
    this.hint = hint;

    setup();

    addItemsToPopUp();
  }

  public void setDynamicToolTip(DynamicToolTip dynamicToolTip) {
    this.dynamicToolTip = dynamicToolTip;
    // Registering makes Swing ask getToolTipText(MouseEvent) even when no static tooltip text is
    // set.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  private void addItemsToPopUp() {
    // With a null or empty map nothing is added, so the popup stays as clearPopup left it.
    if (menuMap != null && menuMap.size() > 0) {
      ArrayList<JMenuItem> menuItems = createMenuFromMap(menuMap);
      // Walks the built items backwards, so the popup lists them in reverse map iteration order; a
      // separator is placed above the item whose label equals the pattern key.
      for (int i = menuItems.size()-1; i >= 0;i--) {
        JMenuItem menuItem = menuItems.get(i);
        if (menuItem.getText()
            .equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"))) {
          popupMenu.addSeparator();
        }
        popupMenu.add(menuItem);
      }

      // add the maintain list item if necessary
      if (prefillCombo.isMaintainable()) {
        // The separator is only added when there are items above the maintain entry.
        if (menuItems.size() > 0) { // need to separate
          popupMenu.addSeparator();
        }

        JMenuItem menuItem = popupMenu.add(new JMenuItem(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.5"), 
                                                         ModuleITKOUtils.resources.getIcon("autogen.util.swing.PrefillCombo.str.3")));
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            prefillCombo.doMaintainList();
          }
        });
      }
      // ensure enough width on txtValue to show the largest popup text

      popupMenu.pack();

      // Only grows the width, so a short menu never makes the field narrower than its own
      // preferred size.
      Dimension size = txtValue.getPreferredSize();
      size.width = StrictMath.max(size.width, popupMenu.getPreferredSize().width);
      txtValue.setPreferredSize(size);
    }
  }

  private ArrayList<JMenuItem> createMenuFromMap(Map<String, Object> menuMap) {
    Map<String, Object> uniqueEntries = new HashMap<String, Object>();
    ArrayList<JMenuItem> menusList = new ArrayList<JMenuItem>();
    JMenuItem menu = null;
    JMenuItem selectableItem = null;

    Set<String> menuSet = menuMap.keySet();
    for (final String key : menuSet) {
      menu = null;
      // Computed per key, so in a nested map only items under a key equal to the pattern resource
      // are flagged; a parent key being the pattern key does not carry down.
      final boolean isPattern = key.equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"));

      Object value = menuMap.get(key);
      if (value != null) {
        if (value instanceof Collection) {
          Collection items = (Collection)value;
          if (items.size() > 0) {
            // A non-empty collection becomes a submenu of its non-blank elements, each turned into
            // a selectable item by its toString.
            menu = new JMenu(key);
            for (Iterator iter = items.iterator(); iter.hasNext();) {
              Object item = iter.next();
              if (item != null && item.toString().trim().length() > 0) {
                selectableItem = createSelectableItem(item.toString(), isPattern);
                menu.add(selectableItem);
              }
            }
          }
        }
        else if (value instanceof Map) {
          if (((Map)value).size() > 0) {
            // Sub-maps recurse; a submenu is made only if the recursion returned at least one
            // item.
            ArrayList<JMenuItem> menuItems = createMenuFromMap((Map)value);
            if (menuItems.size() > 0) {
              menu = new JMenu(key);
              for (JMenuItem menuItem : menuItems) {
                menu.add(menuItem);
              }
            }
          }
        }
        else if (value != null && value.toString().trim().length() > 0) {
          // Plain values are de-duplicated by their string form, but only among siblings at this
          // map level.
          if(!uniqueEntries.containsKey(value.toString())) {
            menu = createSelectableItem(value.toString(), isPattern);
            uniqueEntries.put(value.toString(), value);
          }
        }
      }
      if (menu != null) {
        menusList.add(menu);
      }
    }
    return menusList;
  }

  private JMenuItem createSelectableItem(String value, final boolean isPattern) {
    JMenuItem item = new JMenuItem(value);

    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String text = ((JMenuItem)e.getSource()).getText();

        // Pattern items are wrapped before selection; for the text abc the result is =[abc] with
        // property indicators on, or {{=[abc]}} with them off.
        if (isPattern) {
          // The item whose label matches this resource opens the property dialog and selects
          // nothing.
          if (text.equals(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.11"))) {
            ITKO_UTILS_HELPER.showPropertyDialog(true);
          }
          else {
            if (prefillCombo.isShowPropertyIndicators()) {
              setSelectedItem("=[" + text + "]");
            }
            else {
              setSelectedItem("{{=[" + text + "]}}");
            }
          }
        }
        else {
          setSelectedItem(text);
        }
      }
    });
    // Recorded whether or not the item is a pattern, so read-only setSelectedItem accepts the raw
    // label.
    selectableItemsList.add(value);

    return item;
  }

  // nail the floating way of the menu drop down
  public boolean isPopupVisible() {
    // Always false, so JComboBox logic that checks for its own popup never sees it open.
    return false;
  }

  public void setPopupVisible(boolean v) {
    if (!v) {
      // prevent it from showing
      popupMenu.setVisible(false);
    }
  }

  public int getBaseline(int width, int height) {
    // JComboBox.getBaseline throws IllegalArgumentException for negative sizes; returning -1 here
    // means no baseline instead.
    if (width < 0 || height < 0) {
      return -1;
    }
    return super.getBaseline(width, height);
  }

  private DynamicToolTip dynamicToolTip;
  public interface DynamicToolTip {
    public String getToolTipText();
  }

  public String getToolTipText(MouseEvent event) {
    // A non-null text from the provider wins; null falls back to the normal tooltip.
    String toolTipText = dynamicToolTip == null ? null :
                         dynamicToolTip.getToolTipText();
    if (toolTipText != null) {
      return toolTipText;
    }
    return super.getToolTipText(event);
  }

  public class CEPropTableCellRenderer implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Every cell gets this same combo instance, sized to its preferred width and the row height;
      // value and selection state are ignored.
      PrefillMenuCombo renderComp = PrefillMenuCombo.this;
      renderComp.setSize(renderComp.getPreferredSize().width, table.getRowHeight());
      return renderComp;
    }
  }

  /**
   * IntelliJ IDEA's "Darcula" Look and Feel has a white border around the JComboBox.  Remove it by resetting the border.
   */
  private void setup() {
    setEditor(new BasicComboBoxEditor() {
      @Override
      protected JTextField createEditorComponent() {
        // Nine columns sets the starting preferred width, which addItemsToPopUp may then widen.
        JTextField editor = new BorderlessTextField("", 9) {
          @Override
          public void paint(Graphics g) {
            super.paint(g);

            // The hint shows only while the field is empty, painted over the normal rendering.
            if (getText().length() == 0 && StrUtil.isNotEmpty(hint)) {
              int h = getHeight();
              ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
              Insets ins = getInsets();
              g.setFont(g.getFont().deriveFont(Font.ITALIC));
              FontMetrics fm = g.getFontMetrics();
              int c0 = getBackground().getRGB();
              int c1 = getForeground().getRGB();
              // Clearing the low bit of each byte before the shift keeps bits from crossing
              // channels, so c2 is the per-channel average of background and foreground, alpha
              // included; white 0xFFFFFFFF with black 0xFF000000 gives 0x7F7F7F7F plus 0x7F000000,
              // which is 0xFE7F7F7F, a mid gray.
              int m = 0xFEFEFEFE;
              int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
              g.setColor(new Color(c2, true));
              // Centres the text by eye; with height 20 and ascent 12 the baseline is 10 + 6 - 2 =
              // 14.
              g.drawString(hint, ins.left, h / 2 + fm.getAscent() / 2 - 2);
            }
          }
        };
        // Darcula gets no border at all; Mac OS X keeps its own; every other look and feel gets 1
        // by 3 pixels of empty padding.
        if ("Darcula".equals(UIManager.getLookAndFeel().getName())) {
          editor.setBorder(null);
        }
        else if (!"Mac OS X".equals(UIManager.getLookAndFeel().getName())) {
          editor.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        }
        return editor;
      }
    });

      //
      // Remove all mouse listeners so that the look and feel's own popup
      // listener cannot apply its logic to this JComboBox.
      //
      MouseListener[] mouseListeners = getMouseListeners();
      // Only listeners present at this moment are removed; any added later still receive events.
      for (int i = 0; i < mouseListeners.length; i++) {
          MouseListener mouseListener = mouseListeners[i];
          removeMouseListener(mouseListener);
      }

      // Calls the JComboBox version directly, because the override only stores the local flag; the
      // combo must be editable to show the editor text field that acts as the display.
      super.setEditable(true);

      // hijack the default button and add a listener
    ComboBoxUI ui = getUI();
    if (ui instanceof BasicComboBoxUI) {
      JButton arrowButton = getArrowButton(ui);
      if (arrowButton != null) {
        arrowButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (popupMenu.isVisible()) {
              popupMenu.setVisible(false);
            }
            else {
              // The menu opens only if it has entries or the list can be maintained, which adds
              // the maintain item.
              if (popupMenu.getComponentCount() > 0 || prefillCombo.isMaintainable()) {
                // JCombobox will not have sync'd with text if keyboard entry happened
                if (isEditable()) {
                  if (!txtValue.getText().equals(getSelectedItem())) {
                    setSelectedItem(txtValue.getText());
                  }
                }
                // The menu's right edge is lined up with the combo's; for x 10, width 200 and a
                // 150-wide menu, x is 10 + 200 - 150 = 60.
                popupMenu.show(PrefillMenuCombo.this, getX()+getWidth()-popupMenu.getPreferredSize().width, getY() + getHeight());
              }
            }
          }
        });
      }
      else {
        cat.error("We were unable to hijack the JComboBox arrow button so the popup menu will not show");
      }
    }

    Component editorComponent = getEditor().getEditorComponent();
    if (editorComponent instanceof JTextField) {
      // From here on txtValue is the field that setEditable, setSelectedItem and the cell editor
      // read and write.
      txtValue = (JTextField)editorComponent;
      txtValue.setEditable(editable);
    }
    else {
      // Gives txtValue an object even when the editor is not a JTextField; this field is not added
      // to the combo.
      txtValue = new JTextField("Error creating component");
      txtValue.setForeground(Color.RED);
      txtValue.setEditable(false);
    }

      // hide if we lose focus
    addFocusListener(new FocusAdapter() {
      public void focusLost( FocusEvent e ) {
        if (popupMenu.isVisible()) {
          popupMenu.setVisible(false);
        }
      }
    });
  }

  private JButton getArrowButton(ComboBoxUI ui) {
    Class<? extends ComboBoxUI> uiClass = ui.getClass();
    JButton arrowButton = findArrowButton(ui, uiClass);
    if (ui instanceof BasicComboBoxUI) {
      BasicComboBoxUI basicComboBoxUI = (BasicComboBoxUI) ui;

      // Done after the lookup, so the UI's own listeners leave the button and only the added
      // toggle reacts to clicks; it runs even if the button was not found.
      basicComboBoxUI.unconfigureArrowButton();
    }
    return arrowButton;
  }

  private JButton findArrowButton(ComboBoxUI ui, Class<?> uiClass) {
    try {
      // getDeclaredField sees only this class's own fields, so a field declared in a parent UI
      // class raises NoSuchFieldException and is searched for one level up.
      Field field = uiClass.getDeclaredField("arrowButton");

      // Java 9+ keeps the look and feel's fields closed; the arrow button is the combo's button child
      if (!field.trySetAccessible())
        return (JButton) java.util.Arrays.stream(getComponents()).filter(c -> c instanceof JButton).findFirst().orElse(null);

      return ((JButton)field.get(ui));
    }
    // We tried to find the Arrow Button, maybe it's on the super class?
    catch (NoSuchFieldException e) {
      // The climb stops at Object, whose superclass is null, and then null is returned.
      if (uiClass.getSuperclass() != null) {
        JButton button = findArrowButton(ui, uiClass.getSuperclass());

        if (button != null) {
          return button;
        }
        cat.debug("Unable to load native arrow button", e);
      }
      return null;
    }
    catch (IllegalAccessException e) {
      // An inaccessible field is handled like a missing one, by trying the superclass.
      if (uiClass.getSuperclass() != null) {
        JButton button = findArrowButton(ui, uiClass.getSuperclass());
        if (button != null) {
          return button;
        }
        cat.debug("Unable to load native arrow button", e);
      }
      return null;
    }
  }

  public void setEditable(boolean editable) {
    // Does not reach JComboBox.setEditable, so the combo stays editable underneath; txtValue is
    // null until setup assigns it.
    this.editable = editable;
    if (txtValue != null) {
      txtValue.setEditable(editable);
    }
  }

  public boolean isEditable() {
    // Reports the local flag, not JComboBox's, so callers see the mode passed to the constructor.
    return editable;
  }

  public Component getEditorComponent() {
    return getEditorTextComponent();
  }

  public JTextField getEditorTextComponent() {
    return txtValue;
  }

  public void setLightWeightPopupEnabled(boolean b) {
    popupMenu.setLightWeightPopupEnabled(b);
  }

  public void setSelectedItem(String item) {
    // A String argument picks this overload; editable mode hands it to JComboBox, which also
    // updates the editor field.
    if (editable) {
      super.setSelectedItem(item);
    }
    else {
      // readonly mode, need to only allow selectedItems; a non-editable JComboBox refuses items
      // its (empty) model lacks, so the model and the field are set directly
      if(containsItem(item)) {
        // A value not recorded in selectableItemsList is ignored and the current text stays.
        getModel().setSelectedItem(item);
        txtValue.setText(item);
      }
    }
  }

  public int getItemCount() {
    // Counts recorded leaf values, pattern items included, not entries in the combo's model.
    return (selectableItemsList == null) ? 0 : selectableItemsList.size();
  }

  public boolean containsItem(String item) {
    return selectableItemsList != null ? selectableItemsList.contains(item) : false;
  }

  public void removeAllItemsExceptPatterns() {
    assert menuMap != null;
    if (menuMap != null) {
      // Keeps the value stored under the pattern key so it can be put back after clearing.
      Object patterns = null;
      if (menuMap.containsKey(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"))) {
        patterns = menuMap.get(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"));
      }
      menuMap.clear();
      if (selectableItemsList != null) {
        selectableItemsList.clear();
      }
      // The popup is emptied but not rebuilt here, so the restored patterns show up only at the
      // next rebuild, for example after addItem.
      clearPopup();
      setSelectedItem("");
      // restore patterns
      menuMap.put(ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"), patterns);
    }
  }

  private void clearPopup() {
    if (popupMenu != null) {
      popupMenu.removeAll();
    }
  }

  public void removeAllItems() {
    if (menuMap != null) {
      menuMap.clear();
    }
    if (selectableItemsList != null) {
      selectableItemsList.clear();
    }
    clearPopup();
    setSelectedItem("");
  }

  public void addItem(String item) {
    if (menuMap != null) {
      // The item becomes both key and value; duplicates are checked against existing values, not
      // keys.
      if (!hasEntry(item, menuMap.values())) { // check duplicates
        menuMap.put(item, item);
      }
    }

    if (selectableItemsList != null) {
      // Cleared because addItemsToPopUp re-creates every item and records each value again.
      selectableItemsList.clear();
    }
    clearPopup();
    addItemsToPopUp();
  }

  // assumed only to be used for Strings, PrefillEntry
  private boolean hasEntry(String item, Collection<Object> values) {
    if (item == null) {
      // A null item matches only a stored null value.
      return values.contains(null);
    }
    for (Object value : values) {
      // String values compare by equals and PrefillEntry values by toString; collections, maps and
      // other types never match.
      if (value instanceof String) {
        String s = (String)value;
        if (s.equals(item)) {
          return true;
        }
      }
      else if (value instanceof PrefillEntry) {
        PrefillEntry prefillEntry = (PrefillEntry)value;
        if (prefillEntry.toString().equals(item)) {
          return true;
        }
      }
    }
    return false;
  }

  public void addItem(String key, Collection entries) {
    if (menuMap != null) {
      // Replaces any entry already under this key, with no duplicate check.
      menuMap.put(key, entries);
    }
    if (selectableItemsList != null) {
      selectableItemsList.clear();
    }
    clearPopup();
    addItemsToPopUp();
  }

  public void addItem(String key, Map entries) {
    if (menuMap != null) {
      menuMap.put(key, entries);
    }
    if (selectableItemsList != null) {
      selectableItemsList.clear();
    }
    clearPopup();
    addItemsToPopUp();
  }

  public void resetMenuItems(Map<String, Object> menuMap){
    // Clears the previous map object itself before switching to the new one, which is then held by
    // reference.
    removeAllItems();
    this.menuMap = menuMap;
    addItemsToPopUp();
  }

  public void showPopUpMenuAtStart() {
    if (popupMenu.getComponentCount() > 0 || prefillCombo.isMaintainable()) {
      // Unlike the arrow button, this lines up the menu's left edge with the combo and does not
      // copy typed text into the selection first.
      popupMenu.show(PrefillMenuCombo.this, getX(), getY() + getHeight());
    }
  }

  public void addPrefilPopupMenuListener(PopupMenuListener popupMenuListener) {
    // Listeners go on the custom menu, the one that actually opens, not on JComboBox's popup.
    popupMenu.addPopupMenuListener(popupMenuListener);
  }

  public class CEPropTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    PrefillMenuCombo component;

    public CEPropTableCellEditor(PrefillMenuCombo combo) {
      component = combo;
    }

    /**
     * Retrieves an editor component for a row/column.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int colIndex) {
      // Sets the selection on the given combo but returns the outer instance through the renderer;
      // getTableCellEditor passes this, so both are the same object.
      component.setSize(component.getPreferredSize().width, table.getRowHeight());
      String item = "";
      if (value != null) {
        item = value.toString();
      }
      component.setSelectedItem(item);

      return PrefillMenuCombo.this.getTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, true, rowIndex, colIndex);
    }

    public Object getCellEditorValue() {
      // Reads the text field directly, so text typed but not yet copied into the selection is
      // still returned.
      return component.getEditorTextComponent().getText();
    }

    /**
     * Mouse events start editing only on a double click;
     * any other event is allowed
     */
    public boolean isCellEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent) {
        // Single clicks do not start editing; keyboard and non-mouse events always do.
        if (((MouseEvent)anEvent).getClickCount() < 2) {
          return false;
        }
      }
      return true;
    }

    public PrefillMenuCombo getComponent() {
      return component;
    }
  }

  public CEPropTableCellEditor getTableCellEditor() {
    return new CEPropTableCellEditor(this);
  }

  public CEPropTableCellRenderer getTableCellRenderer() {
    return new CEPropTableCellRenderer();
  }

  static class BorderlessTextField extends JTextField {
    public BorderlessTextField(String value, int n) {
      super(value, n);
    }

    public void setText(String s) {
      // Returning early on the same text avoids replacing the document, which would fire remove
      // and insert events for no change.
      if (getText().equals(s)) {
        return;
      }
      super.setText(s);
    }

    /**
     * Ignores the border installed by the combo box editor UI.
     *
     * @param b the new Border object to paint at the edge of the component
     */
    public void setBorder(Border b) {
      // BasicComboBoxEditor.UIResource borders are the ones the combo UI installs; other borders,
      // null included, are applied, so the border chosen in setup stays.
      if (!(b instanceof BasicComboBoxEditor.UIResource)) {
        super.setBorder(b);
      }
    }
  }
}
