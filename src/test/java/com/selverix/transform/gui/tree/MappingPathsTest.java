package com.selverix.transform.gui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jdom.Element;
import org.junit.Test;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.template.Function;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.expression.ExpUtil;

/**
 * Job 7: a mapping's select path, as the engine's expression parser reads it from the project,
 * is found again in the source tree loaded from a schema, and a source node is written back as
 * the same path.
 */
public class MappingPathsTest {

    static {
        GuiResources.setBundleName("gui.Gui");
    }

    private static SourceNode sourceTree() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        // the designer's project pane shows the project as a template when it opens
        project.toElement();
        DataFormat format = new DataFormat(project, "source");
        format.getXmlFormat().setStructureFile(new File("src/test/resources/project/order.xsd").getAbsolutePath());
        Element structure = format.getXmlFormat().buildElement(true);
        return SourceNode.fromElement(structure, false);
    }

    @Test
    public void selectPathsMeetTheSourceTree() throws Exception {
        SourceNode root = sourceTree();

        Field name = ExpUtil.parseExpression("/order/item/name", null);
        SourceNode node = TargetNode.findSourceNode(name, root);
        assertNotNull(node);
        assertEquals("/order/item/name", TargetNode.fieldToString(TargetNode.toField(node)));

        Field id = ExpUtil.parseExpression("/order/item@id", null);
        SourceNode attribute = TargetNode.findSourceNode(id, root);
        assertNotNull(attribute);
        assertEquals("/order/item@id", TargetNode.fieldToString(TargetNode.toField(attribute)));

        // a path that is not in the structure finds nothing
        assertNull(TargetNode.findSourceNode(ExpUtil.parseExpression("/order/item/price", null), root));
    }

    @Test
    public void functionArgumentsMeetTheSourceTree() throws Exception {
        SourceNode root = sourceTree();
        Field field = ExpUtil.parseExpression("@TRIM(/order/item/qty)", null);
        assertTrue(field instanceof Function);
        FunctionNode function = new FunctionNode((Function) field, root);
        assertEquals(false, function.isUnresolved());
        assertEquals("@TRIM(/order/item/qty)", TargetNode.fieldToString(field));
        SourceNode qty = TargetNode.findSourceNode(ExpUtil.parseExpression("/order/item/qty", null), root);
        assertSame(qty, TargetNode.findSourceNode(ExpUtil.parseExpression("/order/item/qty", null), root));
    }
}
