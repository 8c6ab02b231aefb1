package com.netease.mobidroid;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int main = 2131493226;

        private layout() {
        }
    }

    public static final class id {
        public static final int textview = 2131297895;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231182;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755126;

        private string() {
        }
    }
}
