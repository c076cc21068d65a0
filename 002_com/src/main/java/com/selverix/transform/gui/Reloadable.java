package com.selverix.transform.gui;

/**
 * Operations to refresh, reset, apply and save the state of a component.
 */
public interface Reloadable {

	/**
	 * None of these operations return a value or declare checked exceptions.
	 */
	void refresh();

	void reset();

	void apply();

	void save();

}
