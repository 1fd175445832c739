/*
 * Response that carries the deposit order id, read through getDepositOrderId.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

/**
 * 押金订单号
 */
public class DepositOrderEntity extends BaseEntity {
    private String depositOrderID;

    public String getDepositOrderId() {
        return depositOrderID;
    }
}
