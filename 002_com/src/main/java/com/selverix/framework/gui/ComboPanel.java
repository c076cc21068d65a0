/*
 * Lays out a labelled combo box row: the label on the west, the combo box vertically centred
 * between glue, and on the east a status marker followed by detail and new buttons. Both buttons
 * wrap actions built lazily from resource keys through Actions.createActionNoIcon, and their
 * listeners call the empty onDetail and onNew hooks, which subclasses override to respond.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComboPanel extends PreferredHeightPanel {
  protected JLabel label;
  protected JLabel statusLabel;
  protected JComboBox comboBox;
  protected JButton detailButton;
  protected JButton newButton;
  protected Action detailAction;
  protected Action newAction;
  
  protected String detailKey;
  protected String newKey;

  public ComboPanel(String keyLabel) {
    this(keyLabel, null, null);
  }

  /**
   * detailKey and newKey are stored before the buttons are built because the lazy action getters
   * read them; a null key falls back to comboPanelDetail or comboPanelNew.
   */
  public ComboPanel(String keyLabel, String detailKey, String newKey) {
    super(new BorderLayout());
    
    this.detailKey = detailKey;
    this.newKey = newKey;
    
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(Box.createVerticalGlue());
    p.add(getComboBox());
    p.add(Box.createVerticalGlue());
    add(p, BorderLayout.CENTER);

    p = new JPanel();    
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    // statusLabel must exist before setStatus, which writes into it.
    statusLabel = new JLabel("");
    setStatus(false);
    p.add(statusLabel);
    p.add(Box.createHorizontalStrut(4));
    p.add(getDetailButton());
    p.add(Box.createHorizontalStrut(4));
    p.add(getNewButton());
    add(p, BorderLayout.EAST);
        
    // Built last so createLabelFor receives the combo box that getComboBox has already created.
    label = GuiUtils.createLabelFor(keyLabel, comboBox);
    add(label, BorderLayout.WEST);
  }
  
  public JLabel getLabel() {
    return label;
  }
  
  public JLabel getStatusLabel() {
    return statusLabel;
  }
  
  /**
   * true shows an asterisk; false shows two spaces rather than an empty string.
   */
  public void setStatus(boolean status) {
    statusLabel.setText(status ? "*" : "  ");
  }

  public JComboBox getComboBox() {
    if (comboBox == null){
      comboBox = new JComboBox();
    }
    return comboBox;
  }

  public JButton getDetailButton() {
    if (detailButton == null) {
      detailButton = new HoverButton(getDetailAction());
    }
    return detailButton;
  }

  /**
   * Created on first call and cached, so the button and later callers share one Action; onDetail
   * is resolved when the action fires, so a subclass override takes effect.
   */
  public Action getDetailAction() {
    if (detailAction == null){
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          onDetail();
        }
      };
      
      detailAction = Actions.createActionNoIcon(l, detailKey == null ? "comboPanelDetail" : detailKey, null, 0, 0);
    }
    return detailAction;
  }

  protected void onDetail(){}

  public JButton getNewButton() {
    if (newButton == null)
      newButton = new HoverButton(getNewAction());
    return newButton;

  }

  public Action getNewAction() {
    if (newAction == null){
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          onNew();
        }
      };
      
      newAction = Actions.createActionNoIcon(l, newKey == null ? "comboPanelNew" : newKey, null, 0, 0);
    }
    return newAction;
  }
  
  protected void onNew(){}
}
