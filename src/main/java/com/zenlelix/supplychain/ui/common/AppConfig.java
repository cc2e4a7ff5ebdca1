/*
 * Two shared static strings that any code can read or assign.
 */
package com.zenlelix.supplychain.ui.common;

public class AppConfig {

    public static String primary;

    public static String secondary;
}
