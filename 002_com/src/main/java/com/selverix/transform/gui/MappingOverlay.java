package com.selverix.transform.gui;

/**
 * An overlay painter acting on mappings between the SourceTree and the
 * MappingTree.
 */

public class MappingOverlay extends com.selverix.framework.gui.TreeConnectionPainter {

    // tree components
    private SourceTree sourceTree;
    private MappingTree targetTree;

    /**
     * Constructs a new MappingOverlay.
     * 
     * @param sourceTree the source tree
     * @param targetTree the target tree
     */
    public MappingOverlay(SourceTree sourceTree, MappingTree targetTree) {

        super(Designer.getMainFrame());

        this.sourceTree = sourceTree;
        this.targetTree = targetTree;

    }

    /**
     * Indicate this overlay concerns the source and target mapping tree.
     */
    public void selectTrees() {

        // A HashSet: passing the same tree as both source and target leaves a single component.
        java.util.Set set = new java.util.HashSet();
        set.add(sourceTree);
        set.add(targetTree);

        setComponents(set);

    }

    protected java.awt.Component getContentPane() {

        // The designer's menu bar must already be in a container, or this returns null.
        return sourceTree.getDesigner().getMainMenuBar().getParent();

    }

    /**
     * Draw the connections between the <tt>sourceTree</tt> and the
     * <tt>targetTree</tt>, one for every source path mapped to a visible
     * target row.
     * 
     * @param g2 the graphics context
     * @param drawSelectedPaths whether to include selected paths in the result
     */
    protected void drawPaths(java.awt.Graphics2D g2, boolean drawSelectedPaths) {

        // JTree counts only visible rows, so mappings under collapsed nodes are not drawn.
        int countTargetRows = targetTree.getRowCount();

        for (int targetRow = 0; targetRow < countTargetRows; targetRow++) {

            javax.swing.tree.TreePath targetPath = targetTree.getPathForRow(targetRow);

            // Must return an array, never null. Each source path produces one connection to this
            // row; for example, 3 rows with 2 sources each draw 6 lines.
            javax.swing.tree.TreePath[] sourcePaths = targetTree.getCorrespondingPaths(targetPath, sourceTree);

            for (int n = 0; n < sourcePaths.length; n++) {

                javax.swing.tree.TreePath sourcePath = sourcePaths[n];

                drawConnection(g2, sourceTree, sourcePath, targetTree,
                        targetPath, drawSelectedPaths);

            }

        }

    }

}
