package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A panel for displaying help pages.
 */

public class PagePanel extends JPanel implements javax.swing.event.HyperlinkListener {

    // the main tab pane
    private MainTabPane owner;

    // the link panel
    JEditorPane editorPane;
    // AWT toolkit
    private java.awt.Toolkit toolkit = null;

    // currently displayed page
    String currentPage;

    /**
     * Keys are WeakReferences, which compare by identity, so an entry can only be read back
     * through the same reference object that findPage locates by scanning. The map is static, so
     * every PagePanel shares it. Each value is a help URL string.
     */
    private static Map componentPages = new HashMap();

    /**
     * Create a new PagePanel.
     * 
     * @param owner the main tab pane
     */
    public PagePanel(MainTabPane owner) {
        super(new BorderLayout());

        this.owner = owner;

        editorPane = new JEditorPane();

        // set up the JEditorPane
        javax.swing.JScrollPane scrollPane = new JScrollPane(editorPane);
        add(scrollPane, BorderLayout.CENTER);

        editorPane.setEditable(false);

        // listen to link mouse strokes
        editorPane.addHyperlinkListener(this);

        // The listener is added to the toolkit, so it sees focus and click events from every
        // component in the application, not just from this panel.
        eventListener = new java.awt.event.AWTEventListener() {

            public void eventDispatched(java.awt.AWTEvent e) {

                int id = e.getID();

                if (id == java.awt.event.FocusEvent.FOCUS_GAINED
                        || id == java.awt.event.MouseEvent.MOUSE_CLICKED) {

                    Object source = e.getSource();

                    if (source instanceof java.awt.Component) {

                        java.awt.Component component = (java.awt.Component) source;

                        String page = pageFor(component);

                        // Skips reloading a page that is already shown. Because currentPage starts
                        // out null and equalsIgnoreCase(null) is false, the first match always
                        // loads.
                        if (page != null
                                && !page.equalsIgnoreCase(currentPage)) {

                            // Recorded before loading, so a page that fails to load counts as
                            // current and is not tried again until a different page has been
                            // shown.
                            currentPage = page;

                            // A malformed URL or a load error is swallowed, and the pane keeps its
                            // previous content.
                            try {

                                java.net.URL url = new java.net.URL(page);

                                editorPane.setPage(url);

                            } catch (Exception ex) {
                            }

                        }

                    }

                }

            }

        };

        // start monitoring mouse and focus events
        installListener();

    }

    // AWT event listener
    private java.awt.event.AWTEventListener eventListener;

    /**
     * Install the mouse and focus listener, thereby connecting the PagePanel
     * with the rest of the GUI.
     */
    private void installListener() {
        // The null check makes sure the listener is registered with the toolkit only once.
        if (toolkit == null) {
            toolkit = getToolkit();
            toolkit.addAWTEventListener(eventListener,
                    java.awt.AWTEvent.FOCUS_EVENT_MASK
                            | java.awt.AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    /**
     * Called when the user clicks on a hyperlink on the help page.
     * 
     * @param e the link event
     */
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {

        // Only clicks count. Hover (ENTERED and EXITED) events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            JEditorPane pane = (JEditorPane) e.getSource();

            // A link inside a frameset has to be handled by the document so that only the target
            // frame changes; setPage would replace the whole pane.
            if (e instanceof HTMLFrameHyperlinkEvent) {

                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;

                HTMLDocument doc = (HTMLDocument) pane.getDocument();

                doc.processHTMLFrameHyperlinkEvent(evt);

            } else {

                try {

                    pane.setPage(e.getURL());

                    // the pane no longer shows a registered page
                    currentPage = null;

                } catch (Exception ex) {
                }

            }

        }

    }

    /**
     * Return the page registered for a component, removing stale entries on
     * the way. A tabbed pane without a page of its own defers to its selected
     * tab.
     * 
     * @param component the component to look up
     * @return the registered page, or <tt>null</tt> if there is none
     */
    private String findPage(java.awt.Component component) {

        // Every key is visited, so each lookup also removes all cleared references.
        WeakReference wrComponent = null;
        java.util.Iterator iter = componentPages.keySet().iterator();

        // clean up
        while (iter.hasNext()) {
            java.lang.ref.WeakReference wr = (java.lang.ref.WeakReference) iter
                    .next();
            Object c = wr.get();
            if (c == null) {
                iter.remove();
                continue;
            }

            // A registered component that is no longer in a window hierarchy loses its entry for
            // good and needs a new registerPage call to get help back.
            if (c == component) {
                if (javax.swing.SwingUtilities.getRoot((Component) c) == null) {
                    iter.remove();
                    continue;
                }

                // If a component was registered more than once, the last matching entry in HashMap
                // iteration order wins.
                wrComponent = wr;

            }

        }

        if (wrComponent != null) {

            // try finding a matching page
            String page = (String) componentPages.get(wrComponent);

            if (page != null) {

                return page;

            }

        }

        // no match for the case above...

        if (component != null
                && component instanceof javax.swing.JTabbedPane) {

            javax.swing.JTabbedPane tabbedPane = (javax.swing.JTabbedPane) component;

            // An empty tabbed pane gives a null selected component, and findPage(null) returns
            // null, which ends the recursion.
            return findPage(tabbedPane.getSelectedComponent());

        }
        return null;
    }

    /**
     * Returns the URL of the most suitable help page for a component.
     * 
     * @param component the component for which a help page is requested
     * @return the URL of the most suitable help page for the component, or
     *         <tt>null</tt> if no matching page could be found
     */
    String pageFor(java.awt.Component component) {

        // A registration on the component itself takes precedence over any on its ancestors. The
        // component must not be null, because getParent() is called on it.
        String page = findPage(component);

        if (page != null) {
            // great, an immediate match for the component
            return page;
        }

        java.awt.Component parent = component.getParent();

        while (parent != null) {

            // walk up the component's ancestors
            page = findPage(parent);

            if (page != null) {
                // great, we found a parent component with a match
                return page;
            }

            parent = parent.getParent();

        }

        return null;

    }

    /**
     * Returns the current project.
     * 
     * @return the current project
     */
    public ProjectModel getProject() {
        return owner.getProject();
    }

    /**
     * Return the editor pane.
     * 
     * @return the JEditorPane
     */
    public JEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * Register a page to correspond to a particular component. When this
     * component or one of its descendants is clicked or gains focus, the page
     * will be shown in the help panel.
     * 
     * @param component the component that will cause the help panel to show
     *            this page
     * @param page the resource key of the page, e.g. "pageTargetConfig"
     */
    public static void registerPage(java.awt.Component component, String page) {

        // The page is a resource key: it is first mapped to a file name, then to a help URL.
        String filename = GuiResources.getDefaultString(page);

        String pageFileName = com.selverix.framework.gui.busy.GuiUtils.getHelpUrl(filename);

        // If no URL can be resolved, nothing is registered and the call has no effect.
        if (pageFileName != null) {

            // Each call adds a new entry. The weak key does not keep the component alive, but the
            // URL stays in the map until a later lookup prunes the entry.
            componentPages.put(new java.lang.ref.WeakReference(component),
                    pageFileName);

        }

    }

}
