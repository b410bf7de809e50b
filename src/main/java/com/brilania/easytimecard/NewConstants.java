/*
 * Shared request codes, result codes and key strings. Most keys are the package name plus a
 * suffix; for example, RECEIVER is PACKAGE_NAME + ".RECEIVER".
 */
package com.brilania.easytimecard;

public final class NewConstants {

    public static final String PACKAGE_NAME = "com.brilania.easytimecard";

    /**
     * SUCCESS_RESULT and FAILURE_RESULT are plain int codes, 0 and 1.
     */
    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";


    public static final String MY_PREFLOCSHARE = PACKAGE_NAME + ".SHARINGLOCATION";


    public static final String DAYVALUE = PACKAGE_NAME + ".DAYVALUE";
    public static final String POSITIONVALUE = PACKAGE_NAME + ".POSVALUE";


    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    public static final int FINE_LOC_REQ_CODE = 24;

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
}
