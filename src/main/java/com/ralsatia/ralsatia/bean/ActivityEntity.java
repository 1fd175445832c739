/*
 * Describes one activity or banner item and turns a click on it into a screen launch. navigate
 * reads kind first: kind 2 opens the web screen with link, kind 1 maps subject to a native screen,
 * and any other kind starts nothing. For the subjects listed by requiresLogin,
 * Navigator.requireLogin is called first, and navigation stops when it returns true.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.ui.activity.Act_CarIntroList;
import com.ralsatia.ralsatia.ui.activity.Act_CouponList;
import com.ralsatia.ralsatia.ui.activity.Act_Feedback;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Profile;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.ui.activity.Act_Web;
import com.ralsatia.ralsatia.util.CacheManager;

/**
 * 活动Entity
 */
public class ActivityEntity extends BaseEntity {
	/**
	 * 大广告图片地址
	 */
	private String adImage;
	/**
	 * 小图片
	 */
	private String thumb;
	/**
	 * 相应跳转链接
	 */
	private String link;
	/**
	 * 点击类型
	 */
	private int kind;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 点击subject
	 */
	private int subject;

	public String getAdImage() {
		return adImage;
	}

	public String getLink() {
		return link;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public int getKind() {
		return kind;
	}

	public int getSubject() {
		return subject;
	}

	public void navigate(Context context) {
		// 根据对应的类型进行跳转
		if (2 == getKind()) {// H5界面
			if (!TextUtils.isEmpty(getLink())) {
				// 跳转H5界面
				Intent intent = new Intent(context, Act_Web.class);
				intent.putExtra("key_url", getLink());
				context.startActivity(intent);
			}
		} else if (1 == getKind()) {// 原生界面
			int subject1 = getSubject();
			// Subjects 1, 2, 3 and 8 are gated. For example, subject 2 with requireLogin returning
			// true returns here, and the coupon list never opens.
			if (requiresLogin(subject1)) {
				if (Navigator.requireLogin(context)) {
					return;
				}
			}

			switch (subject1) {
			case 1:
				// 充值
				Intent intent = new Intent(context, Act_Recharge.class);
				context.startActivity(intent);
				break;
			case 2:
				// 我的优惠券
				Intent couponList = new Intent(context, Act_CouponList.class);
				context.startActivity(couponList);
				break;
			case 3:
				// 实名认证
				if (null != CacheManager.getInstance().getCurrentUser()) {
					Intent intent1 = new Intent(context, Act_IdAuth.class);
					intent1.putExtra("key_new_user",
                            CacheManager.getInstance().getCurrentUser().isNewUser());
					context.startActivity(intent1);
				} else {
					// 要导航到登录界面
					if (Navigator.requireLogin(context)) {
						return;
					}
				}
				break;
			case 4:
				// 下载页
				Intent downloadIntent = new Intent(context, Act_Web.class);
				// The download page opens in the web screen with a fixed address, not with this
				// item's link.
				downloadIntent.putExtra("key_url", "https://app.api.example/wap/app/down");
				context.startActivity(downloadIntent);

				break;
			case 5:
				// 客服反馈
				Intent intent2 = new Intent(context, Act_Feedback.class);
				context.startActivity(intent2);
				break;
			case 6:
				// 推荐场地
				Intent intent3 = new Intent(context, Act_RecommandSite.class);
				context.startActivity(intent3);
				break;
			case 7:
				// 车型介绍
				Intent intent4 = new Intent(context,Act_CarIntroList.class);
				context.startActivity(intent4);
				break;
			case 8:
				// 个人资料
				Intent intent5 = new Intent(context,Act_Profile.class);
				context.startActivity(intent5);
				break;
			// Subjects outside 1 to 8, such as 0 or 9, start nothing.
			default:
				break;
			}

		}
	}


	/**
	 * The subject codes that navigate puts behind Navigator.requireLogin before switching on
	 * subject.
	 */
	private boolean requiresLogin(int subject) {
		return subject == 1 || subject == 2
				|| subject == 3
				|| subject == 8;
	}
}
