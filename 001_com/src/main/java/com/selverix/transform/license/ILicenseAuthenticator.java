package com.selverix.transform.license;

import java.io.File;

/** Provides an interface for license authenticators. */
public interface ILicenseAuthenticator
{
    //// CONSTANTS

    /** The Constant CSV_FORMAT. */
    String CSV_FORMAT = "CSV";

    /** The Constant XML_FORMAT. */
    String XML_FORMAT = "XML";

    /** The Constant JDBC_FORMAT. */
    String JDBC_FORMAT = "JDBC";

    /** The Constant SQL_FORMAT. */
    String SQL_FORMAT = "SQL";

    /** The Constant FLATTEXT_FORMAT. */
    String FLATTEXT_FORMAT = "FLATTEXT";

    /** The Constant OBJECT_FORMAT. */
    String OBJECT_FORMAT = "OBJECT";

    /** The Constant EDIX12_FORMAT. */
    String EDIX12_FORMAT = "EDIX12";

    /** The Constant EDIFACT_FORMAT. */
    String EDIFACT_FORMAT = "EDIFACT";

    /** The Constant EDIHIPAA_FORMAT. */
    String EDIHIPAA_FORMAT = "EDIHIPAA";

    /** The Constant EDITRADACOM_FORMAT. */
    String EDITRADACOM_FORMAT = "EDITRADACOMS";

    /** The Constant SWIFT_FORMAT. */
    String SWIFT_FORMAT = "SWIFT";

    /** The Constant IDOC_FORMAT. */
    String IDOC_FORMAT = "IDOC";

    /** The Constant HL7_FORMAT. */
    String HL7_FORMAT = "HL7";

    /** The Constant PDF_FORMAT. */
    String PDF_FORMAT = "PDF";

    /** The Constant COBOL_FORMAT. */
    String COBOL_FORMAT = "COBOL";

    /** The Constant XBRL_FORMAT. */
    String XBRL_FORMAT = "XBRL";

    /** The Constant XDOC_FORMAT. */
    String XDOC_FORMAT = "XDOC";

    /** The Constant MULTIPLEINPUTS_FORMAT. */
    String MULTIPLEINPUTS_FORMAT = "MULTIPLEINPUTS";

    /** T1 component names. */
    String MULTIPLEINPUTS_FEATURE = "MultipleInput";

    /** The Constant EDI_FEATURE. */
    String EDI_FEATURE = "Edi";

    /** The Constant OBJECT_FEATURE. */
    String OBJECT_FEATURE = "JavaObject";

    /** The Constant MIN_DAYS_TO_WARN. */
    long MIN_DAYS_TO_WARN = 30;

    /** The Constant MS_PER_DAY. */
    long MS_PER_DAY = 24 * 60 * 60 * 1000;

    //// OPERATIONS

    /**
     * Load.
     *
     * @param file the file
     * @throws Exception the exception
     */
    void load(File file) throws Exception;

    /**
     * Checks if is expired.
     *
     * @return true, if is expired
     */
    boolean isExpired();

    /**
     * Checks if is valid.
     *
     * @return true, if is valid
     */
    boolean isValid();

    /**
     * Support api.
     *
     * @return true, if successful
     */
    boolean supportAPI();

    /**
     * Support cli only.
     *
     * @return true, if successful
     */
    boolean supportCLIOnly();

    /**
     * Support format.
     *
     * @param format the format
     * @return true, if successful
     */
    boolean supportFormat(String format);

    /**
     * Check version.
     *
     * @param version the version
     * @return true, if successful
     */
    boolean checkVersion(@SuppressWarnings("unused") String version);
}
