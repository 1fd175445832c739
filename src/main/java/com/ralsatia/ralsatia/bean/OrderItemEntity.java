/*
 * Bundles an order with its coupon and two wallet amounts, parsing the wallet strings to numbers
 * on demand.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class OrderItemEntity extends BaseEntity {

    private OrderEntity order;
    private CouponItem coupon;
    private String maxWalletAmount;
    private String wallet;

    /**
     * Null or non-numeric values give 0 for both wallet getters.
     */
    public double getMaxWalletAmount() {
        try {
            return Double.parseDouble(maxWalletAmount);
        } catch (Exception e) {
        }
        return 0;
    }

    public double getWallet() {
        try {
            return Double.parseDouble(wallet);
        } catch (Exception e) {
        }
        return 0;
    }

    public OrderEntity getOrder() {
        // A missing order is replaced by an empty OrderEntity that is stored, so later calls
        // return that same object.
        if (order == null) {
            order = new OrderEntity();
        }
        return order;
    }

    public CouponItem getCoupon() {
        return coupon;
    }
}
