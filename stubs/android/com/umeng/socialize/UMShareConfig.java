// Stand-in for UMeng's UMShareConfig: sign-in options (every stand-in sign-in is a fresh one).
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
