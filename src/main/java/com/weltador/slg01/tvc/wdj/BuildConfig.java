package com.weltador.slg01.tvc.wdj;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
