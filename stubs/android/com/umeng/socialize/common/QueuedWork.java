// Stand-in for UMeng share's QueuedWork: whether callbacks use a thread pool (the stand-in always answers on the main looper).
package com.umeng.socialize.common;

public class QueuedWork {

    public static boolean isUseThreadPool = true;
}
