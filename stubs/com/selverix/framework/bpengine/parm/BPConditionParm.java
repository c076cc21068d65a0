/* Stand-in for the output condition of a process step of the maker's business-process engine (not
 * available). The project's steps have fixed outputs and hand out no condition, so it has no
 * members. */
package com.selverix.framework.bpengine.parm;

public class BPConditionParm
{
}
