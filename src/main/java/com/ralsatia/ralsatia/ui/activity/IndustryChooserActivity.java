/*
 * Lets the user pick one of ten industries with radio buttons and saves the choice when the user
 * leaves the screen. The incoming 0-based "key_pos" is kept in pos and in currentpos; a check
 * listener moves currentpos as the user taps. Both the top back arrow and the system back key call
 * modifyIndustry, which closes at once if nothing changed. Otherwise it posts the new value and
 * closes only on success; on failure the screen stays open and shows the message.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class IndustryChooserActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView topBackView;
	private TextView topTitleView;
	private int[] arrayIds = { R.id.industry_education, R.id.industry_it,
			R.id.industry_building, R.id.industry_finance,
			R.id.industry_govrment, R.id.industry_telecom,
			R.id.industry_entertain, R.id.industry_forest,
			R.id.industry_traffic, R.id.industry_other };
	/**
	 * The array is filled in initViews, index for index with arrayIds, so the button index is the
	 * industry position.
	 */
	private RadioButton[] arrayButtons = new RadioButton[arrayIds.length];
	private LoadingDialog loadingView;
	/**
	 * -1 means no industry came in, so nothing is checked and leaving without a pick sends no
	 * request.
	 */
	private int pos=-1;
	private int currentpos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry_chooser);
		initViews();
	}

	private void initViews() {
		pos = getIntent().getIntExtra("key_pos", -1);
		currentpos = pos;
		loadingView = new LoadingDialog(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		topTitleView.setText("选择行业");
		topBackView.setOnClickListener(this);
		for (int i = 0; i < arrayIds.length; i++) {
			arrayButtons[i] = (RadioButton) findViewById(arrayIds[i]);
			final int j=i;
			arrayButtons[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only the button that becomes checked updates currentpos; the
							// unchecking of the previous button is ignored.
							if (buttonView.isChecked()) {
								currentpos = j;
							}
						}
					});
		}
		// An out-of-range or missing key_pos leaves every button unchecked. Checking the button
		// here also fires its listener, which sets currentpos to the same pos.
		if (pos>=0 && pos<arrayButtons.length) {
			arrayButtons[pos].setChecked(true);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_title_back:
			modifyIndustry();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		modifyIndustry();
	}

	private void modifyIndustry() {
		// Unchanged choice, including the case of no selection at all (-1 == -1), closes with no
		// request.
		if(currentpos==pos){
			finish();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
		// The server value is 1-based: for example, index 5 is sent as "6".
		params.put("business", currentpos+1+"");
		HttpRequestManager.postRequest("https://carshare.example/api/account/info", params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {
					@Override
					public void doSuccess(BaseEntity entity) {
						// The cache takes the 1-based value sent; getBusiness gives back the
						// 0-based index, the same form that arrives as "key_pos".
						pos = currentpos;
						AccountManager.getInstance().getUserInfo().setBusiness(currentpos + 1);
						DialogToastUtils.showToast(
								IndustryChooserActivity.this, "修改信息成功");
						finish();
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(IndustryChooserActivity.this, msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}
}
