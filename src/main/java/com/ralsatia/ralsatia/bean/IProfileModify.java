/*
 * Profile list entries expose a title, a checked flag and one of three display type codes (0 to
 * 2).
 */
package com.ralsatia.ralsatia.bean;

public interface IProfileModify {

	//列表项显示类型(有下划线,有列表间隔线,标题)
	 static final int TYPE_ITEM_WITH_ITEMLINE = 0;
	 static final int TYPE_ITEM_WITH_GROUPLINE = 1;
	 static final int TYPE_GROUP = 2;
	//总共的列表项类型数
	 static final int TYPE_COUNT = 3;

	 String getTitle();
	 int getType();
	 
	 boolean isCheck();
}
