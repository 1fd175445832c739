package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;

/**
 * 用户信息: the response of login and of profile changes.
 */
public class UserInfoEntity extends BaseEntity {
    /**
     * True when this login created the account.
     */
    private boolean registered;
    private User user;

    public User getUser() {
        return user;
    }

    public boolean isRegistered() {
        return registered;
    }

    public static class User implements Serializable {
        private String userID;
        private String mobile;
        private String nickname;
        /**
         * 头像URL
         */
        private String portrait;
        /**
         * 901 male, 902 female.
         */
        private int sex;
        /**
         * Positions in the arrays ages, occupation and trade, counted from 1; 0 is not set.
         */
        private int age;
        private int job;
        private int business;
        private String companyName;
        private AuthLicenseEntity authLicense;
        /**
         * 钱包余额
         */
        private String wallet;
        private int couponCount;
        /**
         * The same keys and states as DepositBriefInfoEntity and DepositInfoEntity: 1 unpaid,
         * 2 paid, 3 refunded and waiting for the user to confirm, 4 refunding, 5 refund failed.
         */
        private String depositAmount;
        private int depositStatus;
        /**
         * "1" while the user may rent without a deposit.
         */
        private String freeDeposit;
        private String depositWarning;
        /**
         * The returned order that is not paid yet, if any.
         */
        private String noPayOrderID;
        /**
         * The order not yet returned, if any, and its status: 101 booked, 102 in use.
         */
        private String progressOrderID;
        private String progressOrderStatus;
        private int illegalCount;
        /**
         * Unread messages.
         */
        private int messageCount;
        private boolean newUser;

        public String getUserID() {
            return userID;
        }

        public String getUserId() {
            return userID;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * The nickname, or the mobile number when there is none.
         */
        public String getDisplayName() {
            return TextUtils.isEmpty(nickname) ? mobile : nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * Takes the value as sent to the server, counted from 1.
         */
        public void setAge(int age) {
            this.age = age;
        }

        /**
         * The row in the occupation array, counted from 0; -1 when not set.
         */
        public int getJob() {
            return job - 1;
        }

        /**
         * Takes the value as sent to the server, counted from 1.
         */
        public void setJob(int job) {
            this.job = job;
        }

        /**
         * The row in the trade array, counted from 0; -1 when not set.
         */
        public int getBusiness() {
            return business - 1;
        }

        /**
         * Takes the value as sent to the server, counted from 1.
         */
        public void setBusiness(int business) {
            this.business = business;
        }

        public String getCompanyName() {
            return companyName;
        }

        /**
         * Callers use the licence without a null check, so a user without one (the default user)
         * gets an empty licence, which reads as not yet submitted.
         */
        public AuthLicenseEntity getAuthLicense() {
            if (authLicense == null) {
                authLicense = new AuthLicenseEntity();
            }
            return authLicense;
        }

        public void setAuthLicense(AuthLicenseEntity authLicense) {
            this.authLicense = authLicense;
        }

        public String getWalletBalance() {
            return wallet;
        }

        /**
         * The number of coupons, or an empty string when there are none.
         */
        public String getCouponText() {
            return couponCount > 0 ? String.valueOf(couponCount) : "";
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public int getDepositStatus() {
            return depositStatus;
        }

        /**
         * True while the deposit is held: paid (2), being refunded (4) or after a failed refund
         * (5).
         */
        public boolean isDepositPaid() {
            return depositStatus == 2 || depositStatus == 4 || depositStatus == 5;
        }

        public boolean isFreeDepositActive() {
            return "1".equals(freeDeposit);
        }

        public String getDepositWarning() {
            return depositWarning;
        }

        public boolean hasNoPayOrder() {
            return !TextUtils.isEmpty(noPayOrderID);
        }

        public String getNoPayOrderID() {
            return noPayOrderID;
        }

        public String getProgressOrderID() {
            return progressOrderID;
        }

        /**
         * Booked, the car not yet opened.
         */
        public boolean isProgressOrderPending() {
            return !TextUtils.isEmpty(progressOrderID) && "101".equals(progressOrderStatus);
        }

        /**
         * The car is in use.
         */
        public boolean isProgressOrderActive() {
            return !TextUtils.isEmpty(progressOrderID) && "102".equals(progressOrderStatus);
        }

        /**
         * The state of the user's current order: not paid, in progress, or empty without one.
         */
        public String getOrderStatusText(Context context) {
            if (hasNoPayOrder()) {
                return context.getString(R.string.order_status_not_pay);
            } else if (isProgressOrderPending() || isProgressOrderActive()) {
                return context.getString(R.string.order_status_doing);
            }
            return "";
        }

        public boolean hasIllegalRecords() {
            return illegalCount > 0;
        }

        public boolean hasMessages() {
            return messageCount > 0;
        }

        public boolean isNewUser() {
            return newUser;
        }

        // Names the old profile and rent screens use; an index is the row in its array, from 0.

        private int freeCancelCount;

        public String getSex() {
            return sex == 901 ? "男" : sex == 902 ? "女" : "请选择";
        }

        public int getSexIndex() {
            return sex > 900 ? sex - 901 : sex - 1;
        }

        public int getAgeIndex() {
            return age - 1;
        }

        /**
         * True while the user may still cancel an order today without a charge.
         */
        public boolean canFreeCancelCount() {
            return freeCancelCount > 0;
        }
    }
}
