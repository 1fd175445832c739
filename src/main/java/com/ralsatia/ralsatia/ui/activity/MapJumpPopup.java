/*
 * Bottom popup that offers to open a destination in one of three external map apps, each button
 * shown only when its package is installed. The caller passes coordinates and names through
 * setParams, using the KEY_ constants as keys, and then calls show. A button tap hands the
 * matching values to MapAppHelper and dismisses the popup.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.MapAppHelper;

import java.util.HashMap;

public class MapJumpPopup implements View.OnClickListener{

    private Activity activity;

    private PopupWindow popup;
    
    /**
     * Must be set before any button is tapped, because onClick reads it without a null check.
     */
    private HashMap<String, String> params;
    
    public static final String KEY_LON = "lon"; // 目标点经度
    public static final String KEY_LAT = "lat"; // 目标点纬度
    public static final String KEY_DEST = "dest"; // 目标点名称
    public static final String KEY_MY_LON = "mylon"; // 我的位置经度
    public static final String KEY_MY_LAT = "mylat"; // 我的位置纬度
    public static final String KEY_MY_POS = "mypos"; // 我的位置名称
    
	
	public MapJumpPopup(Activity act) {

		this.activity = act;
    	
    	// Inflated with no parent, so the popup size is given explicitly below rather than by the
    	// layout root.
    	View view = activity.getLayoutInflater().inflate(R.layout.popup_mapjump, null);
    	Button btnGaode = (Button) view.findViewById(R.id.btn_popup_gaode);
    	Button btnBaidu = (Button) view.findViewById(R.id.btn_popup_baidu);
    	Button btnQq = (Button) view.findViewById(R.id.btn_popup_qq);
    	
    	// Checked once here; installing or removing an app later does not change a popup that
    	// already exists.
    	if(MapAppHelper.isAppInstalled(act, "com.autonavi.minimap"))
    		btnGaode.setVisibility(View.VISIBLE);
    	else btnGaode.setVisibility(View.GONE);

    	if(MapAppHelper.isAppInstalled(act, "com.baidu.BaiduMap"))
    		btnBaidu.setVisibility(View.VISIBLE);
    	else btnBaidu.setVisibility(View.GONE);

    	if(MapAppHelper.isAppInstalled(act, "com.tencent.map"))
    		btnQq.setVisibility(View.VISIBLE);
    	else btnQq.setVisibility(View.GONE);
    	
    	btnGaode.setOnClickListener(this);
    	btnBaidu.setOnClickListener(this);
    	btnQq.setOnClickListener(this);
    	
        // Full screen width, with a height that fits the buttons.
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // Color 0 is fully transparent, so only the layout's own background shows.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(true);
	}
	
	public PopupWindow getPopup() {
		return this.popup;
	}
	
	/**
	 * 设置参数。参数名见本类静态变量
	 * 
	 * @param map
	 */
	public void setParams(HashMap<String, String> map) {
		this.params = map;
	}
	
	public void show() {
        // Guards against showing the same window twice.
        if (!popup.isShowing()) {
            // Anchored to the activity's decor view, flush with the bottom edge.
            popup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
    }

    public void dismiss() {
    	if (popup != null && popup.isShowing()) popup.dismiss();
    }

	@Override
	public void onClick(View v) {
		// 参数键值见静态变量：KEY_xxxY
		switch (v.getId()) {
		case R.id.btn_popup_gaode:
			// The first and third apps get only the target longitude, latitude and name; the
			// second also takes my position and its name, in the order shown.
			MapAppHelper.openGaodeMap(activity, params.get(KEY_LON), params.get(KEY_LAT), params.get(KEY_DEST));
			dismiss();
			break;
		case R.id.btn_popup_baidu :
			MapAppHelper.openBaiduMap(activity,params.get(KEY_MY_LON),params.get(KEY_MY_LAT),params.get(KEY_LON),params.get(KEY_LAT),params.get(KEY_DEST),params.get(KEY_MY_POS));
			dismiss();
			break;
		case R.id.btn_popup_qq :
			MapAppHelper.openTencentMap(activity, params.get(KEY_LON), params.get(KEY_LAT), params.get(KEY_DEST));
			dismiss();
			break;

		default:
			break;
		}
	}
    
}
