/*
 * Wraps the single violation record of a response, returned exactly as set, which may be null.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class IllegalRecordItemEntity extends BaseEntity {

    private IllegalRecordItem illegalRecord;

    public IllegalRecordItem getIllegalRecord() {
        return illegalRecord;
    }
}
