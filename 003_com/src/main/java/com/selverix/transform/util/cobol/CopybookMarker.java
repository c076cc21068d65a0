/*
 * Declares an empty marker type with no members or behavior.
 */
package com.selverix.transform.util.cobol;

public class CopybookMarker {
}
