package com.umeng.message;

/** Stand-in: the push agent's registration callback (device token). */
public interface a_2 {
    void a(String deviceToken);
}
