/*
 * Base panel that turns Swing edits into model updates. It listens to text documents, action
 * sources and list selections, and passes each event's document or source to the subclass's
 * onChange. It then marks the project returned by getConfig as dirty. Subclasses register
 * themselves as the listener on their widgets and decide in onChange which widget changed.
 */
package com.selverix.transform.gui.config;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;

import com.selverix.transform.gui.model.ProjectModel;

public abstract class AbstractSettingsPanel extends javax.swing.JPanel implements DocumentListener, ActionListener, javax.swing.event.ListSelectionListener {

	/**
	 * Cache for getConfig; subclasses fill it lazily on first use.
	 */
	protected ProjectModel config;


	public AbstractSettingsPanel() {

		super();

		initBorder();
	}



	public AbstractSettingsPanel(boolean isDoubleBuffered) {

		super(isDoubleBuffered);

		initBorder();
	}



	public AbstractSettingsPanel(LayoutManager layout) {

		super(layout);

		initBorder();
	}



	public AbstractSettingsPanel(LayoutManager layout, boolean isDoubleBuffered) {

		super(layout, isDoubleBuffered);

		initBorder();
	}



	private void initBorder() {

		setBorder(new javax.swing.border.EmptyBorder(3, 3, 3, 3));
	}



	public abstract ProjectModel getConfig();



	public abstract void onChange(Object obj);



	/**
	 * onChange runs before the dirty flag is set, and getConfig must return a non-null project
	 * here or the call throws.
	 */
	protected void notifyChange(Object obj) {

		onChange(obj);

		getConfig().setDirty(true);
	}



	public void insertUpdate(javax.swing.event.DocumentEvent e) {

		notifyChange(e.getDocument());
	}



	public void removeUpdate(javax.swing.event.DocumentEvent e) {

		notifyChange(e.getDocument());
	}



	public void changedUpdate(javax.swing.event.DocumentEvent e) {

		notifyChange(e.getDocument());
	}



	public void actionPerformed(ActionEvent e) {

		notifyChange(e.getSource());
	}



	public void valueChanged(ListSelectionEvent e) {

		notifyChange(e.getSource());
	}

}
