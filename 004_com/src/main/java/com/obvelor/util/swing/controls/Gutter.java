/*
 * Lays out a strip of components edge to edge along one side of a tray panel, using
 * expression-layout constraints that chain each new component to the one added before it. A
 * per-component uid map and the uid of the last component, held in last, keep that chain valid
 * while components are added and removed. GutterButtons join one button group that allows no
 * selection, and take this gutter's orientation and tray panel. The gutter stays hidden until a
 * GutterButton is added, and it clears the group's selection when the tray's visible property
 * turns false.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.GUID;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * A container for GutterButtons.  <br/>
 * <br/>
 * The buttons are laid out in a row or column according to the orientation of this Gutter, and every contributed
 * GutterButton is given this Gutter's orientation and tray panel.
 */
public class Gutter extends JPanel {
	@NonNls public static final String copyrightNotice="Copyright 2013 Sample Vendor, Inc.  All rights reserved";

	private final TrayOrientation orientation;
	private final TrayPanel trayPanel;
	/**
	 * Replaced by a fresh group in removeAll, so buttons removed that way no longer share
	 * selection with new ones.
	 */
	private ButtonGroup bg = new UnButtonGroup();

	public Gutter(TrayPanel trayPanel, final TrayOrientation orientation) {
		super(new ExpressionLayout());
		this.trayPanel = trayPanel;
		this.orientation = orientation;
		setBorders(orientation);
		setVisible(false);

		trayPanel.addPropertyChangeListener("TrayVisibleProperty", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Only a change to false matters: it deselects every button so none stays
				// highlighted while the tray is hidden.
				boolean state = ((Boolean) event.getNewValue());
				if (!state)
					bg.clearSelection();
			}
		});
	}

	/**
	 * Draws one separator line on the side facing the content, plus 1px of padding. The
	 * MatteBorder arguments are top, left, bottom, right. For LEFT and RIGHT the top line is
	 * dropped when LAFUtil.isL2w() is true.
	 */
	private void setBorders(TrayOrientation orientation) {
		switch (orientation) {
			case LEFT:
				setBorder( BorderFactory.createCompoundBorder(new MatteBorder(LAFUtil.isL2w() ? 0 : 1, 0, 0, 1, LAFUtil.getSeparatorColor()), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
				break;
			case RIGHT:
				setBorder(BorderFactory.createCompoundBorder(new MatteBorder(LAFUtil.isL2w() ? 0 : 1, 1, 0, 0, LAFUtil.getSeparatorColor()), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
				break;
			case BOTTOM:
				setBorder(BorderFactory.createCompoundBorder(new MatteBorder(1, 0, 0, 0, LAFUtil.getSeparatorColor()), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
				break;
			case TOP:
				setBorder(BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 0, LAFUtil.getSeparatorColor()), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
				break;
			default:
				//do nothing
		}
	}

	/**
	 * Uid of the component at the end of the chain; null when the gutter is empty or while the
	 * first slot is being rebuilt.
	 */
	private String last = null;
	/**
	 * Keeps a component's uid across removal and re-adding, so later constraints that name it
	 * still resolve.
	 */
	private Map<Component, String> compToUid = new HashMap<Component, String>();

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// Adding a component that is already a child is ignored, which avoids a second chain link
		// and a second group entry.
		if (Arrays.asList(getComponents()).contains(comp))
			return;

		if (!compToUid.containsKey(comp))
			compToUid.put(comp, "C" + new GUID());

		String uid = compToUid.get(comp);

		// The first component gets only a name. Each later one is placed 1 past the previous
		// component's by edge (side gutters) or rx edge (top and bottom gutters). Any constraints
		// passed in by the caller are replaced.
		if (last == null)
			constraints = "name = '" + uid + "'";
		else {
			switch (orientation) {
				case LEFT:
				case RIGHT:
					constraints = "name = '" + uid + "'; y = " + last + ".by + 1";
					break;
				case BOTTOM:
				case TOP:
					constraints = "name = '" + uid + "'; x = " + last + ".rx + 1";
					break;
				default:
					//no op
			}
		}

		// Set before super.addImpl, so the next add chains to this component.
		last = uid;
		super.addImpl(comp, constraints, index);

		if (comp instanceof GutterButton) {
			GutterButton gutterButton = (GutterButton) comp;
			bg.add(gutterButton);
			gutterButton.setOrientation(orientation);
			gutterButton.setTrayPanel(trayPanel);
			setVisible(true);
		}
	}

	@Override
	public void removeAll() {
		setVisible(false);
		super.removeAll();
		compToUid.clear();
		last = null;
		bg = new UnButtonGroup();
	}

	@Override
	public void remove(int index) {
		// Count before the removal. It decides which case applies and, in the else branch, whether
		// anything is left.
		final int componentCount = getComponentCount();
		Component component = getComponent(index);
		if (component instanceof AbstractButton) {
			bg.remove((AbstractButton) component);
		}

		super.remove(index);

		if(componentCount > 1){
			if(index == 0){
				Component c = getComponent(index);
				// super.remove avoids re-entering this override. Setting last to null makes the
				// new first component get a name-only constraint.
				super.remove(index);
				String prevLast = last;
				last = null;
				add(c, index);
				last = prevLast;
			}else if(index == componentCount -1){
				// The tail was removed, so the chain end moves to the new last component.
				last = compToUid.get(getComponent(getComponentCount()-1));
			}else{
				Component c = getComponent(index);
				super.remove(index);
				String prevLast = last;
				last = compToUid.get(getComponent(index -1));
				add(c, index);
				last = prevLast;
			}
		} else {
			last = null;
		}
		compToUid.remove(component);
	}

	/**
	 * Standard ButtonGroup ignores setSelected(m, false). Here, deselecting the selected model
	 * clears the group, so clicking the open button again can leave no button selected.
	 */
	private static class UnButtonGroup extends ButtonGroup {

		@Override
		public void setSelected(ButtonModel m, boolean b) {
			if (!b && m == getSelection()) {
				clearSelection();
				return;
			}
			super.setSelected(m, b);
		}
	}
	}
