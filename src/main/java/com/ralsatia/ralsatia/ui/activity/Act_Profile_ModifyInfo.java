/*
 * Lets the user pick one option from a list of ages, occupations, trades or genders, chosen by the
 * "from" extra, and saves the choice when leaving. onRetry reads the extras, fills the adapter and
 * tracks taps in selectedIndex. Both back press and title click go through saveChanges, which
 * posts only a changed, non-negative choice. On success it writes the same value into the cached
 * user and finishes.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.ProfileAdapter;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.network.NetworkUtils;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_Profile_ModifyInfo extends BaseActivity {

	private ProfileAdapter adapter;
	private ListView listView;
	private LoadingDialog loadingDialog;
	/**
	 * -1 means nothing is picked. It is set to originalIndex when the caller passed one, then to
	 * each tapped position.
	 */
	private int selectedIndex = -1;
	/**
	 * Preselected position from the "index" extra, or -1 when the extra is absent. Saving is
	 * skipped while the selection still equals it.
	 */
	private int originalIndex;
	private int mode;
	private TextView titleView;
	private String[] options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changeprofile);
		onRetry();
	}

	private void onRetry() {
		titleView = (TextView) findViewById(R.id.top_title_title);
		listView = (ListView) findViewById(R.id.listview_changeprofile);
		mode = getIntent().getIntExtra("from", 0);
		originalIndex = getIntent().getIntExtra("index", -1);
		// Modes 1 to 4 choose the title and the option array that the adapter lists.
		switch (mode) {
			case 1:
				titleView.setText(R.string.title_choose_age);
				options = getResources().getStringArray(R.array.ages);
				break;
			case 2:
				titleView.setText(R.string.title_choose_occupation);
				options = getResources().getStringArray(R.array.occupation);
				break;
			case 3:
				titleView.setText(R.string.title_choose_trade);
				options = getResources().getStringArray(R.array.trade);
				break;
			case 4:
				titleView.setText(R.string.title_choose_sex);
				options = getResources().getStringArray(R.array.gender);
				break;
		}
		loadingDialog = new LoadingDialog(Act_Profile_ModifyInfo.this, getString(R.string.dialog_loading_modify));
		adapter = new ProfileAdapter(this);
		adapter.setItems(options, originalIndex);
		listView.setAdapter(adapter);
		if (originalIndex >= 0) {
			selectedIndex = originalIndex;
		}
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap moves the highlight and redraws the list; nothing is saved until the
				// user leaves.
				selectedIndex = position;
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}

		});
	}

	public void onTitleViewClick(View v) {
		saveChanges();
	}

	@Override
	public void onBackPressed() {
		saveChanges();
	}

	private void saveChanges() {
		// An unchanged or empty selection just closes the screen.
		if (selectedIndex != originalIndex && selectedIndex >= 0) {
			// When offline, the choice is dropped with a toast and the screen closes.
			if (!NetworkUtils.isNetworkAvailable()) {
				DialogUtils.showToast(Act_Profile_ModifyInfo.this, R.string.toast_net_not_link);
				finish();
				return;
			}
			// Stored values are one-based, so tapping position 2 saves 3.
			final int value = selectedIndex + 1;
			HashMap<String, String> params = new HashMap<>();
			params.put("userID", CacheManager.getInstance().getUserOrDefault().getUserID());
			switch (mode) {
				case 1:
					params.put("age", value + "");
					break;
				case 2:
					params.put("job", value + "");
					break;
				case 3:
					params.put("business", value + "");
					break;
				case 4:
					// Gender is not one-based: position 0 sends "901" and any other position sends
					// "902".
					params.put("sex", selectedIndex == 0 ? "901" : "902");
					break;
			}
			NetworkClient.post("https://app.api.ralsatia.com/account/info", params, new ApiCallback<BaseEntity>(BaseEntity.class) {

				@Override
				public void onEntity(BaseEntity result) {
					// The cache is updated only after the server accepts, with the same value that
					// was posted, so Act_Profile shows it when it restarts.
					switch (mode) {
						case 1:
							CacheManager.getInstance().getUserOrDefault().setAge(value);
							break;
						case 2:
							CacheManager.getInstance().getUserOrDefault().setJob(value);
							break;
						case 3:
							CacheManager.getInstance().getUserOrDefault().setBusiness(value);
							break;
						case 4:
							CacheManager.getInstance().getUserOrDefault().setSex(selectedIndex == 0 ? 901 : 902);
							break;
					}
					DialogUtils.showToast(Act_Profile_ModifyInfo.this, R.string.toast_chage_profile_success);
					finish();
				}

				@Override
				public Dialog getDialog() {
					return loadingDialog;
				}

				@Override
				public void onError(int errorNo, String strMsg) {
					DialogUtils.showToast(Act_Profile_ModifyInfo.this, strMsg);
				}

			});
		} else {
			finish();
		}
	}

}
