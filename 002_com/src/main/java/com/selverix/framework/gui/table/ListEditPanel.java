/*
 * Shows a DynamicTable in a scroll pane at the center, with a non-floating toolbar above it. The
 * toolbar's buttons are built from the table's own insert-at-end, remove-row, remove-all, move-up
 * and move-down actions, with a separator before the two move buttons. setEnabled passes one flag
 * to the panel, the table and the toolbar together.
 */
package com.selverix.framework.gui.table;

import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
  * This class provides a panel which displays a list edit component with a toolbar
  * which modifies the underlying list
  *
  */
 
  
public class ListEditPanel extends JPanel
    {

    private DynamicTable list;
    private JToolBar toolBar;
    
    public ListEditPanel(DynamicTable list)
       {
       super(new BorderLayout());
       this.list = list;
       
       JScrollPane scrollPane = new JScrollPane(list); 
       add(scrollPane,BorderLayout.CENTER); 

       //build and add toolbar
       toolBar = new SeparatorToolBar(); 
       toolBar.setFloatable(false);
       
       JButton insert = new NamedActionButton(list.getInsertEndAction());
       toolBar.add(insert);
       
       JButton remove = new NamedActionButton(list.getRemoveRowAction());
       toolBar.add(remove);
       
       JButton removeAll = new NamedActionButton(list.getRemoveAllAction());
       toolBar.add(removeAll);
       
       ((SeparatorToolBar)toolBar).createSeparator();
       JButton moveUp = new NamedActionButton(list.getMoveUpAction());
       toolBar.add(moveUp);

       JButton moveDown = new NamedActionButton(list.getMoveDownAction());
       toolBar.add(moveDown);
   
       add(toolBar,BorderLayout.NORTH); 
       
       
       }    
    
    public Dimension getPreferredSize()
      {
      // Each dimension is a quarter of GuiUtils.defaultSize; for example, a default of 800 by 600
      // gives a preferred size of 200 by 150.
      Dimension size = GuiUtils.defaultSize;
      return new Dimension(size.width /4, size.height /4);
      }
    
    public DynamicTable getList()  
        {
        return list;
        }

    public JToolBar getToolBar()
        {
        return toolBar;
        }

    public void setEnabled(boolean enable)
        {
        super.setEnabled(enable);
        // JPanel.setEnabled does not reach child components, so the table and the toolbar are set
        // explicitly.
        list.setEnabled(enable);
        toolBar.setEnabled(enable);
        
        }
    }
