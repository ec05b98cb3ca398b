// Stand-in for the unserved RongCloud IM SDK's resource class (io.rong.imkit.R): only the ids the app names
// through it, pointing at the app's own resources (a library R carries the app's ids at run time).
package io.rong.imkit;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int tv_title = com.meldarel.youxuan.R.id.tv_title;

        private id() {
        }
    }
}
