/*
 * Lays out a title on the left and, pushed right by glue, a row of value labels each preceded by a
 * vertical separator. Each value label reserves the width of numChar zero digits and widens only
 * when its text needs more.
 */
package com.selverix.framework.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ValueLabelPanel extends JPanel {
  private int labelCount;
  private JLabel titleLabel;
  private JLabel [] valueLabels;
  
  public ValueLabelPanel() {
    this(2, 16);
  }
  
  public ValueLabelPanel(int labelCount, int numChar) {
    super();
    this.labelCount = labelCount;
    
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
    titleLabel = new JLabel();
    add(titleLabel);
    
    add(Box.createHorizontalGlue());
    
    valueLabels = new JLabel[labelCount];
    for (int n = 0; n < labelCount; n++) {
      JSeparator s = new JSeparator(SwingConstants.VERTICAL);
      add(s);
      
      valueLabels[n] = new FixedWidthLabel(this, numChar);
      add(valueLabels[n]);
      
      // While the label is empty it reports fixedSize as preferred size (when that width is at
      // least 8), so the separator is capped at one text line's height instead of being stretched
      // by BoxLayout.
      s.setMaximumSize(new Dimension(s.getPreferredSize().width, valueLabels[n].getPreferredSize().height));
    }
  }
  
  public void setTitle(String s) {
    titleLabel.setText(s);
  }
  
  /**
   * An index outside 0 to labelCount-1 is ignored without error.
   */
  public void setValue(int idx, String s) {
    if (idx < 0 || idx >= labelCount)
      return;
    
    valueLabels[idx].setText(s);
  }
  
  private static class FixedWidthLabel extends JLabel {
    Dimension fixedSize;
    private final ValueLabelPanel owner;
    
    public FixedWidthLabel(ValueLabelPanel owner, int numChar) {
      super();
      this.owner = owner;
      StringBuffer buffer = new StringBuffer();
      for (int n = 0; n < numChar; n++)
        buffer.append('0');
      setText(buffer.toString());
      fixedSize = super.getPreferredSize();
      setText(null);
    }

    /*
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
      Dimension pSize = super.getPreferredSize();
      // Adds 8 pixels of padding once text outgrows the reserved width: with fixedSize width 100,
      // text measuring 95 gives 103, while text measuring 90 stays at 100.
      if (pSize.width + 8 > fixedSize.width)
        return new Dimension(pSize.width + 8, pSize.height);
      else
        return fixedSize; 
    }

    /*
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize() {
      return fixedSize;
    }

    /*
     * @see java.awt.Component#getMaximumSize()
     */
    public Dimension getMaximumSize() {
      // Maximum equals preferred so BoxLayout does not stretch the label past its text or reserved
      // width.
      return getPreferredSize();
    }
  }
}
