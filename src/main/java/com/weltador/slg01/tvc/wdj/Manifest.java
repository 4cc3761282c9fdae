/*
 * Holds the name of the app's custom message permission as a constant.
 */
package com.weltador.slg01.tvc.wdj;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE="com.weltador.slg01.ptvc.permission.JPUSH_MESSAGE";
    }
}
