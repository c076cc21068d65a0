package com.selverix.transform.dictionary;

import java.util.Map;

/**
 * A segment mask entry. A mask shows which elements or composites within a segment [or containing
 * composite] are used in a transaction set structure. An element or composite in a mask has its
 * own requirement value, repeat counter and length limits, which override those of the referenced
 * element or composite when they are set.
 */
class SefMask {
	SefElementOrCompositeRef m_ref;
	/**
	 * It is user requirement.
	 */
	char m_userReq;
	char m_dicReq;
	int m_min;
	int m_max;
	/**
	 * Element or composite repeat count.
	 */
	int m_repeatCount;
	int m_mask;
	
	SefMask(SefElementOrCompositeRef ref, char userReq, char dicReq, int min, int max, int repeatCount, int mask) {
		m_ref = ref;
		m_userReq = userReq;
		m_dicReq = dicReq;
		m_min = min;
		m_max = max;
		m_repeatCount = repeatCount;
		m_mask = mask;
	}
	
	public String toString() {
		return toString("");
	}
	
	/**
	 * Generates string to print out. The format is:<br>
	 * <pre>
	 * TagUserReq*MaskDicReq[Min:Max:RepeatCount]
	 * </pre>
	 */
	String toString(String prefix) {
		StringBuffer sb = new StringBuffer();
		// Example: tag N101, user requirement '.', mask 2, dictionary requirement 'M', limits 1
		// and 60 and repeat count 1 give "N101.*2M[1:60:1]".
		sb.append(prefix).append(m_ref.m_tag).append(m_userReq).append(m_mask == 0 ? "" : "*" + m_mask).append(m_dicReq == 0 ? "" : m_dicReq + "").append("[").append(m_min).append(":").append(m_max).append(":").append(m_repeatCount).append("]");
		return sb.toString();
	}
	
	/**
	 * Returns false if user requirement is '#', or if it is '.' and the referenced element or
	 * composite is not used.
	 */
	boolean isUsed() {
		// '.' defers to the referenced element or composite. Any other value except '#' counts as
		// used.
		if (m_userReq == '.') return m_ref.m_userReq != '.';
		return m_userReq != '#';
	}
	
	/**
	 * Returns brief information about the composite in the mask.
	 */
	String getUsageForComposite() {
		return new StringBuffer().append(getUsageForReq()).append(getUsageForRepeatCount()).toString();
	}
	
	/**
	 * Returns brief information about the element in the mask.
	 */
	String getUsageForElement() {
		return new StringBuffer().append(getUsageForReq()).append(getUsageForMinMax()).append(getUsageForRepeatCount()).toString();
	}
	
	/**
	 * Returns <b>true</b> if user requirement is '+' or '@', or when user requirement is '.' and
	 * the referenced element (or composite within a composite) is mandatory.
	 */
	boolean isMandatory() {
		boolean ret = false;
		switch (m_userReq) {
			case '+':
			case '@':
				ret = true;
				break;
			case '.': {
				// The shared reference's dictionary requirement is replaced by the mask's override
				// only for this call, then restored. A mask value of 0 means no override.
				char temp = m_ref.m_dicReq;
				if (m_dicReq != 0) m_ref.m_dicReq = m_dicReq;
				ret = SefSegmentRef.isMandatory(m_ref.m_userReq, m_ref.m_dicReq);
				m_ref.m_dicReq = temp;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns brief information about the user requirement in the mask.
	 */
	String getUsageForReq() {
		StringBuffer sb = new StringBuffer();
		switch (m_userReq) {
			case '.': {
				char temp = m_ref.m_dicReq;
				if (m_dicReq != 0) m_ref.m_dicReq = m_dicReq;
				sb.append(m_ref.getUsageForReq());
				m_ref.m_dicReq = temp;
				break;
			}
			case '#':
				sb.append(", User Req: Not Used");
				break;
			case '$':
				sb.append(", User Req: Recommended");
				break;
			case '&':
				sb.append(", User Req: Dependent");
				break;
			case '+':
				sb.append(", User Req: Used");
				break;
			case '-':
				sb.append(", User Req: Not Recommended");
				break;
			case '@':
				sb.append(", User Req: Must Use");
				break;
		}
		return sb.toString();
	}
	
	int[] getReq(SefSegmentRef segmentRef, SefElementOrCompositeRef compositeRef, Map preselectedConditionIds) {
		int[] ret = null;
		if (m_userReq == '.') {
			// Same temporary swap of the reference's dictionary requirement as in isMandatory.
			char temp = m_ref.m_dicReq;
			if (m_dicReq != 0) m_ref.m_dicReq = m_dicReq;
			ret = m_ref.getReq(segmentRef, compositeRef, preselectedConditionIds);
			m_ref.m_dicReq = temp;
		} else if (m_userReq == '&') {
			ret = m_ref.m_sefFile.getReq(m_ref.getLocations(segmentRef, compositeRef), preselectedConditionIds);
		}
		if (ret == null) ret = getReq();
		return ret;
	}
	
	/**
	 * Returns the requirement as an array of flags: mandatory, not used, recommended and not
	 * recommended.
	 */
	int[] getReq() {
		// The order is {mandatory, not used, situational '$', optional '-'}. A user requirement
		// not listed here, such as '&', gives all zeros.
		int isMandatory = 0;
		int notUsed = 0;
		int isSituational = 0;
		int isOptional = 0;
		switch (m_userReq) {
			case '#':
				notUsed = 1;
				break;
			case '-':
				isOptional = 1;
				break;
			case '+':
			case '@':
				isMandatory = 1;
				break;
			case '$':
				isSituational = 1;
				break;
			case '.': {
				char temp = m_ref.m_dicReq;
				if (m_dicReq != 0) m_ref.m_dicReq = m_dicReq;
				int[] ret = m_ref.getReq();
				m_ref.m_dicReq = temp;
				return ret;
			}
		}
		return new int[]{isMandatory, notUsed, isSituational, isOptional};
	}
	
	/**
	 * Returns repeat counter of this composite or element. The mask repeat counter is returned if
	 * it is greater than 1, otherwise the repeat counter of the referenced element or composite.
	 */
	int getRepeatCount() {
		// A mask count of 0 or 1 defers: mask 1 with a referenced count of 5 returns 5.
		return m_repeatCount > 1 ? m_repeatCount : m_ref.m_repeatCount;
	}
	
	/**
	 * Returns brief information about repeat count.
	 */
	String getUsageForRepeatCount() {
		StringBuffer sb = new StringBuffer();
		int repeatCount = getRepeatCount();
		if (repeatCount > 1) sb.append(", Repeat Count: ").append(repeatCount);
		return sb.toString();
	}
	
	/**
	 * Returns the minimum length of the mask, or that of the referenced element when the mask
	 * leaves it at 0.
	 */
	int getMin() {
		return m_min == 0 ? m_ref.getMin() : m_min;
	}
	
	/**
	 * Returns the maximum length of the mask, or that of the referenced element when the mask
	 * leaves it at -1.
	 */
	int getMax() {
		return m_max == -1 ? m_ref.getMax() : m_max;
	}
	
	/**
	 * Returns brief information about the length validation values that are in effect.
	 */
	String getUsageForMinMax() {
		StringBuffer sb = new StringBuffer();
		sb.append(", Min-Length: ").append(getMin());
		int max = getMax();
		// A maximum of 0 means no length limit.
		sb.append(", Max-Length: ").append(max == 0 ? "unlimited" : max + "");
		return sb.toString();
	}
}
