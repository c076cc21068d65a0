package com.selverix.transform.parser;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds a status and the details of the errors found.
 *
 */
public class ErrorCollection {

	/**
	 * addError moves the status to E and setSingleError moves it to R. Only setStatus moves it
	 * back to A.
	 */
	public final static char STATUS_REJECT = 'R';
	public final static char STATUS_ACCEPT = 'A';
	public final static char STATUS_ERROR = 'E';

	/**
	 * Only the four-argument ErrorEntry constructor sets this, by writing the enclosing
	 * collection's field.
	 */
	private boolean summaryOnly = false;

	protected char status = STATUS_ACCEPT;
	/**
	 * Holds ErrorEntry objects. getErrors returns this list itself, so changes made by callers
	 * affect the collection.
	 */
	protected List errors = new LinkedList();

	/**
	 * default status code to accept
	 */
	public ErrorCollection() {

	}

	public void setStatus(char status) {
		this.status = status;
	}

	public char getStatus() {
		return status;
	}

	/**
	 * Every added error sets the status to E, even after setSingleError has set R.
	 */
	public void addError(int errorCode, int errorPosition, String errorSegment,
			String errorElement, String errorDesc) {
		status = STATUS_ERROR;

		errors.add(new ErrorEntry(errorCode, errorPosition, errorSegment,
				errorElement, errorDesc));
	}

	/**
	 * This replaces all errors by a single error summary and sets the status to reject.
	 * @param errorCode
	 * @param errorPosition
	 * @param errorSegment
	 * @param errorDesc
	 */
	public void setSingleError(int errorCode, int errorPosition,
			String errorSegment, String errorDesc) {
		// A new list replaces the old one rather than clearing it, so a list obtained earlier from
		// getErrors keeps the old errors.
		errors = new LinkedList();
		status = STATUS_REJECT;
		errors
				.add(new ErrorEntry(errorCode, errorPosition, errorSegment,
						errorDesc));
	}

	public List getErrors() {
		return errors;
	}

	/**
	 * @return Returns the summaryOnly.
	 */
	public boolean isSegmentError() {
		return summaryOnly;
	}

	//--------------------------------------------------------------------
	//	inner class
	public class ErrorEntry {
		private int errorCode;
		private int errorPosition;
		private String errorGroup;
		private String errorSegment;
		private String errorElement;
		private String errorDesc;

		public ErrorEntry(int errorCode, int errorPosition,
				String errorSegment, String errorElement, String errorDesc) {
			this.errorCode = errorCode;
			this.errorPosition = errorPosition;
			this.errorSegment = errorSegment;
			this.errorElement = errorElement;
			this.errorDesc = errorDesc;
		}

		/**
		 * errorElement stays null here. Neither constructor sets errorGroup.
		 */
		public ErrorEntry(int errorCode, int errorPosition,
				String errorSegment, String errorDesc) {
			this.errorCode = errorCode;
			this.errorPosition = errorPosition;
			this.errorSegment = errorSegment;
			this.errorDesc = errorDesc;

			summaryOnly = true;
		}

		/**
		 * @return Returns the errorCode.
		 */
		public int getErrorCode() {
			return errorCode;
		}
		/**
		 * @param errorCode The errorCode to set.
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		/**
		 * @return Returns the errorDesc.
		 */
		public String getErrorDesc() {
			return errorDesc;
		}
		/**
		 * @param errorDesc The errorDesc to set.
		 */
		public void setErrorDesc(String errorDesc) {
			this.errorDesc = errorDesc;
		}
		/**
		 * @return Returns the errorGroup.
		 */
		public String getErrorGroup() {
			return errorGroup;
		}
		/**
		 * @param errorGroup The errorGroup to set.
		 */
		public void setErrorGroup(String errorGroup) {
			this.errorGroup = errorGroup;
		}
		/**
		 * @return Returns the errorPosition.
		 */
		public int getSegmentPosition() {
			return errorPosition;
		}
		/**
		 * @param errorPosition The errorPosition to set.
		 */
		public void setErrorPosition(int errorPosition) {
			this.errorPosition = errorPosition;
		}
		/**
		 * @return Returns the errorSegment.
		 */
		public String getSegmentId() {
			return errorSegment;
		}
		/**
		 * @param errorSegment The errorSegment to set.
		 */
		public void setErrorSegment(String errorSegment) {
			this.errorSegment = errorSegment;
		}
		/**
		 * @return Returns the errorElement.
		 */
		public String getElementPosition() {
			return errorElement;
		}
		/**
		 * @param errorElement The errorElement to set.
		 */
		public void setErrorElement(String errorElement) {
			this.errorElement = errorElement;
		}
		@Override
		public String toString() {
			// errorGroup is not printed, and null fields print as "null".
			StringBuffer sb = new StringBuffer();
			sb.append("errorCode: ").append(errorCode).append("\n");
			sb.append("errorPosition: ").append(errorPosition).append("\n");
			sb.append("errorSegment: ").append(errorSegment).append("\n");
			sb.append("errorElement: ").append(errorElement).append("\n");
			sb.append("errorDesc: ").append(errorDesc).append("\n");

			return sb.toString();
		}
	}

}
