package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap input tips response. It has no errorCode, so its "status" of "1" marks success.
 */
public class AMapSearchEntity extends BaseEntity {
    private List<TipItemEntity> tips;

    public List<TipItemEntity> getTips() {
        // Never null, since callers read the size directly.
        if (tips == null) {
            tips = new ArrayList<>();
        }
        return tips;
    }
}
