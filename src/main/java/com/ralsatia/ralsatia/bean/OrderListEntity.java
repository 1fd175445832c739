/*
 * Holds a list of orders with the total mileage and order count, both returned as unparsed
 * strings.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

public class OrderListEntity extends BaseEntity {

    private String totalMileage; // 里程
    private String orderCount;
    ArrayList<OrderEntity> orders;

    public String getOrderCount() {
        return orderCount;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public ArrayList<OrderEntity> getOrders() {
        // A missing list is replaced by a stored empty list, so callers always get the same
        // non-null list.
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }
}
