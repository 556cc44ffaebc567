package com.miui.zeus.log;

/**
 * Logger interface
 */
public interface Logger {

    /**
     * print a <debug> message
     * @param message the message
     */
    void debug(String message);

    /**
     * print a <debug> message with the throwable
     * @param message the message
     * @param t the {@link Throwable} with message
     */
    void debug(String message, Throwable t);

    /**
     * print a <info> message
     * @param message the message
     */
    void info(String message);

    /**
     * print a <info> message with the throwable
     * @param message the message
     * @param t the {@link Throwable} with message
     */
    void info(String message, Throwable t);

    /**
     * print a <warn> message
     * @param message the message
     */
    void warn(String message);

    /**
     * print a <warn> message with the throwable
     * @param message the message
     * @param t the {@link Throwable} with message
     */
    void warn(String message, Throwable t);

    /**
     * print a <error> message
     * @param message the message
     */
    void error(String message);

    /**
     * print a <error> message with the throwable
     * @param message the message
     * @param t the {@link Throwable} with message
     */
    void error(String message, Throwable t);
}
