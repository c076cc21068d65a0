/*
 * Walks one new project through the View menu's options and checks each one against the designer's
 * settings object or against live Swing state. It then saves the settings and reads
 * DesignerConfig.xml back through DesignerConfigStore. Check boxes are set with
 * DesignerFixture.toggle and plain actions are fired with perform. The steps change global state —
 * the UIManager look and feel, the Metal theme, the static transform pane flag and TrackingLayer's
 * global switch — and the test ends with Metal in use, the transform pane shown and mapping lines
 * on.
 */
package com.selverix.transform.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.gui.TrackingLayer;
import com.selverix.framework.gui.TreeConnectionPainter;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.DesignerFixture;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.util.DesignerConfigStore;

import java.util.concurrent.Callable;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

/**
 * Job 4: the View menu changes tool bars, look and feel, theme, status bar, panes and mapping
 * lines, and Save settings writes them to DesignerConfig.xml.
 */
public class ViewJobsTest {

    @Test
    public void viewOptionsAreAppliedAndSaved() throws Exception {
        final Designer designer = DesignerFixture.start();
        DesignerFixture.closeAll();
        DesignerFixture.perform(NewProjectAction.getAction());

        // tool bars: hide all, then show the file bar again
        DesignerFixture.perform(ViewToolBarsHideAllAction.getAction());
        // Hiding all tool bars clears the whole mask, and showing the file bar sets bit value 1.
        assertEquals(0, designer.getSettings().getToolBarsMask());
        DesignerFixture.toggle(ViewToolBarsFileAction.getAction(), true);
        assertEquals(1, designer.getSettings().getToolBarsMask() & 1);
        DesignerFixture.perform(ViewToolBarsShowAllAction.getAction());

        // look and feel: the cross-platform one, then a Metal theme
        int metal = -1;
        // The loop finds Metal's index. other = (metal + 1) % count then picks a different entry
        // whenever there is more than one, for example metal 2 of 4 gives 3, and metal 3 of 4
        // wraps to 0.
        for (int n = 0; n < LookAndFeelAction.getCount(); n++)
            if (LookAndFeelAction.getInstance(n).getLookAndFeelClassName().equals(MetalLookAndFeel.class.getName()))
                metal = n;
        int other = (metal + 1) % LookAndFeelAction.getCount();
        DesignerFixture.perform(LookAndFeelAction.getAction(other));
        assertEquals(LookAndFeelAction.getInstance(other).getLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        // Switching back to Metal is needed because the theme checks below go through
        // MetalLookAndFeel.
        DesignerFixture.perform(LookAndFeelAction.getAction(metal));
        assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
        // The last theme is chosen; both the current Metal theme's name and the theme key kept in
        // the settings must match it.
        int last = ThemeAction.getThemeCount() - 1;
        DesignerFixture.perform(ThemeAction.getAction(last));
        assertEquals(ThemeAction.themeFor(ThemeAction.getThemeItem(last).getThemeKey()).getName(),
                MetalLookAndFeel.getCurrentTheme().getName());
        assertEquals(ThemeAction.getThemeItem(last).getThemeKey(), designer.getSettings().getTheme());

        // status bar
        DesignerFixture.toggle(ViewStatusBarAction.getAction(), true);
        assertTrue(designer.getStatusPane().isVisible());

        // panes: hide the transformation pane, show it again
        DesignerFixture.toggle(ViewTransformPaneAction.getAction(), false);
        assertFalse(ProjectWindow.isTransformVisible());
        DesignerFixture.toggle(ViewTransformPaneAction.getAction(), true);
        assertTrue(ProjectWindow.isTransformVisible());
        // the divider between the source and the target pane shows again
        assertTrue(((javax.swing.JSplitPane) DesignerFixture.currentWindow().getWorkspacePane().getComponent(0)).getDividerSize() > 0);

        // mapping lines
        DesignerFixture.toggle(MappingsShowAction.getAction(), false);
        assertFalse(TrackingLayer.getGlobalEnabled());
        DesignerFixture.toggle(MappingsShowAction.getAction(), true);
        assertTrue(TrackingLayer.getGlobalEnabled());
        DesignerFixture.toggle(MappingsCurvedAction.getAction(), true);
        // Bit value 2 of the mappings mask marks curved mapping lines.
        assertEquals(2, designer.getSettings().getMappingsMask() & 2);

        DesignerFixture.perform(SaveSettingsAction.getAction());
        // The file is read back from the working directory, so the checks below see what Save
        // settings actually wrote.
        DesignerConfigStore saved = new DesignerConfigStore("DesignerConfig.xml");
        assertTrue(saved.isStatusBarShown());
        assertEquals(ThemeAction.getThemeItem(last).getThemeKey(), saved.getTheme());
        assertEquals(MetalLookAndFeel.class.getName(), saved.getLookAndFeel());
        assertEquals(2, saved.getMappingsMask() & 2);
        // The transform pane was shown again before saving, so its flag must be set in the saved
        // pane mask.
        assertTrue((saved.getProjectWindowPaneMask() & ProjectWindow.TRANSFORM_FLAG) != 0);
        DesignerFixture.closeAll();
    }
}
