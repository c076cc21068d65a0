/* Stand-in for the process-step interface of the business-process engine of the maker's component
 * framework (not available): a step that runs and chooses one of its named outputs. */
package com.selverix.framework.bpengine;

import com.selverix.framework.bpengine.parm.BPConditionParm;

public interface IProcess
{
	/** @return the index of the output to follow */
	int performProcess();

	int getNumberOfOutput();

	String getOutputName(int index);

	boolean canCreateNewOutput();

	BPConditionParm createNewOutput();

	boolean removeOutput(int index);

	boolean canRemoveOutput(int index);

	BPConditionParm getOutputCondition(int index);
}
