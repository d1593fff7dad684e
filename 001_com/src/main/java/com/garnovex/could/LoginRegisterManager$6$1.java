/*
 * Empty list of r that only keeps the f instance passed to its constructor.
 */
package com.garnovex.could;

import java.util.ArrayList;

import com.garnovex.b.r;

class LoginRegisterManager$6$1 extends ArrayList<r> {
    final f outer;
    
    LoginRegisterManager$6$1(f owner) {
        super();
        this.outer = owner;
    }
}
