// Stand-in for UMeng's SnsPlatform: a button of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    /** The button's label key. */
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
