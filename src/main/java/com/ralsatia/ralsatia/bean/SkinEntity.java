/*
 * Describes one downloadable skin package by its ID and per-platform download URLs.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class SkinEntity extends BaseEntity {
    private String packageId;
    private String androidUrl;
    private String iosUrl;

    public String getPackageId() {
        return packageId;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getFileName(){
        // Returns the last segment after "/", so "a/b/c.zip" gives "c.zip". It needs a non-null
        // androidUrl.
        return androidUrl.split("/")[androidUrl.split("/").length-1];
    }
}
