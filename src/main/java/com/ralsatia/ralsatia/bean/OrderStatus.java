package com.ralsatia.ralsatia.bean;

/**
 * One row of a list with a label: the chooser rows of ProfileAdapter and the rows of
 * Act_Profile.
 */
public interface OrderStatus {

    String getLabel();

    /**
     * ProfileAdapter uses the code as the row's view type, so it must be 0, 1 or 2.
     */
    int getCode();

    /**
     * True for the row that carries the check mark.
     */
    boolean isActive();
}
