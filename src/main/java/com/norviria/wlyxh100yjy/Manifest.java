package com.norviria.wlyxh100yjy;

public final class Manifest {

    /**
     * Custom permission names kept as string constants.
     */
    public static final class permission {
        /**
         * The name of the push permission
         */
        public static final String JPUSH_MESSAGE="com.norviria.wlyxh100yjy.permission.JPUSH_MESSAGE";
    }
}
