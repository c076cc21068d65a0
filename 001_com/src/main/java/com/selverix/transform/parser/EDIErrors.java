/*
 * Collects validation errors for one transaction and keeps a one-character status alongside them.
 * The status starts as 'A'. Each element error appends to the list and sets 'E', while a segment
 * error discards the list, sets 'R' and stores one entry built with the four-argument Error
 * constructor. That constructor raises the segmentError flag, which nothing here clears.
 */
package com.selverix.transform.parser;

import java.util.LinkedList;
import java.util.List;

/**
* Holds errors found in the individual transactions of a batch,
* as well as data related to the validation of a single transaction.
*/
public class EDIErrors {
  public static char REJECTED = 'R';
  public static char ACCEPTED = 'A';
  public static char ACCEPTED_WITH_ERRORS = 'E';
  private boolean segmentError = false;
  
  /**
   * Overwrites whatever status the add methods set; no error entry is recorded.
   */
  public void setError( char errorCode ) {
    this.errorCode = errorCode;
  }
  
  public char getErrorCode() {
    return errorCode;
  }
  
  /**
   * The current status is not checked, so after a segment error this changes 'R' to 'E' and
   * appends behind the segment entry.
   */
  public void addElementError(int errorCode, int errorPosition, String errorSegment, String errorElement, String errorDesc ) {
    this.errorCode = 'E';
    errors.add( new Error( errorCode, errorPosition, errorSegment, errorElement, errorDesc ) );
  }
  
  // once there is a segment error, drop all earlier errors and keep only the segment error
  public void addSegmentError(int errorCode, int errorPosition, String errorSegment, String errorDesc ) {
    // A new list replaces the old one instead of clearing it, so a list returned earlier by
    // getErrors still holds the dropped errors.
    errors = new LinkedList();
    this.errorCode = 'R';
    errors.add( new Error( errorCode, errorPosition, errorSegment, errorDesc ) );
  }
  
  /**
   * Returns the live list, not a copy, so callers see later additions until a segment error swaps
   * the list.
   */
  public List getErrors() {
    return errors ;
  }
  
  public boolean isSegmentError() {
	return segmentError;
  }

  /**
   * Non-static inner class, so each Error is tied to an EDIErrors instance and can set that
   * instance's segmentError flag.
   */
  public class Error {
    private int errorCode;
    private int errorPosition;
    private String errorGroup;
    private String errorSegment;
    private String errorElement;
    private String errorDesc;
  
    public Error(int errorCode, int errorPosition, String errorSegment, String errorElement, String errorDesc ) {
      this.errorCode = errorCode;
      this.errorPosition = errorPosition;
      this.errorSegment = errorSegment;
      this.errorElement = errorElement;
      this.errorDesc = errorDesc;
    }
    
    public Error(int errorCode, int errorPosition, String errorSegment, String errorDesc ) {
        this.errorCode = errorCode;
        this.errorPosition = errorPosition;
        this.errorSegment = errorSegment;
        this.errorDesc = errorDesc;
    	// Sets the enclosing object's flag, so after addSegmentError isSegmentError returns true
    	// from then on.
    	segmentError = true;
      }
    
    
    public int getErrorCode() {
      return errorCode;
    }
    public void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
    }
    public String getErrorDesc() {
      return errorDesc;
    }
    public void setErrorDesc(String errorDesc) {
      this.errorDesc = errorDesc;
    }
    /**
     * No constructor fills the group; it stays null unless this setter is called.
     */
    public String getErrorGroup() {
      return errorGroup;
    }
    public void setErrorGroup(String errorGroup) {
      this.errorGroup = errorGroup;
    }
    public int getErrorPosition() {
      return errorPosition;
    }
    public void setErrorPosition(int errorPosition) {
      this.errorPosition = errorPosition;
    }
    public String getErrorSegment() {
      return errorSegment;
    }
    public void setErrorSegment(String errorSegment) {
      this.errorSegment = errorSegment;
    }
    public String getErrorElement() {
      return errorElement;
    }
    public void setErrorElement(String errorElement) {
      this.errorElement = errorElement;
    }
    
    /**
     * Leaves out errorGroup; null fields print as "null".
     */
    public String toString() {
      final StringBuffer sb = new StringBuffer();		
      sb.append("errorCode: ").append(errorCode).append("\n");
      sb.append("errorPosition: ").append(errorPosition).append("\n");
      sb.append("errorSegment: ").append(errorSegment).append("\n");
      sb.append("errorElement: ").append(errorElement).append("\n");
      sb.append("errorDesc: ").append(errorDesc).append("\n");
      return sb.toString();
    }
  }
  
  
  protected char errorCode = 'A';
  protected List errors = new LinkedList();
}
