package com.selverix.framework.gui;

import com.selverix.framework.gui.laf.SelverixMenuBar;

import javax.swing.JPopupMenu;

public class SelverixPopupMenu extends JPopupMenu {

	/**
	 * Default constructor
	 */
	public SelverixPopupMenu() {
		super();
	}

	/**
	 * Constructor
	 * @param text
	 */
	public SelverixPopupMenu(String text) {
		super(text);
	}

	/**
	 * Замена addSeparator JMenuBar.
	 * Возвращает правильно покрашенный separator.
	 * 
	 * @see javax.swing.JPopupMenu#addSeparator()
	 */
	public void addSeparator()
	{
		// Each call adds a new separator from the menu bar's factory, so popup separators match
		// the menu bar.
		add(SelverixMenuBar.newSeparator());
	}

}
