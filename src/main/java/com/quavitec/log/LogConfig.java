/*
 * Holds logging settings as a lazily created singleton shared within the package. The class has
 * getters only, so every value keeps its initializer: limit 2, disabled, depth 0 and level FULL.
 */
package com.quavitec.log;

/**
 * 日志的设置
 */
class LogConfig {

    private int limit = 2;                          // 更多限制
    private boolean enabled = false;                // 是否工作中
    private int depth = 0;                          // 更多深度
    private LogLevel level = LogLevel.FULL;         // 打印等级

    private LogConfig() { }

    private static LogConfig instance;
    static LogConfig getInstance() {
        // Locking on the class ensures that only one instance is ever created.
        synchronized (LogConfig.class) {
            if (instance == null) {
                instance = new LogConfig();
            }
            return instance;
        }
    }

    int getLimit() {
        return limit;
    }

    boolean isEnabled() {
        return enabled;
    }

    LogLevel getLevel() {
        return level;
    }

    int getDepth() {
        return depth;
    }
}
