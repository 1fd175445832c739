/*
 * Holds a recharge response: the recharge options, an order ID, a status, a wallet value and
 * optional activity text. Each option keeps its amounts as strings and converts them to whole
 * numbers through parseAmount, so the bonus and total are recomputed on every call.
 */
package com.ralsatia.ralsatia.bean;

import android.text.TextUtils;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class RechargeEntity extends BaseEntity {

    private String rechargeActivity;

    public class RechargeItemEntity implements Serializable {
        private String amount;
        private String discountAmount;
        private String addAmount;

        public RechargeItemEntity(String amount, String discountAmount, String addAmount) {
            this.amount = amount;
            this.discountAmount = discountAmount;
            this.addAmount = addAmount;
        }

        public String getAmount() {
            return amount;
        }

        /**
         * Bonus is discount plus add, and the total adds the base amount. For example, amount
         * "100", discountAmount "20" and addAmount "x" give a bonus of 20 and a total of 120.
         */
        public int getBonusAmount() {
            return getDiscountValue() + getAddValue();
        }

        public int getDiscountValue() {
            return parseAmount(discountAmount);
        }

        public int getAddValue() {
            return parseAmount(addAmount);
        }

        public int getTotalAmount() {
            return getBonusAmount() + parseAmount(amount);
        }

        /**
         * Anything Integer.parseInt rejects counts as 0, including null, empty text and decimals
         * such as "10.5".
         */
        public int parseAmount(String amount) {
            int value;
            try {
                value = Integer.parseInt(amount);
            } catch (Exception e) {
                value = 0;
            }
            return value;
        }
    }

    private List<RechargeItemEntity> rechargeList;
    private String rechargeOrderID;
    private String rechargeStatus;

    private String wallet;

    public boolean hasActivity() {
        return !TextUtils.isEmpty(rechargeActivity);
    }

    public boolean isRechargeSuccess() {
        // Returns true only when the status equals this exact code; null or any other value gives
        // false.
        return "1599".equals(rechargeStatus);
    }

    public String getRechargeOrderID() {
        return rechargeOrderID;
    }

    public String getRechargeActivity() {
        return rechargeActivity;
    }

    public List<RechargeItemEntity> getRechargeList() {
        return rechargeList;
    }

    public String getWallet() {
        return wallet;
    }
}
