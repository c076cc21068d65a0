/*
 * Builds a borderless splash window with a picture in the center and, below it, a vertical panel
 * of text lines. show() sizes the window to its content, centers it on the screen, sets a wait
 * cursor and then makes it visible.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 *		Splashes a pretty picture and version info.
 *
 *
 */
public class SplashWindow extends JWindow
{
	public SplashWindow(String keyProgram, String version, boolean showLogo)
	{
		Container contentPane = getContentPane();

		Dimension sizeScreen = Toolkit.getDefaultToolkit().getScreenSize();

		// The small image is the default, and only screens wider than 1024 pixels get the big one:
		// a 1280-wide screen loads "splashBig", while a 1024-wide screen keeps "splashSmall".
		String keyImage = "splashSmall";
		if(sizeScreen.width > 1024)
		{
			keyImage = "splashBig";
		}
		JLabel image = new JLabel(GuiUtils.loadIcon(keyImage));
		contentPane.add(image, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// The line reads as the resource text for keyProgram, a space, the resource text for
		// "version", a space, and then the version string as passed.
		StringBuffer sb = new StringBuffer();
		sb.append(GuiResources.getDefaultString(keyProgram)).append(' ');
		sb.append(GuiResources.getDefaultString("version")).append(' ');
		sb.append(version);

		JLabel versionLabel = new JLabel(sb.toString());
		versionLabel.setAlignmentX(4.0F);
		panel.add(versionLabel);

		if(showLogo)
		{
			JLabel copyright = new JLabel(MessageFormat.format("Copyright \u00a9 2005 {0} All Rights Reserved.", new String[]{"Example Software"}));
			copyright.setAlignmentX(4.0F);
			panel.add(copyright);
		}
		contentPane.add(panel, BorderLayout.SOUTH);
	}

	/**
	 * Show the Splashscreen.
	 */
	public void show()
	{
		Dimension sizeScreen = Toolkit.getDefaultToolkit().getScreenSize();
		// pack() must run before getSize(), or the size may still be empty and the top-left corner
		// would be centered instead. For example, a 400x300 window on a 1920x1080 screen is placed
		// at (760, 390).
		pack();
		Dimension size = getSize();
		int x = (sizeScreen.width - size.width) / 2;
		int y = (sizeScreen.height - size.height) / 2;
		setLocation(x, y);

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		super.show();
	}
}
