/*
 * Carries a mobile string on top of the fields inherited from BaseEntity.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class RegisterEntity extends BaseEntity {

	public String mobile;

}
