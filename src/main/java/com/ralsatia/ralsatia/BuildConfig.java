package com.ralsatia.ralsatia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralsatia.ralsatia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tencent";
    public static final int VERSION_CODE = 20803;
    public static final String VERSION_NAME = "2.8.3";
}
