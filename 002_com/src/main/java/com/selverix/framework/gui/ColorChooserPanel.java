/*
 * Shows a color swatch with an optional label on the left and a button on the right that opens a
 * Swing color dialog. The button's lazily created action reads the current color from the swatch
 * and shows the dialog. On a non-null choice it writes the color back and calls the onColorChanged
 * hook, which subclasses override to react.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that displays a color sample and a 'choose' button.
 * The color can be accessed programatically using 'getColor' and 'setColor' methods.
 * It also shows an optional label to the left.
 */
public class ColorChooserPanel extends PreferredHeightPanel {
  private JLabel label;
  protected ColorPanel colorPanel;
  private JButton browseButton;
  private Action browseAction;
  private String browseKey;
  private Component parent;
  private String dialogTitle;
  public ColorChooserPanel(Component parent, String keyTitle, String keyLabel, Color color) {
    super(new BorderLayout());
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    // createColorPanel is called from the constructor, so a subclass override runs before that
    // subclass's own field initializers.
    colorPanel = createColorPanel(color);
    // The glue above and below keeps the swatch vertically centred in its column.
    p.add(Box.createVerticalGlue());
    p.add(colorPanel);
    p.add(Box.createVerticalGlue());
    add(p, BorderLayout.CENTER);
    if (keyLabel != null) {
      label = com.selverix.framework.gui.busy.GuiUtils.createLabelFor(keyLabel, colorPanel);
      add(label, BorderLayout.WEST);
    }
    add(getBrowseButton(), BorderLayout.EAST);
    // A null parent falls back to this panel as the owner of the color dialog.
    this.parent = parent == null ? this : parent;
    // Without a title key, the default resource key colorPanelTitle is looked up.
    this.dialogTitle = GuiResources.getDefaultString(keyTitle != null ? keyTitle : "colorPanelTitle");
  }
  public void setLabel(JLabel label) {
    this.label = label;
    add(label, BorderLayout.WEST);
  }
  public Action getBrowseAction() {
    if (browseAction == null) {
      ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          Color color = getColor();
          // showDialog returns null when the user cancels, which leaves the color unchanged and
          // skips the hook.
          color = JColorChooser.showDialog(parent, dialogTitle, color);
          if (color != null) {
            setColor(color);
            onColorChanged(color);
          }
        }
      };
      // Without a browse key, the action is built from the resource key browse1.
      if (this.browseKey != null) {
        browseAction = Actions.createActionNoIcon(listener, browseKey, null, 
          0, 0);
      }
      else {
        browseAction =Actions.createActionNoIcon(
          listener,"browse1",null,0,0);
      }
    }
    return browseAction;
  }
  public JButton getBrowseButton() {
    if (browseButton == null) {
      browseButton = new HoverButton(getBrowseAction());
    }
    return browseButton;
  }
  public JLabel getLabel() {
    return label;
  }
  public ColorPanel getColorPanel() {
    return colorPanel;
  }
  public Color getColor() {
    return colorPanel.getColor();
  }
  public void setColor(Color color) {
    colorPanel.setColor(color);
  }
  protected ColorPanel createColorPanel(Color color) {
    return new ColorPanel(color);
  }
  public JButton peekBrowseButton() {
    return browseButton;
  }
  public void setEnabled(boolean e){
    if (label != null){
      label.setEnabled(e);
    }
    colorPanel.setEnabled(e);
    // browseButton is non-null here because the constructor already created it through
    // getBrowseButton.
    browseButton.setEnabled(e);
  }
  public void onColorChanged(Color color) {
    // hook for subclasses, called after the user picked a color
  }
}
