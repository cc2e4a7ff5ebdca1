package com.quavitec.log;

/**
 * 日志的打印等级
 */
enum LogLevel {

    /**
     * 所有的日志都要输出【默认】
     */
    FULL,

    /**
     * 关闭所有的日志
     */
    NONE
}
