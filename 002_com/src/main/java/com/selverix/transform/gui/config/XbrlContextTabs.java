/*
 * Keeps a tab strip and the project's xbrlContexts list matched index by index. The constructor
 * opens one XbrlContextForm per existing context, or creates a single default tab and stores its
 * context when the list is empty. A "DYNAMIC_PROPERTY" listener mirrors each later rename, insert,
 * remove or swap of tabs into the list. After each event it calls ContextPanel.refreshContexts and
 * sets the project dirty. createTabContent builds the title and form for a new tab.
 */
package com.selverix.transform.gui.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlContext;

/**
 * Tab strip whose tabs mirror project.xbrlContexts one to one. Tab n and list entry n must always
 * be the same context, because the listener below finds entries by tab index.
 */
public class XbrlContextTabs extends TabbedPanel {
    /**
     * Page panel that provided the project; only handed back by getOwner.
     */
    private PageXbrlContextPanel owner;
    ProjectModel project;

    public XbrlContextTabs(final PageXbrlContextPanel owner) {
        super(3);
        this.owner = owner;
        // The model is fetched once from the owner, and all later list edits apply to it.
        project = owner.getDataModel();
        ContextPanel.register(this, project);

        int size = project.xbrlContexts.size();
        for (int n = 0; n < size; n++) {
            // Tab n is titled with context n's id, and its form edits that same object.
            XbrlContext context = (XbrlContext) project.xbrlContexts.get(n);
            insertTabAt(n, context.getContextId(), new XbrlContextForm(this,
                    context));
        }
        // An empty list still gets one tab. Its form's context goes to index 0 by hand, because
        // the listener below does not exist yet.
        if (size == 0) {
            insertNewTab(0);
            XbrlContextForm elementPane = (XbrlContextForm) getComponentAt(0);
            XbrlContext context = elementPane.getContextData();
            project.xbrlContexts.add(0, context);
        }

        addPropertyChangeListener("DYNAMIC_PROPERTY",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        // The old value is the tab index. The new value is a marker string, or an
                        // Integer naming the second index of a swap.
                        int index = ((Integer) e.getOldValue()).intValue();
                        Object newValue = e.getNewValue();
                        if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
                            // change contextId
                            XbrlContext context = (XbrlContext) project.xbrlContexts
                                    .get(index);
                            // The contextId follows whatever title the tab now shows.
                            context.setContextId(getTitleAt(index));
                        } else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
                            // The inserted tab's form already owns a context; that context goes
                            // into the list at the tab's index.
                            XbrlContextForm elementPane = (XbrlContextForm) getComponentAt(index);
                            XbrlContext context = elementPane.getContextData();
                            project.xbrlContexts.add(index, context);
                        } else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
                            project.xbrlContexts.remove(index);
                        } else if (newValue instanceof Integer) {
                            // The two entries trade places. For example, index 0 and newIndex 2
                            // swap entries 0 and 2, and entry 1 stays put.
                            int newIndex = ((Integer) newValue).intValue();
                            Object o = project.xbrlContexts.get(index);
                            Object no = project.xbrlContexts.get(newIndex);
                            project.xbrlContexts.set(index, no);
                            project.xbrlContexts.set(newIndex, o);
                        }
                        // Reached after every event, whichever branch ran or none.
                        ContextPanel.refreshContexts(project);
                        getProject().setDirty(true);
                    }
                });
    }

    /**
     * Counts n up from 1 until default name + '_' + n is free. With "_1" taken, "_2" is used. The
     * new context is returned inside the {title, form} pair and not yet put in the list.
     */
    public Object[] createTabContent() {
        String tab = GuiResources.getDefaultString("xbrlContextTabDefaultName");
        int n = 1;
        while (true) {
            String _tab = tab + '_' + n;
            if (isTitleAvailable(_tab)) {
                tab = _tab;
                XbrlContext context = new XbrlContext(getProject(), tab);
                return new Object[]{tab, new XbrlContextForm(this, context)};
            }
            n++;
        }
    }

    public ProjectModel getProject() {
        return project;
    }

    public PageXbrlContextPanel getOwner() {
        return owner;
    }
}
