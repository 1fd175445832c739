/*
 * Serializable holder for two string values, a day and an amount, each read and written through a
 * plain getter and setter with no checking or conversion.
 */
package com.ralsatia.ralsatia.bean;

import java.io.Serializable;

public class Insurance implements Serializable{
    private String insuranceDay;
    private String insuranceAmount;


    public String getInsuranceDay() {
        return insuranceDay;
    }

    public void setInsuranceDay(String insuranceDay) {
        this.insuranceDay = insuranceDay;
    }

    public String getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(String insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }
}
