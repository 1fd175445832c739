/*
 * Carries a list of violation records.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

public class IllegalRecordListEntity extends BaseEntity {

    private ArrayList<IllegalRecordItem> illegalRecords;

    public ArrayList<IllegalRecordItem> getIllegalRecords() {
        // Never returns null: a missing list yields a new empty list on each call, which is not
        // stored on the entity.
        return illegalRecords == null ? new ArrayList<IllegalRecordItem>() : illegalRecords;
    }

}
