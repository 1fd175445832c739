/*
 * Settings screen that wires each row to its action and shows the app version and the Glide photo
 * cache size. The help, legal and about rows open the same web view screen with types 1, 2 and 3.
 * The password row opens the register screen in mendpw mode with the mobile number and a masked
 * copy of it. Logout and cache clearing each build a new confirmation dialog on every tap. The
 * update row asks the Umeng update agent for a forced check and shows a lazily built tip when no
 * update exists.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.FileUtils;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topBackView;
    private TextView topTitleView;
    private TextView logoutView;
    private TextView cachenumView;
    private ImageView cachenextView;
    private TextView versioncode;
    private RelativeLayout indicationView;
    private RelativeLayout aboutView;
    private RelativeLayout goodmarkView;
    private RelativeLayout suggestView;
    private RelativeLayout lawView;
    private RelativeLayout mendPWView;
    private RelativeLayout cacheView;
    private View settingUpdate;
    private AlertDialog logoutDialog;
    private AlertDialog clearCacheDialog;
    /**
     * Created on first use by showDialogTip and then reused for every later no-update result.
     */
    private AlertDialog tipDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        initViews();
    }

    private void initViews() {
        topTitleView=(TextView)findViewById(R.id.top_title_title);
        topBackView=(ImageView)findViewById(R.id.top_title_back);
        topTitleView.setText("设置");
        topBackView.setOnClickListener(this);
        indicationView=(RelativeLayout)findViewById(R.id.setting_indicator_container);
        aboutView=(RelativeLayout)findViewById(R.id.setting_about_container);
        goodmarkView=(RelativeLayout)findViewById(R.id.setting_goodmark_container);
        suggestView=(RelativeLayout)findViewById(R.id.setting_suggest_container);
        lawView=(RelativeLayout)findViewById(R.id.setting_law_container);
        mendPWView=(RelativeLayout)findViewById(R.id.setting_mendpw_container);
        cacheView=(RelativeLayout)findViewById(R.id.setting_cache_container);
        logoutView=(TextView)findViewById(R.id.setting_logout);
        cachenumView=(TextView)findViewById(R.id.setting_cache);
        cachenextView=(ImageView)findViewById(R.id.setting_catche_next);
        settingUpdate=findViewById(R.id.setting_update);
        versioncode=(TextView)findViewById(R.id.setting_update_versioncode);
        // Passing false leaves out the build number, so only versionName or the fallback string is
        // shown.
        versioncode.setText(getVersion(false));
        settingUpdate.setOnClickListener(this);

        indicationView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        goodmarkView.setOnClickListener(this);
        suggestView.setOnClickListener(this);
        lawView.setOnClickListener(this);
        mendPWView.setOnClickListener(this);
        cacheView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        File dir=Glide.getPhotoCacheDir(this);
        // The size is measured twice with different second arguments. When the first measure is at
        // most 1024, the size views are hidden; otherwise the second measure is shown with a K
        // suffix. Hiding the views also disables clearing, since the cache row checks their
        // visibility.
        if(FileUtils.getSize(dir.getAbsolutePath(),1)<=1024) {
            cachenumView.setVisibility(View.INVISIBLE);
            cachenextView.setVisibility(View.INVISIBLE);
        }else{
            cachenumView.setText(FileUtils.getSize(dir.getAbsolutePath(),2)+"K");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.setting_logout:
                // A new dialog is built on each tap and replaces the field, which the cancel
                // button then dismisses.
                logoutDialog=new AlertDialog.Builder(this).setMessage("您确定要退出账号吗？").setCancelable(false).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutDialog.dismiss();
                    }
                }).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager.getInstance().logout();
                        Intent intent=new Intent(SettingActivity.this,MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the task's back stack, so
                        // MainActivity becomes its only activity after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).create();
                logoutDialog.show();
                break;
            case R.id.setting_indicator_container://使用说明
                Intent indicatorIntent=new Intent(this,WebViewActivity.class);
                indicatorIntent.putExtra("type",1);
                startActivity(indicatorIntent);
                break;
            case R.id.setting_law_container://特色和法律
                Intent lawIntent=new Intent(this,WebViewActivity.class);
                lawIntent.putExtra("type",2);
                startActivity(lawIntent);
                break;
            case R.id.setting_mendpw_container://修改密码
                String mobile=AccountManager.getInstance().getUserInfo().getMobile();
                // The prefix length is the full length minus the length of substring(3), which is
                // always 3. Characters 0 to 2 are kept and 3 to 6 become stars, so 12345678901
                // becomes 123****8901. The number needs at least 7 characters, or substring
                // throws.
                String tempmobile = mobile.substring(0, (mobile.length() - mobile.substring(3).length())) + "****" + mobile.substring(7);
                Intent mendPWIntent=new Intent(this,RegisterActivity.class);
                mendPWIntent.putExtra("type", "mendpw");
                mendPWIntent.putExtra("mobile",mobile);
                mendPWIntent.putExtra("tempmobile", tempmobile);
                startActivity(mendPWIntent);
                break;
            case R.id.setting_cache_container://缓存清除
                // isShown is false once the size views are hidden, either by the initial size
                // check or by an earlier clear. In that case the tap does nothing.
                if(cachenumView.isShown()) {
                    clearCacheDialog=new AlertDialog.Builder(this).setMessage("确定要清除本地缓存？").setCancelable(false).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearCacheDialog.dismiss();
                        }
                    }).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Glide requires disk cache clearing off the main thread, so it runs
                            // on a new thread. The size views are hidden right away without
                            // waiting for the clear to finish.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(SettingActivity.this).clearDiskCache();
                                }
                            }).start();
                            cachenumView.setVisibility(View.INVISIBLE);
                            cachenextView.setVisibility(View.INVISIBLE);
                        }
                    }).create();
                    clearCacheDialog.show();
                }
                break;
            case R.id.setting_update://版本更新
                forceUpdate();
                break;
            case R.id.setting_about_container:
                Intent aboutIntent=new Intent(this,WebViewActivity.class);
                aboutIntent.putExtra("type",3);
                startActivity(aboutIntent);
                break;
        }
    }

    private void forceUpdate() {
        // The agent is reset to defaults and given the listener before forceUpdate starts the
        // check, so the result of this check reaches that listener.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // 0 means an update is available, 1 that none is; other values are failed checks
                if (updateStatus == 1) {
                    showDialogTip();
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    private void createDialog() {
        tipDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.tips_dont_need_update)).setCancelable(false).setPositiveButton("确定", null).create();
    }

    private void showDialogTip() {
        // Builds the dialog on the first call only. Later calls show the same instance again.
        if (tipDialog == null)
            createDialog();
        tipDialog.show();
    }

    private String getVersion(boolean test) {
        String version;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            int versionCode = info.versionCode;
            if (test)
                version += "   build" + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // If the package info lookup throws, the stack trace is printed and this fixed
            // fallback string is returned instead.
            version = "0.9.1";
        }
        return version;
    }
}
