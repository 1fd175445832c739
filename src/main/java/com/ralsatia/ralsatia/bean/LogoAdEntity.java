/*
 * Holds one image URL string, stored under the field name img_url and returned by getImgUrl.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class LogoAdEntity extends BaseEntity {

    private String img_url;

    public String getImgUrl() {
        return img_url;
    }

}
