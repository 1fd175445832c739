/*
 * Serializable base for parsed server responses. It holds an error code and message or a status
 * string, plus order, paging, amount and service fields, and can write itself out as JSON through
 * GsonUtils.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    public static final int SUCCESS_CODE = 0;

    /**
     * The value -2 marks that no error code was set; isSuccess then falls back to status.
     */
    protected int errorCode = -2;
    protected String errorMessage;
    protected String status;
    
    protected String orderID;
    protected int pageCount;
    protected int page;
    
    protected String maxAmount;
    protected String serviceName;

    public BaseEntity() {
    }

    public BaseEntity(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    
    public void setErrorCode(int errorCode) {
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * For example, errorCode -2 with status "1" gives true, and errorCode 0 gives true whatever
     * the status. Any other code gives false.
     */
    public boolean isSuccess() {
      if (errorCode == -2) {
        return "1".equals(status);
      }
      return errorCode == SUCCESS_CODE;
    }
    
    public String getStatusCode() {
      return status;
    }

    public String getOrderID() {
      return orderID;
    }
    public int getPageCount() {
      return pageCount;
    }
    public int getPage() {
      return page;
    }
    
    /**
     * Returns 0.0 when maxAmount is empty or not a number. For example, "12.5" gives 12.5 and
     * "abc" gives 0.0.
     */
    public double getMaxAmount() {
        if (!TextUtils.isEmpty(maxAmount)) {
            try {
                return Double.parseDouble(maxAmount);
            } catch (Exception e) {
            }
        }
        return 0.0;
    }
    
    public String getServiceName() {
        return serviceName;
    }

    public String toJson() {
        return GsonUtils.toJson(this);
    }
}
