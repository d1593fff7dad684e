package com.garnovex.glue;

/**
 * Holds the login and register outcomes, each a single flag set in the constructor and read
 * through a getter.
 */
public class SynUserStatuEvent {

    public static class UserLoginStatue{
        public UserLoginStatue(boolean isLoginSuccess){
            is_success = isLoginSuccess;
        }
        boolean is_success = false;
        public boolean getIsLoginSuccess(){
            return is_success;
        }
    }

    /**
     * The constructor parameter is named isBindingSuccess, but its value is what
     * getIsRegisterSuccess returns.
     */
    public static class UserRegisterStatue{
        public UserRegisterStatue(boolean isBindingSuccess){
            is_success = isBindingSuccess;
        }
        boolean is_success = false;
        public boolean getIsRegisterSuccess(){
            return is_success;
        }
    }
}
