/*
 * Shows three level radio buttons under a "user level" title, and the top back arrow closes the
 * screen. The buttons are looked up in initViews, but this class reads no choice from them and
 * sends none anywhere, so any selection is held only by the views while the screen is open.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

public class LevelChooserActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView topBackView;
	private TextView topTitleView;
	private RadioButton lowButton,normalButton,highButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_chooser);
		initViews();
	}

	private void initViews() {
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		topTitleView.setText("用户等级");
		topBackView.setOnClickListener(this);
		lowButton = (RadioButton) findViewById(R.id.level_low);
		normalButton = (RadioButton) findViewById(R.id.level_normal);
		highButton = (RadioButton) findViewById(R.id.level_high);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
