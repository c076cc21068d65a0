/*
 * Gives the license date its own type; all of its behaviour is inherited from DateParmHandler.
 */
package com.selverix.transform.license;

public class LicenseDate extends DateParmHandler {
}
