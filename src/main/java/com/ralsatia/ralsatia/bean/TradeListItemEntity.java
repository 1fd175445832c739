package com.ralsatia.ralsatia.bean;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TradeListItemEntity implements Serializable {
    /**
     * 0 consume, 1 recharge, 2 refund, the same codes as TradeListAdapter's TYPE_ constants.
     */
    private int transactionType;
    private String date;
    private String amount;

    public int getTransactionType() {
        return transactionType;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }
}
