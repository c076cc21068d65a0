/*
 * Keeps a tab strip and the project's cobolIoDirectives list in step, one directive per tab at the
 * same index. The constructor builds one CobolIoDirectiveEditor tab per existing directive, or one
 * default tab whose directive it adds when the list is empty. A "DYNAMIC_PROPERTY" listener then
 * applies each tab edit (title change, insert, remove or swap) to the list entry at the same
 * index. After every event it refreshes the directive panels and marks the project dirty.
 * createTabContent supplies the title and editor for a new tab.
 */
package com.selverix.transform.gui.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.CobolIoDirective;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * Tab strip whose tabs mirror project.cobolIoDirectives one to one. Tab n and list entry n must
 * always be the same directive, because the listener finds entries by tab index.
 */
public class CobolIoDirectiveTabs extends TabbedPanel {
    /**
     * Page panel that supplied the project; returned unchanged by getOwner.
     */
    private CobolIoPagePanel owner;
    ProjectModel project;

    public CobolIoDirectiveTabs(final CobolIoPagePanel owner) {
        super(3);
        this.owner = owner;
        // The project is read once from the owner, so every later list edit goes to this one
        // ProjectModel.
        project = owner.getDataConfig();
        CobolIoDirectivePanel.registerTabs(this, project);

        // The size is read before any tab exists. Each tab n gets the directive's id as its title
        // and an editor bound to that same object, so tab order starts out equal to list order.
        int size = project.cobolIoDirectives.size();
        for (int n = 0; n < size; n++) {
            CobolIoDirective directive = (CobolIoDirective) project.cobolIoDirectives
                    .get(n);
            insertTabAt(n, directive.getDirectiveId(),
                    new CobolIoDirectiveEditor(this,
                            directive));
        }
        // With an empty list, one default tab is made and its editor's directive is put at index
        // 0. This is done by hand because the listener is registered only further down and cannot
        // see events fired before that.
        if (size == 0) {
            insertNewTab(0);
            CobolIoDirectiveEditor elementPane = (CobolIoDirectiveEditor) getComponentAt(0);
            CobolIoDirective directive = elementPane.getDirectives();
            project.cobolIoDirectives.add(0, directive);
        }

        addPropertyChangeListener("DYNAMIC_PROPERTY",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        // The old value carries the tab index. The new value picks the action: one
                        // of three marker strings, or an Integer holding a second index for a
                        // swap.
                        int index = ((Integer) e.getOldValue()).intValue();
                        Object newValue = e.getNewValue();
                        if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
                            // change directiveId
                            CobolIoDirective directive = (CobolIoDirective) project.cobolIoDirectives
                                    .get(index);
                            // The tab title is the source of truth; it is copied into the
                            // directive at the same index.
                            directive.setDirectiveId(getTitleAt(index));
                        } else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
                            // The new tab already holds its editor, so its directive is taken from
                            // there and inserted at the same index, shifting later entries up by
                            // one.
                            CobolIoDirectiveEditor elementPane = (CobolIoDirectiveEditor) getComponentAt(index);
                            CobolIoDirective directive = elementPane.getDirectives();
                            project.cobolIoDirectives.add(index, directive);
                        } else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
                            project.cobolIoDirectives.remove(index);
                        } else if (newValue instanceof Integer) {
                            // A swap, for example index 1 and newIndex 3, exchanges list entries 1
                            // and 3 and leaves the entries between them in place.
                            int newIndex = ((Integer) newValue).intValue();
                            Object o = project.cobolIoDirectives.get(index);
                            Object no = project.cobolIoDirectives.get(newIndex);
                            project.cobolIoDirectives.set(index, no);
                            project.cobolIoDirectives.set(newIndex, o);
                        }
                        // This runs for every event, including a new value that matches no branch.
                        CobolIoDirectivePanel.refreshPanels(project);
                        getProject().setDirty(true);
                    }
                });

    }

    /**
     * Tries default name + '_' + n for n = 1, 2, … until isTitleAvailable accepts one. If "_1" and
     * "_2" are taken, the result is "_3". The loop ends only on a free title. Returns {title,
     * editor}. The new directive is not added to the list here; the listener's insert branch adds
     * it.
     */
    public Object[] createTabContent() {
        String tab = GuiResources.getDefaultString("cobolIoDirectiveTabDefaultName");
        int n = 1;
        while (true) {
            String _tab = tab + '_' + n;
            if (isTitleAvailable(_tab)) {
                tab = _tab;
                CobolIoDirective directive = new CobolIoDirective(getProject(), tab);
                return new Object[]{tab, new CobolIoDirectiveEditor(this,
                        directive)};
            }
            n++;
        }
    }

    public ProjectModel getProject() {
        return project;
    }

    public CobolIoPagePanel getOwner() {
        return owner;
    }
}
