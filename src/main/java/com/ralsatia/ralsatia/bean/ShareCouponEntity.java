/*
 * Carries the title, content and link of a shareable coupon; the fields are public and are also
 * exposed through getters.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class ShareCouponEntity extends BaseEntity{
    public String title;
    public String content;
    public String link;

    public String getTitle(){
        return title;
    }

    public String getContent(){
        return content;
    }

    public String getLink(){
        return link;
    }
}
