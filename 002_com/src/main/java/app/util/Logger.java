/*
 * Wraps android.util.Log behind a static on/off switch and a size limit. The capital-letter
 * methods D, E, I, V and W make one Log call when enabled is true, and the *Chunked methods first
 * split a long message into pieces of at most maxLength characters. The lowercase d, e, i, v and w
 * overloads build the text as tag, space, message, always log it under Tags.posTag, and choose the
 * chunked or single-call path by its length.
 */
package app.util;

import android.util.Log;

/**
 * The type Logger.
 */
public class Logger {

    /**
     * Largest piece, in characters, for one Log call from the chunked methods (5 * 1024 = 5120).
     * It must stay above 2: each remainder gets two tabs prefixed, so at 2 or less it never
     * shrinks and the chunking loops never end.
     */
    public static int maxLength = 5 * 1024;
    /**
     * A static boolean starts false, so no logging method writes anything until a caller sets
     * this; it is read on every call, so a change applies at once.
     */
    public static boolean enabled; // 是否启用打印日志

    public static void D(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void E(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void I(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void V(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void W(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Each pass logs the first maxLength characters and keeps the rest with two leading tabs. With
     * maxLength 5120 and a 12000-character message, it logs 5120 and keeps 6882, logs 5120 and
     * keeps 1764, then logs the final 1764. The other *Chunked methods differ only in log level.
     */
    public static void debugChunked(String tag, String msg) {
        if (enabled) {
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = "\t\t" + msg.substring(maxLength);
                Log.d(tag, logContent);
            }
            Log.d(tag, msg);
        }
    }

    public static void errorChunked(String tag, String msg) {
        if (enabled) {
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = "\t\t" + msg.substring(maxLength);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }
    }

    public static void infoChunked(String tag, String msg) {
        if (enabled) {
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = "\t\t" + msg.substring(maxLength);
                Log.i(tag, logContent);
            }
            Log.i(tag, msg);
        }
    }

    public static void verboseChunked(String tag, String msg) {
        if (enabled) {
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = "\t\t" + msg.substring(maxLength);
                Log.v(tag, logContent);
            }
            Log.v(tag, msg);
        }
    }

    public static void warnChunked(String tag, String msg) {
        if (enabled) {
            while (msg.length() > maxLength) {
                String logContent = msg.substring(0, maxLength);
                msg = "\t\t" + msg.substring(maxLength);
                Log.w(tag, logContent);
            }
            Log.w(tag, msg);
        }
    }


    public static Logger instance;

    /**
     * 获取 单例
     *
     * @return 单例
     */
    public static Logger getInstance() {
        // The unlocked check skips the lock once the instance exists, and the second check under
        // the class lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    /**
     * 错误日志
     *
     * @param log 日志
     */
    public static void e(String log) {
        e(Tags.defaultTag, log);
    }

    /**
     * 错误日志
     *
     * @param tag 标签
     * @param log 日志
     */
    public static void e(String tag, String log) {
        // The tag argument becomes part of the text, not the Android tag, and a null tag or log is
        // concatenated as the word null. The length check counts the tag and the space too. The i,
        // d, v and w overloads below follow the same steps at their own level.
        String message = tag + " " + log;
        if (message.length() > maxLength) {
            errorChunked(Tags.posTag, message);
        } else {
            E(Tags.posTag, message);
        }
    }

    /**
     * 错误日志
     *
     * @param logs 日志
     */
    public static void e(String... logs) {
        // Java resolves calls with one or two strings to the fixed-arity overloads, so this form
        // runs only for zero strings, three or more, or an explicit array.
        e(joinStrings(logs));
    }

    /**
     * 错误栈获取
     *
     * @param tr /
     * @return st string
     */
    public static String getStackTraceString(Throwable tr) {
        // Returns the trace text without logging it, and enabled has no effect here.
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Info 日志
     *
     * @param log 日志
     */
    public static void i(String log) {
        i(Tags.defaultTag, log);
    }

    /**
     * Info 日志
     *
     * @param tag 标签
     * @param log 日志
     */
    public static void i(String tag, String log) {
        String message = tag + " " + log;
        if (message.length() > maxLength) {
            infoChunked(Tags.posTag, message);
        } else {
            I(Tags.posTag, message);
        }
    }

    /**
     * Info 日志
     *
     * @param logs 日志
     */
    public static void i(String... logs) {
        i(joinStrings(logs));
    }

    /**
     * 调试日志
     *
     * @param log 日志
     */
    public static void d(String log) {
        d(Tags.defaultTag, log);
    }

    /**
     * 调试日志
     *
     * @param tag 标签
     * @param log 日志
     */
    public static void d(String tag, String log) {
        String message = tag + " " + log;
        if (message.length() > maxLength) {
            debugChunked(Tags.posTag, message);
        } else {
            D(Tags.posTag, message);
        }
    }

    /**
     * 调试日志
     *
     * @param logs 日志
     */
    public static void d(String... logs) {
        d(joinStrings(logs));

    }

    /**
     * Verbose 日志
     *
     * @param log 日志
     */
    public static void v(String log) {
        v(Tags.defaultTag, log);
    }

    /**
     * Verbose 日志
     *
     * @param tag 标签
     * @param log 日志
     */
    public static void v(String tag, String log) {
        String message = tag + " " + log;
        if (message.length() > maxLength) {
            verboseChunked(Tags.posTag, message);
        } else {
            V(Tags.posTag, message);
        }
    }

    /**
     * Verbose 日志
     *
     * @param logs 日志
     */
    public static void v(String... logs) {
        v(joinStrings(logs));
    }

    /**
     * 警告日志
     *
     * @param log 日志
     */
    public static void w(String log) {
        w(Tags.defaultTag, log);
    }

    /**
     * 警告日志
     *
     * @param tag 标签
     * @param log 日志
     */
    public static void w(String tag, String log) {
        String message = tag + " " + log;
        if (message.length() > maxLength) {
            warnChunked(Tags.posTag, message);
        } else {
            W(Tags.posTag, message);
        }
    }

    /**
     * 警告日志
     *
     * @param logs 日志
     */
    public static void w(String... logs) {
        w(joinStrings(logs));
    }


    /**
     * Appends each element followed by one space, so ("a", "b") gives "a b " with a trailing
     * space. A null or empty array gives an empty string, and a null element adds the word null.
     */
    public static String joinStrings(String... strs) {
        String ret = "";
        if (strs != null && strs.length > 0) {
            for (String s : strs) {
                ret += s + " ";
            }
        }
        return ret;
    }

    /**
     * posTag is the Android tag for every lowercase logging call, and defaultTag is the prefix the
     * single-argument overloads pass on. Both are public and mutable, so assigning them changes
     * all later entries.
     */
    public static class Tags {
        public static String defaultTag = "";
        public static String posTag = "xPos";
    }
}
