/*
 * Shows one of four HTML pages bundled in the app's assets inside a WebView, picked by the integer
 * "type" extra of the launching intent, and sets a matching title in the top bar. onCreate sets
 * the layout, and initViews then looks up the views, configures the WebView and loads the page.
 * The back arrow closes the screen.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity implements  View.OnClickListener{
    /** WebView */
    private WebView webView;
    /** 标题和返回 */
    private TextView topTitleView;
    private ImageView topBackView;
    /** 页面类型，即urls的下标 */
    private int type = 0;
    /** url */
    private String[] urls = {"file:///android_asset/UserProtocol.html",             //用户协议
                            "file:///android_asset/UserInstruction.html",           //使用说明
                            "file:///android_asset/LegalProvisions.html",           //法律条款
                             "file:///android_asset/AboutMe.html"};                 //关于
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls search this
        // content view.
        setContentView(R.layout.webview);
        initViews();
    }
    /**
     * 初始化View
     */
    private void initViews(){
        // A missing extra gives 0, the user agreement. The value indexes urls unchecked, so only 0
        // to 3 work; any other value leaves the title unset and makes urls[type] throw
        // ArrayIndexOutOfBoundsException.
        type = getIntent().getIntExtra("type",0);
        topTitleView = (TextView)findViewById(R.id.top_title_title);
        topBackView = (ImageView)findViewById(R.id.top_title_back);

        topBackView.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //设置字体的大小
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 默认的编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //适应内容大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
       if (type == 0){         //用户协议
            topTitleView.setText("软件许可及服务协议");
        }else if (type == 1){     //使用说明
            topTitleView.setText("使用指南");
        }else if (type == 2){     //法律条款
           topTitleView.setText("法律条款");
        }else if (type == 3){   //关于
           topTitleView.setText("关于乐享用车");
       }
     // For example, type 2 gives the title 法律条款 and loads LegalProvisions.html. The settings above
     // are applied first so that this load uses them.
     webView.loadUrl(urls[type]);
    }

    @Override
    public void onClick(View v) {
    switch(v.getId()){
        case R.id.top_title_back:
            finish();
            break;
        }
    }
}
