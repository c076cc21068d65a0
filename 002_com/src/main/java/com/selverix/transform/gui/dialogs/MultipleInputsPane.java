/*
 * A tabbed pane with one ValuePane per subinput of the owning dialog's input collection, each tab
 * titled by the subinput's name. When the collection is empty, one tab is inserted through
 * insertNewTab. New tab content is a fresh DataFormat whose name is a resource string with the
 * first free numeric suffix.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.SubinputsStructure;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.tree.BaseNode;

/**
 *	The pane that holds subinputs on tabs.
 */
public class MultipleInputsPane extends TabbedPanel {
// fields

	private MultipleInputsDialog dataSource;
	private SubinputsStructure inputs;

// constructors

	public MultipleInputsPane(MultipleInputsDialog dataSource_)
	{	super(1);
		dataSource = dataSource_;
		inputs = dataSource.getInputCollection();
		int size = inputs.getSubinputs().size();
		for (int n=0; n < size; n++)
		{	DataFormat input = (DataFormat)inputs.getSubinputs().get(n);
			insertTabAt(n, input.getName(),
				new ValuePane(this, input, dataSource.getInputDefinition()));
		}
		if (size==0){
			insertNewTab(0);
		}
	}

// implementation of the base class abstract members

	public Object[] createTabContent(){
		String tab = GuiResources.getDefaultString("multipleinputsTab");
		// Tries the suffixes _1, _2 and onward with no upper bound, and takes the first title that
		// is both unused in the pane and accepted by BaseNode.validateName. For example, if titles
		// ending in _1 and _2 exist, _3 is used.
		for (int n=1; true; n++){
			String _tab = tab+"_"+n;
			if (isTitleAvailable(_tab)){
				tab = _tab;
				break;
			}
		}

		DataFormat input = new DataFormat(inputs.getProject(), tab);
		// Returned as a title and content pair, in that order.
		return new Object[]{
			tab,
			new ValuePane(this, input, dataSource.getInputDefinition())
		};
	}

	protected boolean isTitleAvailable(String title){
		return super.isTitleAvailable(title) &&
			BaseNode.validateName(0, title)==null;
	}

}
