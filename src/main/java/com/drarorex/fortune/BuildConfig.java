package com.drarorex.fortune;

/**
 * 表示应用元数据的类。
 */
public final class BuildConfig {

    /**
     * 应用是否处于调试状态。
     */
    public static final boolean DEBUG = false;

}
