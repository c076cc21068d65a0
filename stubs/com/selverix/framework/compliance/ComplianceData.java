/* Stand-in for the compliance data of the maker's licence store (not available). This build has no
 * licence store, so there is no compliance data: the table is empty. */
package com.selverix.framework.compliance;

public final class ComplianceData
{
	/** The compliance table hashed with a licence; empty, as no licence store is available. */
	public static final Object[] d2 = new Object[0];

	private ComplianceData()
	{
	}
}
