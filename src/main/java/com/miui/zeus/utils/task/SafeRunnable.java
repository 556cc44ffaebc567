package com.miui.zeus.utils.task;

import com.miui.zeus.log.ZeusLog;

/**
 * A Runnable whose {@link #execute()} may throw: what it throws is logged under the tag with the message.
 */
public abstract class SafeRunnable implements Runnable {
    private final String tag;
    private final String message;

    public SafeRunnable(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    /**
     * final, so subclasses put their work in execute() and cannot skip the catch. Only Exception
     * is caught; Errors still propagate.
     */
    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            ZeusLog.error(tag, message, e);
        }
    }

    protected abstract void execute() throws Exception;
}
