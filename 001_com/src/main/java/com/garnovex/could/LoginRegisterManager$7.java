/*
 * Empty list of r that only keeps the a instance passed to its constructor.
 */
package com.garnovex.could;

import java.util.ArrayList;

import com.garnovex.b.r;

class LoginRegisterManager$7 extends ArrayList<r> {
    final a outer;
    
    LoginRegisterManager$7(a manager) {
        super();
        this.outer = manager;
    }
}
