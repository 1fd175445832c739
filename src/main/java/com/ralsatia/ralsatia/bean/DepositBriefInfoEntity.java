/*
 * Deposit summary response with the amount as text and the status as an integer, both read-only.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

/**
 * 获取押金简要信息
 */
public class DepositBriefInfoEntity extends BaseEntity {
    private String depositAmount;
    private int depositStatus;

    public String getDepositAmount() {
        return depositAmount;
    }

    public int getDepositStatus() {
        return depositStatus;
    }
}
