/*
 * Appends a target tab to a mapped project that has one target and removes it again, checking that
 * the project's target data and target tree roots follow the tab count.
 */
package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 3, tab editing: target tabs are added and removed, and the project's target lists follow.
 */
public class TargetTabsTest {

    @Test
    public void targetTabsAreAddedAndRemoved() throws Exception {
        ProjectWindow window = DesignerFixture.newMappedProject(DesignerFixture.data("order.xsd"), null,
                DesignerFixture.data("invoice.xml"));
        final TargetTabbedPane tabs = window.getWorkspacePane().getTargetPane().getEditor();
        // With one target already present, the appended tab lands at index 1 and takes the title
        // target_2.
        DesignerFixture.perform(tabs.getInsertEndAction());
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, window.getProjectModel().targetData.size());
        assertEquals("target_2", tabs.getTitleAt(1));
        DesignerFixture.onEdt(new Callable() {
            public Object call() {
                // After removal, both targetData and targetTreeRoots must be back to one entry
                // each.
                tabs.removeTab(1, false);
                return null;
            }
        });
        assertEquals(1, window.getProjectModel().targetData.size());
        assertEquals(1, window.getProjectModel().targetTreeRoots.size());
    }
}
