package com.xiaomi.ad.api;

/**
 * An ad error, as handed to {@link com.xiaomi.ad.log.AdErrorLogger}.
 */
public interface IAdError {

    /**
     * getErrorId and getErrorMessage describe the same error, the first as a number.
     */
    int getErrorId();

    String getErrorMessage();
}
