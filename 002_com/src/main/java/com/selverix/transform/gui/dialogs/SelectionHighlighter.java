/*
 * Draws connection lines from rows of a record tree to the matching places in a structure editor,
 * with the wizard passed to the base painter. registerComponents hands both components to the base
 * class. drawPaths walks the record tree's rows and links each record node to its first
 * corresponding path.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.TreeConnectionPainter;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

public class SelectionHighlighter extends TreeConnectionPainter {
    private RecordTree recordTree;
    private StructureEditor structureEditor;

    public SelectionHighlighter(FlatTextConfigWizard wizard, RecordTree recordTree, StructureEditor structureEditor) {
        super(wizard);
        this.recordTree = recordTree;
        this.structureEditor = structureEditor;
    }

    public void registerComponents() {
        Set set = new HashSet();
        set.add(recordTree);
        set.add(structureEditor);
        setComponents(set);
    }

    /**
     * One connection is drawn per RecordNode row, always to the first source path only.
     * getCorrespondingPaths must therefore return at least one path for each record node.
     */
    protected void drawPaths(Graphics2D g2, boolean drawSelectedPaths) {
        // Only the rows the record tree reports are visited, and rows whose node is not a
        // RecordNode draw nothing.
        int countTargetRows = recordTree.getRowCount();

        for (int targetRow = 0; targetRow < countTargetRows; targetRow++) {
            TreePath targetPath = recordTree.getPathForRow(targetRow);
            Object node = targetPath.getLastPathComponent();

            if (node instanceof RecordTree.RecordNode) {
                TreePath[] paths = recordTree.getCorrespondingPaths(targetPath, structureEditor);
                drawConnection(g2, recordTree, targetPath, structureEditor, paths[0], drawSelectedPaths);
            }
        }
    }
}
