/*
 * Lets the user pick one reason for recommending a place passed in through the intent, then posts
 * that place and reason to the server. onCreate reads the TipItemEntity extra and then calls
 * onRetry, which binds the views, wires the reason list and shows the place name. A tap on a list
 * row toggles a single selection, and the commit button is enabled only while a row is selected.
 * Commit sends the place's name, address, coordinates, the user ID when logged in, and the chosen
 * reason, then closes with RESULT_OK on success.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.ReasonAdapter;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_RecommandSiteReason extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private TextView recommandPlaceView;
	private TextView editView;
	private TextView commitView;
	private ImageView backView;

	private ListView reasonList;
	private ReasonAdapter reasonAdapter;

	private String selectedReason = "";

	private TipItemEntity tipItem;

	/**
	 * Intent key under which the caller passes a serializable TipItemEntity; if it is absent,
	 * tipItem stays null, no place name is shown and commit does nothing.
	 */
	public static final String EXTRA_ADDRESS = "address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_recommandsite_reason);

		// 获取推荐地址
		tipItem = (TipItemEntity) getIntent().getSerializableExtra(EXTRA_ADDRESS);

		// 初始化UI
		onRetry();
	}

	/**
	 * Runs once from onCreate after tipItem is read, because showRecommandPlace at its end needs
	 * it.
	 */
	private void onRetry() {
		titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText(getString(R.string.title_recommend_station));

		backView = (ImageView) findViewById(R.id.top_title_back);
		backView.setOnClickListener(this);

		recommandPlaceView = (TextView) findViewById(R.id.tv_recommand_place);

		editView = (TextView) findViewById(R.id.tv_edit);
		editView.setOnClickListener(this);

		commitView = (TextView) findViewById(R.id.tv_commit);
		commitView.setOnClickListener(this);

		reasonList = (ListView) findViewById(R.id.lv_select_reason);
		reasonAdapter = new ReasonAdapter(this);
		reasonList.setAdapter(reasonAdapter);
		reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Tapping the selected row again clears the selection with -1 and disables commit,
				// while tapping another row moves the single selection there; e.g. tap row 2
				// (enabled), tap row 2 again (index -1, disabled).
				if (position == reasonAdapter.getSelectedIndex()) {
					commitView.setEnabled(false);
					reasonAdapter.setSelectedIndex(-1);
				} else {
					commitView.setEnabled(true);
					reasonAdapter.setSelectedIndex(position);
				}

				// Redraws the rows so the adapter shows the new checked state.
				reasonAdapter.notifyDataSetChanged();

				selectedReason = reasonAdapter.getSelectedReason();
			}
		});

		showRecommandPlace();
	}

	private void showRecommandPlace() {
		if (tipItem != null) {
			recommandPlaceView.setText(tipItem.getPoiName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Edit falls through to back: both just close without setting a result.
			case R.id.tv_edit:
			case R.id.top_title_back:
				finish();
				break;
			case R.id.tv_commit:
				if (tipItem != null) {
					submitRecommendation(tipItem);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 推荐网点
	 *
	 * @param entity
	 */
	private void submitRecommendation(TipItemEntity entity) {
		// Position is split as "longitude,latitude": "116.40,39.90" gives latitude 39.90 from
		// index 1 and longitude 116.40 from index 0; with fewer than two parts both coordinates
		// are left out.
		String[] popPosition = entity.getPosition().split(",");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", entity.getPoiName());
		params.put("address", entity.getAddress());
		if (popPosition.length >= 2) {
			params.put("latitude", popPosition[1]);
			params.put("longitude", popPosition[0]);
		}
		if (CacheManager.getInstance().isLoggedIn()) {
			params.put("userID", CacheManager.getInstance().getUserID());
		}
		// Reads the adapter's current selection at submit time.
		params.put("reason", reasonAdapter.getSelectedReason());

		NetworkClient.post("https://app.api.carrental.example/station/recommend", params, new ApiCallback<BaseEntity>(BaseEntity.class) {
			@Override
			public void onEntity(BaseEntity entity) {
				// On success the screen reports RESULT_OK and closes, so the caller can tell a
				// recommendation was sent.
				DialogUtils.showToast(Act_RecommandSiteReason.this, R.string.toast_submit_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				DialogUtils.showToast(Act_RecommandSiteReason.this, errMsg);
			}

			@Override
			public Dialog getDialog() {
				// Returns no dialog here, while the return-car screen hands its loading dialog to
				// the same callback type.
				return null;
			}
		});
	}
}
