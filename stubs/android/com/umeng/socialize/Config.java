// Stand-in for UMeng share's Config: the debug switch.
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG;
}
