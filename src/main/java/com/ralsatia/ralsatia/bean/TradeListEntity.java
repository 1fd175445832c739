/*
 * Holds a transaction list response; when the server sends no list, the getter fills the field
 * with an empty one.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录列表
 */
public class TradeListEntity extends BaseEntity {
    private List<TradeListItemEntity> transactions;

    public List<TradeListItemEntity> getTransactions() {
        // Never null, since callers read the size directly.
        if (transactions == null) {
            // Stored in the field, so later calls return this same list.
            transactions = new ArrayList<>();
        }
        return transactions;
    }
}
