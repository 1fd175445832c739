/*
 * Shows the details of one traffic violation record and offers querying, calling customer service
 * and paying. In onCreate, initViews binds the views and reads the launch extras, and getData runs
 * after it; getData is empty here, so the fields are only filled when setData runs with
 * illegalRecord and illegalText set. setData writes the record's car, time, score, status, place,
 * reason, fees and total into the text views, plus the handling prompt from illegalText. The click
 * handler sends back and pay to finish, query to the map screen and customer service to a phone
 * call.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IllegalRecordItem;
import com.ralsatia.ralsatia.bean.IllegalTextItem;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CommonUtils;

/**
 * 违章详情
 */
public class WeizhangDetailActivity extends BaseActivity implements View.OnClickListener{
    /** 标题和返回 */
    private TextView topTitleView;
    private ImageView topBackView;
    /** 车牌号、车型、违章时间、记分、状态、罚款、违章地点、行为、处理提示、
     * 滞纳金、服务费、罚款总额、总计、 */
    private TextView carnoView,cartypeView,timeView,scoreView,statusView,punishpricetopView,
            addressView,actionView,dealpromptView,delaypriceView,servicepriceView,
            punishpricebottomView,totalpriceView;
    /** 查询操作 */
    private TextView queryView;
    private TextView kefuView;
    private TextView payView;
    /** 违章记录 */
    private IllegalRecordItem illegalRecord;
    /**
     * Source of the handling prompt; setData needs both this and illegalRecord to be non-null.
     */
    private IllegalTextItem illegalText;
    private String illegalRecordID = "";
    private boolean isdealed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weizhang_detail);
        // initViews runs first so that the views exist and the extras are read before any data is
        // loaded.
        initViews();
        getData();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        // With no "id" extra, getStringExtra returns null, as it does when the list's safe-count
        // tap opens this screen. With no "isdealed" extra, isdealed is false. The list sets
        // isdealed to true when the record's handle date is present.
        illegalRecordID = getIntent().getStringExtra("id");
        isdealed = getIntent().getBooleanExtra("isdealed",false);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);

        topTitleView.setText("违章记录");

        topBackView.setOnClickListener(this);

        carnoView = (TextView) findViewById(R.id.weizhangdetai_carno);
        cartypeView = (TextView) findViewById(R.id.weizhangdetai_cartype);
        timeView = (TextView) findViewById(R.id.weizhangdetai_weizhangtime);
        scoreView = (TextView) findViewById(R.id.weizhangdetai_score);
        statusView = (TextView) findViewById(R.id.weizhangdetai_status);
        punishpricetopView = (TextView) findViewById(R.id.weizhangdetai_price);
        addressView = (TextView) findViewById(R.id.weizhangdetai_address);
        actionView = (TextView) findViewById(R.id.weizhangdetai_action);
        dealpromptView = (TextView) findViewById(R.id.weizhangdetai_deal);
        queryView = (TextView) findViewById(R.id.weizhangdetai_query);
        delaypriceView = (TextView) findViewById(R.id.weizhangdetai_delayprice);
        servicepriceView = (TextView)findViewById(R.id.weizhangdetai_serviceprice);
        punishpricebottomView = (TextView)findViewById(R.id.weizhangdetai_punishprice);
        totalpriceView = (TextView)findViewById(R.id.weizhangdetai_totalprice);
        kefuView = (TextView)findViewById(R.id.weizhangdetai_kefu);
        payView = (TextView)findViewById(R.id.weizhangdetail_pay);

        // Only these three views and the back arrow get this activity as their click listener;
        // onClick tells them apart by view id.
        queryView.setOnClickListener(this);
        kefuView.setOnClickListener(this);
        payView.setOnClickListener(this);

    }

    /**
     * 获取数据
     */
    private void getData(){
    }

    /**
     * 赋值
     */
    protected void setData(){
        // If either object is missing, the method returns before touching any view, so the
        // layout's own text stays visible.
        if (illegalRecord == null || illegalText ==null){
            return;
        }
        carnoView.setText(illegalRecord.getOrder().getCarLicense());//车牌
        cartypeView.setText(illegalRecord.getOrder().getCarName());//车型
        timeView.setText(illegalRecord.getIllegalTime());//违章时间
        scoreView.setText(illegalRecord.getIllegalScore());//记分
        // A null or empty handle text shows 已处理; any other text is shown as given, e.g. a handle
        // text of 未处理 shows 未处理.
        if (TextUtils.isEmpty(illegalRecord.getHandleText())){
            statusView.setText("已处理");
        }else{
            statusView.setText(illegalRecord.getHandleText());
        }                                       //状态
        punishpricetopView.setText(illegalRecord.getIllegalAmount());//罚款
        addressView.setText(illegalRecord.getIllegalPlace());//地址
        actionView.setText(illegalRecord.getIllegalReason());//违章行为
        // The prompt text is passed through CommonUtils.toHalfWidth before it is shown.
        dealpromptView.setText(CommonUtils.toHalfWidth(illegalText.getText()));          //提示


        // The lower fee block appends the unit 元 to each value, e.g. a delay amount of 50 shows as
        // 50元. The fine is shown again here with the unit, while the fine near the top is shown
        // without it.
        delaypriceView.setText(illegalRecord.getDelayAmount()+"元");
        servicepriceView.setText(illegalRecord.getCounterFee()+"元");
        punishpricebottomView.setText(illegalRecord.getIllegalAmount()+"元");
        totalpriceView.setText(illegalRecord.getTotalAmount()+"元");

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_title_back:
                finish();
                break;
            case R.id.weizhangdetai_query:
                // The map screen is started with no extras.
                Intent mapIntent = new Intent(this,MapDetailActivity.class);
                startActivity(mapIntent);
                break;
            case R.id.weizhangdetai_kefu:
                // ACTION_CALL places the call directly, without stopping at the dialer, and needs
                // the CALL_PHONE permission to start; without it the permission is asked for.
                Intent kefuIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"4000000000"));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED)
                {
                    // Uses request code 0. On this tap the call is not started; only the
                    // permission is requested.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }else
                {
                    startActivity(kefuIntent);
                }
                break;
            case R.id.weizhangdetail_pay:
                // Pay closes the screen just as the back arrow does.
                finish();
                break;
        }
    }
}
