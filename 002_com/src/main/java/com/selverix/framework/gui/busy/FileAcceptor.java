/*
 * Single-method test that decides whether a given file is accepted.
 */
package com.selverix.framework.gui.busy;

import java.io.File;

public interface FileAcceptor
{
	public boolean accept(File f);
}
