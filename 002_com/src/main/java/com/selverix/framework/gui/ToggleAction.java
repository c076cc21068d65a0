package com.selverix.framework.gui;

import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.action.ViewTransformPaneAction;
import com.selverix.transform.gui.action.ViewUtilityPaneAction;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Action with a selected state that is mirrored onto every registered button. The name and tooltip
 * can swap with the state; a null alternative keeps the current value.
 */
public class ToggleAction extends AbstractAction {

    private Set buttons;
    private boolean selected;
    private String selectedName;
    private String unselectedName;
    private String selectedTooltip;
    private String unselectedTooltip;

    /**
     *  Constructor for the ToggleAction object
     */
    public ToggleAction() {
        super();
    }

    /**
     *  Constructor for the ToggleAction object
     *
     * @param  name  the action name
     */
    public ToggleAction(String name) {
        super(name);
    }

    /**
     *Constructor for the ToggleAction object
     *
     * @param  name  the action name
     * @param  icon  the action icon
     */
    public ToggleAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     *  Registers a button whose selection is kept in sync with this action.
     *
     * @param  button  the button to register
     */
    public void registerButton(AbstractButton button) {
        // A new button takes the current state before it is tracked.
        button.setSelected(isSelected());
        if (buttons == null) {
            buttons = new HashSet();
        }
        // Held weakly, so registration alone does not keep a button alive. Cleared entries are
        // pruned in setSelected. WeakReference uses identity equality, so registering a button
        // twice keeps two entries.
        buttons.add(new WeakReference(button));
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) source;
            // By now Swing has toggled the button. Only a real difference is pushed on, and
            // sources that are not buttons are ignored.
            boolean selected = button.isSelected();
            if (this.selected != selected) {
                // button has been toggled
                setSelected(selected);
            }
        }
    }

    /**
     *  Sets the selected attribute of the ToggleAction object
     *
     * @param  selected  the new selected value
     */
    public void setSelected(boolean selected) {
        // When the Designer instance is not the main frame, the three view-pane actions ignore
        // every change. isSelected reports false for them in the same case.
        if (Designer.getInstance() != Designer.getMainFrame()) {
            if (this == ViewTransformPaneAction.getAction()
                    || this == ViewProjectPaneAction.getAction()
                    || this == ViewUtilityPaneAction.getAction()
            ) {
                return;
            }
        }
                
        // Buttons are synced even when the state is unchanged, which brings back a button that
        // drifted.
        if (buttons != null) {
            // keep all buttons in sync
            for (Iterator iterator = buttons.iterator(); iterator.hasNext(); ) {
                WeakReference ref = (WeakReference) iterator.next();
                Object component = ref.get();
                if (component == null) {
                    iterator.remove();
                }
                else {
                    AbstractButton button = (AbstractButton) component;
                    button.setSelected(selected);
                }
            }
        }
        // The name/tooltip swap and the property event happen only on a real change.
        if (this.selected != selected) {
            if (selected) {
                // change name and tooltop to selected
                if (selectedName != null) {
                    putValue(NAME, selectedName);
                }
                if (selectedTooltip != null) {
                    putValue(SHORT_DESCRIPTION, selectedTooltip);
                }
            } else {
                // change name and tooltip to unselected
                if (unselectedName != null) {
                    putValue(NAME, unselectedName);
                }
                if (unselectedTooltip != null) {
                    putValue(SHORT_DESCRIPTION, unselectedTooltip);
                }
            }
            this.selected = selected;
            // Fired after the field is updated, so listeners that call isSelected see the new
            // value.
            firePropertyChange("selected", !selected, selected);
        }
    }

    /**
     *  Gets the selected attribute of the ToggleAction object
     *
     * @return    The selected value
     */
    public boolean isSelected() {
        if (Designer.getInstance() != Designer.getMainFrame()) {
            if (this == ViewTransformPaneAction.getAction()
                    || this == ViewProjectPaneAction.getAction()
                    || this == ViewUtilityPaneAction.getAction()
            ) {
                return false;
            }
        }

        return selected;
    }

    /**
     *  Sets the selectedName attribute of the ToggleAction object
     *
     * @param  selectedName  the new selectedName value
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     *  Sets the unselectedName attribute of the ToggleAction object
     *
     * @param  unselectedName  the new unselectedName value
     */
    public void setUnselectedName(String unselectedName) {
        this.unselectedName = unselectedName;
    }

    /**
     *  Sets the selectedTooltip attribute of the ToggleAction object
     *
     * @param  selectedTooltip  the new selectedTooltip value
     */
    public void setSelectedTooltip(String selectedTooltip) {
        this.selectedTooltip = selectedTooltip;
    }

    /**
     *  Sets the unselectedTooltip attribute of the ToggleAction object
     *
     * @param  unselectedTooltip  the new unselectedTooltip value
     */
    public void setUnselectedTooltip(String unselectedTooltip) {
        this.unselectedTooltip = unselectedTooltip;
    }

}
