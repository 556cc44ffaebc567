/*
 * An immutable record of one open attempt: the intent used, whether it started, and how the target
 * was chosen (default browser, one match, or several). It also carries the URL parts read from the
 * intent's data. Callers fill a Builder step by step and call build once to freeze the values into
 * public final fields.
 */
package com.miui.zeus.utils.intent;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class OpenResult
{
    public final Intent intent;
    public final boolean success;
    public final boolean defaultBrowser;
    public final String scheme;
    public final String host;
    public final String path;
    public final boolean multipleMatches;
    public final List<ResolveInfo> matches;
    public final String url;
    public final String targetPackage;
    public final String referrer;

    /**
     * Fields are assigned directly, so matches is the same list reference the builder held, not a
     * copy.
     */
    private OpenResult(Builder builder)
    {

        this.intent = builder.intent;
        this.success = builder.success;
        this.defaultBrowser = builder.defaultBrowser;
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.path = builder.path;
        this.multipleMatches = builder.multipleMatches;
        this.matches = builder.matches;
        this.url = builder.url;
        this.targetPackage = builder.targetPackage;
        this.referrer = builder.referrer;
    }

    public static class Builder
    {
        /**
         * Flags left unset read false in the built result, and strings and lists left unset read
         * null.
         */
        private boolean success;
        private boolean defaultBrowser;
        private boolean multipleMatches;

        private String scheme;
        private String host;
        private String path;
        private String url;
        private String targetPackage;
        private String referrer;

        private Intent intent;
        private List<ResolveInfo> matches;


        /**
         * Derives scheme, host, path and url from the intent's data. With no data, the earlier
         * values are kept, so a url set beforehand survives.
         */
        private void updateFromIntent()
        {
            if (intent == null || intent.getData() == null)
            {
                return;
            }

            scheme = intent.getScheme();
            host = intent.getData().getHost();
            path = intent.getData().getPath();
            setUrl(intent.getData().toString());
        }

        /**
         * Call order matters: setUrl after setIntent overrides the data-derived url, while
         * setIntent after setUrl replaces the url whenever the intent has data.
         */
        public Builder setIntent(Intent intent)
        {
            this.intent = intent;
            updateFromIntent();
            return this;
        }

        public Builder setReferrer(String referrer)
        {
            this.referrer = referrer;
            return this;
        }

        public Builder setMatches(List<ResolveInfo> matches)
        {
            this.matches = matches;
            return this;
        }

        public Builder setSuccess(boolean success)
        {
            this.success = success;
            return this;
        }

        public OpenResult build()
        {
            return new OpenResult(this);
        }

        public Builder setTargetPackage(String targetPackage)
        {
            this.targetPackage = targetPackage;
            return this;
        }

        public Builder setDefaultBrowser(boolean defaultBrowser)
        {
            this.defaultBrowser = defaultBrowser;
            return this;
        }

        public Builder setUrl(String url)
        {
            this.url = url;
            return this;
        }

        public Builder setMultipleMatches(boolean multipleMatches)
        {
            this.multipleMatches = multipleMatches;
            return this;
        }
    }
}
