/*
 * Holds the requirement that a segment reference places on one element, overriding the referenced
 * ElementUsage where its own fields are set and deferring to it otherwise. A userReq of '.' means
 * "inherit from ref": for that code, most methods put usageOverride into ref.dicReq for a moment,
 * delegate to ref, then put the old value back. Every other code maps directly to a fixed
 * description or a fixed count array.
 */
package com.selverix.transform.dictionary;

import java.util.Map;

/**
 * Container of an element requirement in SegmentRef
 */
class ElementRequirement {
    /**
     * Element usage whose tag, requirement codes, lengths and repeat count are used wherever the
     * fields below hold their fallback values.
     */
    ElementUsage ref;
    char userReq;
    /**
     * Zero means no override of ref.dicReq.
     */
    char usageOverride;
    /**
     * Zero falls back to ref's minimum length; -1 in maxLength falls back to ref's maximum length.
     */
    int minLength;
    int maxLength;
    int repeatCount;
    int mask;

    ElementRequirement(ElementUsage ref, char userReq, char usage, int minLength, int maxLength, int repeatCount, int mask) {
        this.ref = ref;
        this.userReq = userReq;
        usageOverride = usage;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.repeatCount = repeatCount;
        this.mask = mask;
    }

    @Override
    public String toString() {
        return formatEntry("");
    }

    String formatEntry(String prefix) {
        StringBuffer buff = new StringBuffer();
        // For example, with ref.tag "E1", userReq '.', mask 2, no override and lengths 1, 3, 1,
        // this produces "E1.*2[1:3:1]".
        buff.append(prefix + ref.tag + userReq + (mask == 0 ? "" : "*" + mask) + (usageOverride == 0? "" : "" + usageOverride) + "[" + minLength + ":" + maxLength + ":" + repeatCount + "]");
        return buff.toString();
    }

    boolean isUsed() {
        // '.' defers to ref's own user code; '#' marks the element unused; every other code counts
        // as used.
        if (userReq == '.')
            return (ref.userReq == '.'? false : true);
        else
            return (userReq == '#'? false : true);
    }

    String describe() {
        return describeUserReq() + describeRepeat();
    }

    String describeFull() {
        return describeUserReq() + describeLength() + describeRepeat();
    }

    /**
     * Only '.', '@' and '+' can yield true; '$', '-', '&', '#' and unknown codes are never
     * satisfied here.
     */
    boolean isSatisfied() {
        boolean ret = false;

        switch (userReq) {
            case '.':
                char temp = ref.dicReq;
                if (usageOverride != 0) ref.dicReq = usageOverride;
                ret = SegmentUsage.isMandatory(ref.userReq, ref.dicReq);
                // Restoring the saved code keeps the override from staying on ref after this call.
                ref.dicReq = temp;
                break;

            case '@':
            case '+':
                ret = true;
                break;
        }
        return ret;
    }

    String describeUserReq() {
        StringBuffer buff = new StringBuffer();

        switch (userReq) {
            case '.':
                char temp = ref.dicReq;
                if (usageOverride != 0) ref.dicReq = usageOverride;
                buff.append(ref.requirementDescription());
                ref.dicReq = temp;
                break;

            case '#':
                buff.append(", User Req: Not Used");
                break;

            case '$':
                buff.append(", User Req: Recommended");
                break;

            case '@':
                buff.append(", User Req: Must Use");
                break;

            case '+':
                buff.append(", User Req: Used");
                break;

            case '-':
                buff.append(", User Req: Not Recommended");
                break;

            case '&':
                buff.append(", User Req: Dependent");
                break;
        }
        return buff.toString();
    }

    /**
     * '.' delegates with the override applied, and '&' looks the requirement up through the
     * locations that ref gives for this owner and composite. Either may return null, and every
     * other code goes straight to the fixed counts.
     */
    int[] resolveRequirement(SegmentUsage owner, ElementUsage compRef, Map data) {
        int[] ret = null;

        if (userReq == '.') {
            char temp = ref.dicReq;
            if (usageOverride != 0) ref.dicReq = usageOverride;
            ret = ref.resolveRequirement(owner, compRef, data);
            ref.dicReq = temp;
        } else if (userReq == '&') {
            ret = ref.sefFile.getReq(ref.getLocationsFor(owner, compRef), data);
        }

        if (ret == null) ret = getUsageCounts();

        return ret;
    }

    /**
     * Returns {min, notUsed, recommended, notRecommended}. For example, '@' gives {1,0,0,0} and
     * '$' gives {0,0,1,0}, while '&' and unknown codes give all zeros.
     */
    int[] getUsageCounts() {
        int min = 0;
        int notUsed = 0;
        int recommended = 0;
        int notRecommended = 0;

        switch (userReq) {
            case '.':
                char temp = ref.dicReq;
                if (usageOverride != 0) ref.dicReq = usageOverride;
                int[] ret = ref.getRequirementFlags();
                ref.dicReq = temp;
                return ret;

            case '@':
                min = 1;
                break;

            case '#':
                notUsed = 1;
                break;

            case '$':
                recommended = 1;
                break;

            case '-':
                notRecommended = 1;
                break;

            case '+':
                min = 1;
                break;
        }
        return new int[] {min, notUsed, recommended, notRecommended};
    }

    int getRepeatCount() {
        // A repeat count of 0 or 1 here falls back to ref, so the local value can only raise the
        // count above 1.
        return (repeatCount > 1)? repeatCount : ref.repeatCount;
    }

    String describeRepeat() {
        StringBuffer buff = new StringBuffer();
        int i = getRepeatCount();

        if (i > 1) buff.append(", Repeat Count: " + i);
        return buff.toString();
    }

    int getMinLength() {
        return minLength == 0? ref.getMinLength() : minLength;
    }

    int getMaxLength() {
        return maxLength == -1? ref.getMaxLength() : maxLength;
    }

    String describeLength() {
        StringBuffer buff = new StringBuffer();
        buff.append(", Min-Length: " + getMinLength());
        int max = getMaxLength();
        // A maximum of 0 is shown as "unlimited".
        buff.append(", Max-Length: " + (max == 0? "unlimited" : "" + max));
        return buff.toString();
    }
}
