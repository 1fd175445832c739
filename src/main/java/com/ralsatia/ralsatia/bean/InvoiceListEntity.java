/*
 * Holds a list of invoices, each with delivery details, a title, a tfn, an amount string and an
 * auth status code. The invoice class turns the amount into two-decimal text and maps the status
 * code to a label or to a success flag.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListEntity extends BaseEntity {

    private List<InvoiceEntity> invoices;
    public List<InvoiceEntity> getInvoices() {
        // A missing list yields a new empty list on each call, which is not kept, so items added
        // to it are lost.
        return invoices == null ? new ArrayList<InvoiceEntity>() : invoices;
    }

    /**
     * Declared as an inner, non-static class, so each instance is tied to an enclosing
     * InvoiceListEntity.
     */
    public class InvoiceEntity extends BaseEntity {

        private String deliveryMobile;
        private String invoiceID;
        private String deliveryName;
        private String deliveryAddress;
        private String title;
        private String tfn;
        private String deliveryCompany;
        private String amount; // 金额
        private String deliveryNumber; // 运单号
        private String deliveryStatus;
        private String createTime;
        private String authStatus; // 1101 开票成功 1100 未开票

        public String getTfn() {
            return tfn;
        }

        public void setTfn(String tfn) {
            this.tfn = tfn;
        }

        public String getFormattedAmount() {
            // Empty, null or non-numeric amounts all show "0.00", the last through the swallowed
            // exception; a value such as "12.3" is parsed and formatted to two decimals.
            if (TextUtils.isEmpty(amount)) {
                return "0.00";
            }
            try {
                return CommonUtils.formatTwoDecimals(Double.parseDouble(amount));
            } catch (Exception e) {
            }
            return "0.00";
        }

        public String getTitle() {
            return title;
        }

        public String getDeliveryName() {
            return deliveryName;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getDeliveryMobile() {
            return deliveryMobile;
        }

        public String getAuthStatus() {
            // Null becomes "" so the switch in getInvoiceStatusText, which would throw on a null
            // string, always gets a value.
            return authStatus == null ? "" : authStatus;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getInvoiceStatusText(Context context) {
            // Only "1101" and "1100" have labels; any other code returns null, so callers must
            // handle a missing label.
            switch (getAuthStatus()) {
                case "1101":
                    return context.getString(R.string.invoice_status_success);
                case "1100":
                    return context.getString(R.string.invoice_status_not_invoice);
            }
            return null;
        }

        public boolean isInvoiceSuccess() {
            return "1101".equals(getAuthStatus());
        }
    }
}
