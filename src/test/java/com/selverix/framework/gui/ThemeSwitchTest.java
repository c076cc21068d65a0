package com.selverix.framework.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.gui.busy.AquaTheme;
import com.selverix.framework.gui.busy.CharcoalTheme;
import com.selverix.framework.gui.busy.DemoTheme;
import com.selverix.framework.gui.busy.EmeraldTheme;
import com.selverix.framework.gui.busy.HighContrastTheme;
import com.selverix.framework.gui.busy.RubyTheme;
import com.selverix.framework.gui.busy.SandstoneTheme;
import com.selverix.framework.gui.laf.AbstractLookAndFeelAdvisor;

import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.junit.Test;

/**
 * Switching the look and feel and the Metal theme of a frame with the framework's menu items.
 */
public class ThemeSwitchTest {

    @Test
    public void switchThemes() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JFrame frame = new JFrame("themes");
                    JMenuBar bar = new JMenuBar();
                    JMenu menu = new JMenu("View");
                    menu.add(new ThemedRadioMenuItem("Aqua"));
                    menu.add(new AdvisedCheckBoxMenuItem("Status bar"));
                    menu.add(new HighlightMenuItem("Help"));
                    bar.add(menu);
                    frame.setJMenuBar(bar);
                    frame.setSize(200, 100);
                    MetalTheme[] themes = {new AquaTheme(), new CharcoalTheme(), new HighContrastTheme(),
                        new EmeraldTheme(), new RubyTheme(), new SandstoneTheme(), new DemoTheme()};
                    for (int n = 0; n < themes.length; n++) {
                        MetalLookAndFeel.setCurrentTheme(themes[n]);
                        UIManager.setLookAndFeel(new MetalLookAndFeel());
                        SwingUtilities.updateComponentTreeUI(frame);
                        assertTrue(AbstractLookAndFeelAdvisor.getAdvisor().isDefault());
                        assertEquals(themes[n].getName(), MetalLookAndFeel.getCurrentTheme().getName());
                        assertEquals(themes[n].getMenuBackground(), UIManager.getColor("Menu.background"));
                        frame.getContentPane().paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
                    }
                    UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                    SwingUtilities.updateComponentTreeUI(frame);
                    assertTrue(!AbstractLookAndFeelAdvisor.getAdvisor().isDefault());
                    frame.dispose();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
