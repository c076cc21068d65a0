/*
 * Builds the application's menu bar once, in the constructor: File, Edit, View, Run, Window and
 * Help menus. Each item is created from the action returned by a static getAction factory. The
 * File menu reserves nine hidden recent-file slots and the Window menu four hidden radio slots.
 * updateRecentFiles and updateWindowMenu later rename, show and hide these fixed slots from a list
 * of ProjectModels instead of rebuilding the menus. updateWindowMenu also enables Edit, Run and
 * Window only while at least one project is listed, so the fields keep the menus and slot arrays
 * these methods need after construction.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.AdvisedCheckBoxMenuItem;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.ThemedRadioMenuItem;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.transform.gui.model.ProjectModel;

/**
 * The application's main menu bar.
 */

public class MainMenuBar extends javax.swing.JMenuBar {

    // recently used project files
    private javax.swing.JMenuItem[] recentFileItems;

    // window menu items
    private javax.swing.JMenuItem[] windowItems;

    // edit menu
    private javax.swing.JMenu editMenu;

    // theme menu
    private javax.swing.JMenu themeMenu;

    // run menu
    private javax.swing.JMenu runMenu;

    // window menu
    private javax.swing.JMenu windowMenu;

    /**
     * Constructs a new MainMenuBar.
     */
    public MainMenuBar() {
        super();

        // menuItem, menu and submenu are reused for every item and menu in turn, so only the menus
        // and slot arrays stored in fields can still be reached once the constructor returns.
        javax.swing.JMenuItem menuItem;
        javax.swing.JMenu menu, submenu;
        javax.swing.ButtonGroup bg;

        // file menu
        String command = GuiResources.getDefaultString("file");
        // The label and the mnemonic are both derived from the one command string read for the key
        // "file"; every other menu and submenu below follows the same three-step pattern of key,
        // command, then display text and mnemonic.
        menu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        menu.setMnemonic(GuiResources.getMnemonic(command));
        add(menu);
        // The item is constructed from the action that getAction returns, so its text and enabled
        // state come from that action rather than being set here.
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.NewProjectAction.getAction()); // new
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.OpenFileAction.getAction()); // open
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.CloseProjectAction.getAction()); // close
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.CloseAllProjectsAction.getAction()); // close all
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.SaveProjectAction.getAction()); // save
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.SaveAllAction.getAction()); // save all
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.SaveProjectAsAction.getAction()); // save as
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.PrintProjectAction.getAction()); // print
        menu.add(menuItem);
        menu.addSeparator();

        // file history
        recentFileItems = new javax.swing.JMenuItem[9];
        // Nine slots are created up front, one FileHistoryAction per index 0 to 8, and all start
        // hidden. updateRecentFiles later renames and reveals them, so this array length caps how
        // many recent files the menu can ever list.
        for (int n = 0; n < recentFileItems.length; n++) {
            recentFileItems[n] = new HighlightMenuItem(
                    com.selverix.transform.gui.action.FileHistoryAction.getAction(n));
            menu.add(recentFileItems[n]);
            recentFileItems[n].setVisible(false);
        }

        // This separator closes the history block, keeping the nine slots between the Print item
        // and Exit whether or not they are visible.
        menu.addSeparator();

        // exit
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.ExitAction.getAction());
        menu.add(menuItem);

        // edit menu
        command = GuiResources.getDefaultString("edit");
        // The Edit menu is kept in a field, unlike the File menu, because updateWindowMenu enables
        // or disables it after construction.
        editMenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        editMenu.setMnemonic(GuiResources.getMnemonic(command));
        add(editMenu);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.UndoAction.getAction()); // undo
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.RedoAction.getAction()); // redo
        editMenu.add(menuItem);
        editMenu.addSeparator();
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.CutAction.getAction()); // cut
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.CopyAction.getAction()); // copy
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.PasteAction.getAction()); // paste
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.DeleteAction.getAction()); // delete
        editMenu.add(menuItem);
        editMenu.addSeparator();
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.FindAction.getAction()); // find
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.FindNextAction.getAction()); // find
                                                                        // next
        editMenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.ReplaceAction.getAction()); // replace
        editMenu.add(menuItem);
        editMenu.addSeparator();
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.SelectAllAction.getAction()); // select
                                                                       // all
        editMenu.add(menuItem);

        // view menu

        command = GuiResources.getDefaultString("view");
        menu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        menu.setMnemonic(GuiResources.getMnemonic(command));
        add(menu);

        // The Toolbars submenu holds one check-box item per toolbar, followed by two plain items
        // below a separator.
        command = GuiResources.getDefaultString("viewToolBars");
        submenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        submenu.setIcon(GuiUtils.getEmptyIcon());
        submenu.setMnemonic(GuiResources.getMnemonic(command));
        menu.add(submenu);

        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsFileAction.getAction()); // file
        submenu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsEditAction.getAction()); // edit
        submenu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsViewAction.getAction()); // view
        submenu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsRunAction.getAction()); // run
        submenu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsHelpAction.getAction()); // help
        submenu.add(menuItem);

        submenu.addSeparator();

        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsShowAllAction.getAction());
        submenu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.ViewToolBarsHideAllAction.getAction());
        submenu.add(menuItem);

        command = GuiResources.getDefaultString("viewLookFeel");
        submenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        submenu.setIcon(GuiUtils.getEmptyIcon());
        submenu.setMnemonic(GuiResources.getMnemonic(command));
        menu.add(submenu);

        // A new ButtonGroup for each radio list keeps the choices exclusive within that list only;
        // the look-and-feel, theme and window radios never deselect one another.
        bg = new javax.swing.ButtonGroup();

        // The submenu gets one radio item per index from 0 to count minus 1, so its length follows
        // LookAndFeelAction.getCount rather than a fixed number.
        int count = com.selverix.transform.gui.action.LookAndFeelAction.getCount();

        for (int n = 0; n < count; n++) {

            menuItem = new ThemedRadioMenuItem(
                    com.selverix.transform.gui.action.LookAndFeelAction.getAction(n));

            bg.add(menuItem);
            submenu.add(menuItem);

        }

        command = GuiResources.getDefaultString("viewTheme");
        // The theme submenu is stored in a field so that setThemeMenuEnabled can switch the whole
        // list on or off later.
        themeMenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        themeMenu.setIcon(GuiUtils.getEmptyIcon());
        themeMenu.setMnemonic(GuiResources.getMnemonic(command));
        menu.add(themeMenu);

        bg = new javax.swing.ButtonGroup();

        // As with the look-and-feel list, ThemeAction.getThemeCount decides how many theme radio
        // items are added.
        count = com.selverix.transform.gui.action.ThemeAction.getThemeCount();
        for (int n = 0; n < count; n++) {
            menuItem = new ThemedRadioMenuItem(
                    com.selverix.transform.gui.action.ThemeAction.getAction(n));
            bg.add(menuItem);
            themeMenu.add(menuItem);
        }

        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewStatusBarAction.getAction()); // status bar
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewProjectPaneAction.getAction()); // projects
                                                                                   // pane
        menu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewTransformPaneAction.getAction()); // transformation
                                                                                     // pane
        menu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.ViewUtilityPaneAction.getAction()); // utility
                                                                                   // pane
        menu.add(menuItem);

        menu.addSeparator();

        command = GuiResources.getDefaultString("viewMappings");
        submenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        submenu.setIcon(GuiUtils.getEmptyIcon());
        submenu.setMnemonic(GuiResources.getMnemonic(command));
        menu.add(submenu);

        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.MappingsShowAction.getAction());
        submenu.add(menuItem);

        submenu.addSeparator();

        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.MappingsColoredAction.getAction());
        submenu.add(menuItem);
        menuItem = new AdvisedCheckBoxMenuItem(
                com.selverix.transform.gui.action.MappingsCurvedAction.getAction());
        submenu.add(menuItem);

        menu.addSeparator();

        // save settings
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.SaveSettingsAction.getAction());
        menu.add(menuItem);

        // run menu

        command = GuiResources.getDefaultString("run");
        // The Run menu is kept in a field because updateWindowMenu disables it while no project is
        // listed.
        runMenu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        runMenu.setMnemonic(GuiResources.getMnemonic(command));
        add(runMenu);

        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.RunTransformAction.getAction()); // transform
        runMenu.add(menuItem);

        // multiple transform
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.MultipleTransformAction.getAction());
        runMenu.add(menuItem);

        runMenu.addSeparator();

        // generate report
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.ReportAction.getAction());
        runMenu.add(menuItem);

        // window menu
        command = GuiResources.getDefaultString("window");
        windowMenu = new javax.swing.JMenu(GuiResources.getDisplayText(command));
        windowMenu.setMnemonic(GuiResources.getMnemonic(command));
        add(windowMenu);

        bg = new javax.swing.ButtonGroup();

        // Four radio slots are created, one WindowProjectAction per index 0 to 3, sharing a single
        // group so that selecting one deselects the others. They start hidden, and
        // updateWindowMenu shows one per listed project, up to four.
        windowItems = new javax.swing.JMenuItem[4];
        for (int n = 0; n < windowItems.length; n++) {
            windowItems[n] = new ThemedRadioMenuItem(
                    com.selverix.transform.gui.action.WindowProjectAction.getAction(n));
            windowMenu.add(windowItems[n]);
            bg.add(windowItems[n]);
            windowItems[n].setVisible(false);
        }

        // help menu
        command = GuiResources.getDefaultString("help");
        menu = SelverixMenuBar.newMenu(GuiResources.getDisplayText(command));
        menu.setMnemonic(GuiResources.getMnemonic(command));
        add(menu);
        menuItem = new HighlightMenuItem(
                com.selverix.framework.gui.action.HelpTopicsAction.getAction()); // help
                                                                            // topics
        menu.add(menuItem);
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.AboutAction.getAction()); // about
        menu.add(menuItem);

        menu.addSeparator();

        // license
        menuItem = new HighlightMenuItem(
                com.selverix.transform.gui.action.ShowLicenseAction.getAction());
        menu.add(menuItem);

        // This call comes last, after every menu and item has been added to the bar, and passes
        // the finished menu bar to EditManager.addIgnored.
        com.selverix.framework.gui.action.EditManager.getInstance().addIgnored(this);

    }

    /**
     * Enable or disable the theme menu.
     * 
     * @param enabled <tt>true</tt> if the theme menu should be enabled,
     *            <tt>false</tt> otherwise
     */
    public void setThemeMenuEnabled(boolean enabled) {
        themeMenu.setEnabled(enabled);
    }

    /**
     * Update the recently used file menu items.
     * 
     * @param projects a java.util.List of ProjectModels
     */
    public void updateRecentFiles(java.util.List projects) {
        // A null list counts as empty, and the count is capped at the nine slots. For example, 12
        // projects fill only slots 0 to 8, and 0 projects leads to the placeholder branch further
        // down.
        int size = projects == null ? 0 : projects.size();

        size = Math.min(size, recentFileItems.length);

        for (int n = 0; n < size; n++) {

            // Each list element is cast to ProjectModel, so the list must hold only ProjectModels
            // up to the capped size.
            ProjectModel project = (ProjectModel) projects.get(n);
            javax.swing.Action action = recentFileItems[n].getAction();
            // The slot's own action receives the n-th project's name, which keeps the action's
            // NAME and the item text the same for a real entry.
            action.putValue(javax.swing.Action.NAME,
                    project.getName());
            // The placeholder's text and disabled state are undone as well.
            recentFileItems[n].setText(project.getName());
            recentFileItems[n].setEnabled(action.isEnabled());
            recentFileItems[n].setVisible(true);

        }

        // Slots past the list length are hidden. For example, going from 5 projects to 3 hides
        // slots 3 and 4 again.
        for (int n = size; n < recentFileItems.length; n++) {
            recentFileItems[n].setVisible(false);
        }

        // With no projects, slot 0 is shown disabled with the fileHistory resource text. Its
        // action's NAME is not changed here, and the first loop restores the text and enabled
        // state the next time a project is listed.
        if (size == 0) {

            // show the first item as a disabled placeholder
            String name = GuiResources.getDefaultString("fileHistory");
            recentFileItems[0].setText(name);
            recentFileItems[0].setVisible(true);
            recentFileItems[0].setEnabled(false);

        }

    }

    /**
     * Update the window menu item to correspond to the current ProjectModels.
     * 
     * @param projects a java.util.List of ProjectModels
     * @param selected index of the selected project
     */
    public void updateWindowMenu(java.util.List projects, int selected) {

        // The capping works as in updateRecentFiles, but at four slots: with six projects, only
        // the first four get window entries.
        int size = projects == null ? 0 : projects.size();

        size = Math.min(size, windowItems.length);

        for (int n = 0; n < size; n++) {

            ProjectModel project = (ProjectModel) projects.get(n);
            javax.swing.Action action = windowItems[n].getAction();
            // Only the action's NAME is updated here; unlike the recent-file slots, no text or
            // enabled state is copied back onto the item.
            action.putValue(javax.swing.Action.NAME,
                    project.getName());
            windowItems[n].setVisible(true);

        }

        // Surplus slots are hidden. For example, dropping from 4 projects to 2 hides slots 2 and
        // 3.
        for (int n = size; n < windowItems.length; n++) {
            windowItems[n].setVisible(false);
        }

        // try selecting the item with the given index
        try {
            // An index outside 0 to 3, such as -1 for no selection, throws
            // IndexOutOfBoundsException, which is caught and ignored, so the previous radio choice
            // stays selected.
            windowItems[selected].setSelected(true);
        } catch (IndexOutOfBoundsException ex) {
        }

        // enable or disable application menus
        editMenu.setEnabled(size > 0);
        // Together with the Edit menu on the line above, the Run and Window menus are usable only
        // while at least one project is listed; a null or empty list disables all three.
        runMenu.setEnabled(size > 0);
        windowMenu.setEnabled(size > 0);

    }

}
