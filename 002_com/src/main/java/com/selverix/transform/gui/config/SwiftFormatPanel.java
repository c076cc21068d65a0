/*
 * Edits a SWIFT format definition, made of a required structure file and an optional instance
 * file, each a LabeledTextField with its own extension filters. The constructor points the
 * inherited data at the DataFormat's SWIFT definition, builds both rows, aligns their labels and,
 * when not embedded, adds the load-structure checkbox. It then fills the fields through
 * loadFromData. validateInput checks the paths, getReferencedFiles reports them in lower case, and
 * newData builds a fresh SwiftSourceDef from the field text. structureMode decides whether the
 * instance is read or written and which extra buttons and options appear.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.SwiftSourceDef;

public class SwiftFormatPanel extends ConfigPanel {
   
   private FileSelectorField instanceField;
   private FileSelectorField structureField;
   
   public SwiftFormatPanel(DataFormatPanel formatPanel, boolean embedded) {
      super(formatPanel, embedded);
      // This must be set before loadFromData runs, which casts data to SwiftSourceDef.
      data = formatPanel.getDataFormat().getSwiftFormat();
      setBorder(GuiUtils.createTitledBorder("dataFormatSWIFT"));
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      JPanel structurePanel = buildStructurePanel();
      add(structurePanel);
            
      add(Box.createVerticalStrut(4));
      add(buildInstancePanel());
      
      // The width returned here indents the load-structure checkbox by the label width, so the box
      // lines up under the fields.
      Dimension size = 
         GuiUtils.equalizeSizes(new JComponent[] {
            instanceField.getKeyLabel(), structureField.getKeyLabel()
         });
         
      if (!embedded) {
         JPanel p = new PreferredHeightPanel(new BorderLayout());
         p.add(Box.createHorizontalStrut(size.width), BorderLayout.WEST);
         p.add(getLoadStructureBox(), BorderLayout.CENTER);
         structurePanel.add(p);
      }
      
      buildPreparserPanel();
      add(Box.createVerticalGlue());
      // Called last because it needs both fields and, outside structureMode, the load-structure
      // box.
      loadFromData();
   }
   
   private JPanel buildInstancePanel() {
      JPanel panel = new PreferredHeightPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(getInstanceField());
            
      // display the edit button if there is no schema for source
      if (structureMode&& 
             !host.hasSchema()) {
         JPanel p = new PreferredHeightPanel();
         p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
         p.add(Box.createHorizontalGlue());
         p.add(getEditButton());
         panel.add(p);
      }
      
      return panel;
   }
   
   public FileSelectorField getInstanceField() {
      if (instanceField == null) {
         String[][] ext = {
            {
               "extensionTXT", 
               "txt",
               "descriptionTXT",
            },
         };
         // The label key depends on structureMode, and the flag is also passed on to the field.
         instanceField = 
            new LabeledTextField(
               structureMode? "swiftSourceInstance" : "swiftTargetInstance", 
               ext, structureMode);
      }
      return instanceField;
   }

   private JPanel buildStructurePanel() {
      JPanel panel = new PreferredHeightPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(getStructureField());
            
      // display the reset button if there is no schema for source
      if (structureMode &&
             !host.hasSchema()) {
         JPanel p = new PreferredHeightPanel();
         p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
         p.add(Box.createHorizontalGlue());
         p.add(getResetButton());
         panel.add(p);
      }
      
      return panel;
   }
   
   public FileSelectorField getStructureField() {
      if (structureField == null) {
         String[][] ext = {
            {
               "extensionXML", 
               "xml",
               "descriptionXML"
            },
            {
               "extensionDIC", 
               "dic",
               "descriptionDIC"
            },
         };
         structureField = new LabeledTextField("swiftStructureFile", ext, true);
      }
      return structureField;
   }

   /**
    * Only the first entry of the instance and structure file arrays is shown.
    */
   public void loadFromData() {
      if (!structureMode) getLoadStructureBox().setSelected(data.isEnabled());
      SwiftSourceDef node = (SwiftSourceDef) data;
      instanceField.setText(node.getInstanceFiles()[0]);
      structureField.setText(node.getStructureFiles()[0]);
   }

   /**
    * An empty structure path is an error. A non-empty one must be openable after config
    * evaluation.
    */
   public boolean validateInput() {
      String structure = structureField.getText().trim();
      if (structure.length() == 0) {
         String error = GuiResources.getDefaultString("configStructureMandatory");
         GuiUtils.showErrorMessage(this, error, true);
         return false;
      }
      if (!GuiUtils.checkFileOpenable(this, getConfig().evaluate(structure))) {
         return false;
      }
      // The instance path is checked only once the panel is inside a component tree with a root.
      if (SwingUtilities.getRoot(this) != null) {
         String instance = instanceField.getText().trim();
         // Because && binds tighter than ||, a non-empty instance must be openable in
         // structureMode and writable otherwise; an empty instance passes in both modes.
         if (instance.length() > 0 &&
             (structureMode && !GuiUtils.checkFileOpenable(this, getConfig().evaluate(instance)) ||
             !structureMode && !GuiUtils.checkWritable(this, getConfig().evaluate(instance), false))) {
            return false;
         }
      }
         
      return true;
   }
   
   /**
    * Paths are trimmed and lower-cased, and the HashSet drops duplicates, e.g. "A.xml" and "a.xml"
    * count once. The instance file counts only in structureMode.
    */
   public Collection getReferencedFiles() {
      Collection files = new HashSet();
      String structure = structureField.getText().trim();
      if (structure.length() > 0) {
         files.add(structure.toLowerCase());
      }
      if (structureMode) {
         String instance = instanceField.getText().trim();
         if (instance.length() > 0) {
            files.add(instance.toLowerCase());
         }
      }
      return files;
   }

   /**
    * The current data is passed to the new node's constructor. The enabled flag comes from
    * loadStructureBox only outside structureMode.
    */
   protected FormatNode newData() {
      String instance = instanceField.getText().trim();
      String structure = structureField.getText().trim();

      SwiftSourceDef node = new SwiftSourceDef(getConfig(), getDataSource(), data);
      node.setInstanceName(instance);
      node.setStructureName(structure);
      if (!structureMode) {
         node.setEnabled(loadStructureBox.isSelected());
      }
      
      return node;
   }
}
