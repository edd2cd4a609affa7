package com.ec.zizera.page;

/**
 * This class lists all constants for the page-states
 */
public class PageState {
    /**
     * Plain int codes compared by value; each must stay distinct.
     */
    public static final int LOAD_START = 1;
    public static final int LOAD_FINISH = 100;
    public static final int LOAD_FAIL = -1;
    public static final int RESUME = 2;

}
