package com.ralsatia.ralsatia.bean;

import java.io.Serializable;

/**
 * The handling advice WeizhangDetailActivity shows under a violation.
 */
public class IllegalTextItem implements Serializable {

    private String text;

    public String getText() {
        return text;
    }
}
