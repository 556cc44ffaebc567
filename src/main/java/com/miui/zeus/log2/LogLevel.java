/*
 * Ordered log levels with numeric values; fromLevel maps a number back to its level, for example 2
 * to INFO, and any unmatched number, such as 7, yields ALL.
 */
package com.miui.zeus.log2;

enum LogLevel {
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4),
    ALL(1000);

    private int level = 0;

    LogLevel(int level) {
        this.level = level;
    }

    public static LogLevel fromLevel(int level) {
        for (LogLevel type : LogLevel.values()) {
            if (level == type.getLevel()) {
                return type;
            }
        }
        return ALL;
    }

    public int getLevel() {
        return level;
    }
}
