/*
 * Holds one AsyncHttpClient, created when the class loads and kept in a static field shared by the
 * whole process.
 */
package com.garnovex.autocollect;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 持有一个共享的 AsyncHttpClient 实例
 */
    public class HttpClientHolder {
        private static AsyncHttpClient client = new AsyncHttpClient();

        public static void configure(String userAgent) {
        }

        public static void release() {
        }
    }
