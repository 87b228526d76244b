package com.ixrorel.daikuanba.staticdatas;

import java.math.BigDecimal;

/**
 * Process-wide state: the parameters loaded by the splash screen, the login state and the paging
 * position of the lists.
 */
public class InitDatas {
    /** App name and channel sent with every request. */
    public static final String APP_NAME = "daikuanba";
    public static final String CURRENT_MARKET = "official";

    /** True once the splash screen has parsed the server parameters. */
    public static boolean isPullInitData = false;
    /** 1 shows the floating wall button on the main screen. */
    public static int SUSPENDFLAG = 1;

    public static int limitLowAmount;
    public static int limitHeightAmount;
    public static String dayStart;
    public static String dayEnd;
    public static String mounthStart;
    public static String mounthEnd;
    public static BigDecimal rateYear;
    public static BigDecimal rateDay;
    public static BigDecimal rateMounth;

    public static boolean isLogin = false;
    public static String currentPhoneNum = "";
    /** "province/city/district" of the last location. */
    public static String APPLY_AREA = "";
    /** Set once the user declines the location prompt. */
    public static boolean isCancelLocation = false;

    /** Next page to show (1-based) and the page count of the current list. */
    public static int number = 1;
    public static int totalPages = 0;
}
