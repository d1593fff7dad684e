package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push agent, under the name the survey part calls it by. No push service
 * runs here: starting does nothing, no message ever arrives, so the handlers are kept but never
 * called; an alias is kept per type until it is removed.
 */
public class f {
    private static f agent;
    private final Map<String, String> aliases = new HashMap<>();
    private i messageHandler;
    private j clickHandler;

    public static synchronized f a(Context context) {
        if (agent == null) {
            agent = new f();
        }
        return agent;
    }

    /** Enables push. */
    public void a() {
    }

    /** Reports the app start. */
    public void h() {
    }

    /** Debug logging on or off. */
    public void a(boolean debug) {
    }

    /** Registration callback: there is no device token to report. */
    public void a(a_2 callback) {
    }

    public void a(i handler) {
        messageHandler = handler;
    }

    public void b(j handler) {
        clickHandler = handler;
    }

    /** Sets the alias of a type. */
    public synchronized boolean a(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }

    /** Removes the alias of a type; false if it was not set. */
    public synchronized boolean b(String alias, String type) {
        return alias != null && alias.equals(aliases.get(type)) && aliases.remove(type) != null;
    }
}
