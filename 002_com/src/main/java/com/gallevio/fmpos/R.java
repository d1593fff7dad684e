package com.gallevio.fmpos;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624134;

        private string() {
        }
    }
}
