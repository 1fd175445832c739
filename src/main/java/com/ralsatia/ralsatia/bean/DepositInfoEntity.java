package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

/**
 * 押金信息
 */
public class DepositInfoEntity extends BaseEntity {
    /**
     * 1 unpaid, 2 paid, 3 refunded and waiting for the user to confirm, 4 refunding, 5 refund
     * failed, may be applied for again.
     */
    private int state;
    /**
     * The deposit amount, shown with its unit appended, so it must not be null.
     */
    private String depositAmount;
    /**
     * The amount a deposit payment charges.
     */
    private String rechargeAmount;
    /**
     * Whether a refund may be applied for now.
     */
    private boolean returnable;

    public int getState() {
        return state;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public boolean isReturnable() {
        return returnable;
    }
}
