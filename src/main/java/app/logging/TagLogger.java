/*
 * Prepares log messages for one tag. An optional bracketed prefix built from the constructor's
 * params goes in front of each formatted message. The lowest priority the tag is loggable at is
 * found once, at construction, and cached for isLoggable. info always formats its message through
 * formatMessage, while debug does so only when DEBUG priority is loggable.
 */
package app.logging;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

public class TagLogger {
    private final String prefix;
    private final String tag;
    private final GmsLogger delegate;
    private final int level;

    public TagLogger(String tag, String... params) {
        String prefString = "";

        int count = params.length;
        if (count != 0) {
            // Params "a" and "b" give the prefix "[a,b] ", and no params give an empty prefix. The
            // comma test uses a length above 1 because the builder already holds "[".
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for(int i = 0; i < count; ++i) {
                String s = params[i];
                if (builder.length() > 1) {
                    builder.append(",");
                }

                builder.append(s);
            }

            builder.append("] ");
            prefString = builder.toString();
        }

        this.prefix = prefString;
        this.tag = tag;
        this.delegate = new GmsLogger(tag);
        int lev = Log.VERBOSE;

        // lowest priority (2 to 7) the tag is loggable at, 8 if none
        while(lev <= Log.ASSERT) {
            if (Log.isLoggable(this.tag, lev)) {
                break;
            }
            ++lev;
        }

        this.level = lev;
    }

    public void debug(String message, Object... args) {
        if (this.isLoggable(Log.DEBUG)) {
            message = this.formatMessage(message, args);
        }

    }

    public void info(String message, Object... args) {
        message = this.formatMessage(message, args);
    }

    /**
     * Locale.US keeps number formatting the same on every device. With null or no args the message
     * is used as is, so a literal % in it is not read as a format specifier.
     */
    protected String formatMessage(String message, Object... args) {
        String s = message;
        if (args != null) {
            int i = args.length;
            if (i > 0) {
                s = String.format(Locale.US, message, args);
            }
        }

        return this.prefix.concat(s);
    }

    /**
     * Any priority at or above the cached level counts as loggable. With a cached level of 8
     * nothing is.
     */
    public boolean isLoggable(int pri) {
        return this.level <= pri;
    }
}
