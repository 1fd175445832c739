/*
 * Shows the signed-in user's profile, sends each profile row to its own editing screen, and
 * replaces the avatar in place. Every redraw reads AccountManager's cached user: onCreate asks it
 * to refresh from the server and redraws on success, and onStart redraws from the cache each time
 * the screen comes back. Avatar changes run as a chain of activity results keyed by request code.
 * The picker sheet starts the gallery (1) or the camera (2), either result goes to the system crop
 * screen (3), and the cropped bitmap is shown and uploaded as Base64 JPEG. A nickname edit returns
 * under REQUEST_CHANGE_NAME and only redraws the name.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.Base64Utils;
import com.ralsatia.ralsatia.util.FileUtils;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which each chooser screen receives the currently stored index, which
     * is -1 when nothing has been chosen yet.
     */
    public static final String KEY_SELECT_POSITION = "key_pos";

    /**
     * Display labels looked up by the stored indices in setData. An index must be -1 (unset) or
     * within its array, so age takes 0–4, industry 0–9 and career 0–7.
     */
    public static final String[] AGE = {"50后", "60后", "70后", "80后", "90后"};
    public static final String[] INDUSTRY = {"教育/学生", "IT", "建筑", "金融/房产", "政府/公共服务", "电信/网络服务", "传媒/娱乐", "农林/化工", "交通/旅游", "其他"};
    public static final String[] CAREER = {"在校学生", "公司/企业职员", "政府/事业单位工作人员", "自由职业者", "私营个体户", "临时/兼职工", "无工作/退休", "其他"};

    /**
     * Kept apart from the avatar request codes 1, 2 and 3 so onActivityResult can tell the
     * nickname result from the photo chain.
     */
    private static final int REQUEST_CHANGE_NAME = 10001;

    private TextView topTitleView;
    private ImageView topBackView;

    private ImageView avartView;
    private ImageView avartNextView;
    private TextView nickNameView;
    private String mobile;
    private TextView phoneView;
    private TextView levelView;
    private TextView confirmView;
    private TextView sexView;
    private TextView ageView;
    private TextView industryView;
    private TextView careerView;

    /**
     * Phone number as displayed, with characters four to seven masked by setData.
     */
    private String tempmobile;
    //选择图片的截取图片值
    private Intent dataIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_center);

        initViews();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws from the cached account each time the screen becomes visible. Changes made on
        // the chooser screens, which are started without a result, therefore appear on return as
        // long as they reach that cache.
        setData(AccountManager.getInstance().getUserInfo());
    }

    /**
     * Asks AccountManager to refresh the user from the server. Only on success is the screen
     * redrawn from the updated cache; a failure leaves the current display in place.
     */
    private void getData() {
        AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                setData(AccountManager.getInstance().getUserInfo());
            }

            @Override
            public void doFailure() {

            }
        });
    }

    /**
     * Fills every row from one user object, and a null user leaves the views untouched. Unset age,
     * industry and career are stored as -1 and shown as the gray 请选择 prompt.
     */
    private void setData(UserInfoEntity.User user) {
        if (user == null) {
            return;
        }
        // 设置头像
        Glide.with(this).load(user.getPortrait()).placeholder(R.drawable.main_head).error(R.drawable.main_head).into(avartView);

        // 设置姓名
        nickNameView.setText(user.getNickname());

        // 设置手机号
        mobile = user.getMobile();
        // The prefix length is the total length minus the length of substring(3), which is always
        // 3, so 13812345678 becomes 138****5678. A 7-character number keeps nothing after the
        // mask, and a shorter or null number is shown as is.
        if (mobile != null && mobile.length() >= 7) {
            tempmobile = mobile.substring(0, mobile.length() - mobile.substring(3).length())
                    + "****" + mobile.substring(7);
        } else {
            tempmobile = mobile;
        }
        phoneView.setText(tempmobile);

        // 设置认证状态
        confirmView.setText(user.getAuthLicense().getStatusText(this));

        // 设置性别
        sexView.setText(user.getSex());
        // Sex is stored as display text, so the unset state is recognised by comparing against the
        // prompt string itself.
        sexView.setTextColor(getResources().getColor(user.getSex().equals("请选择") ? R.color.gray_prompt : R.color.black));

        // 设置年龄
        int ageIndex = user.getAgeIndex();
        ageView.setTextColor(getResources().getColor(ageIndex != -1 ? R.color.black : R.color.gray_prompt));
        ageView.setText(ageIndex != -1 ? AGE[ageIndex] : "请选择");

        // 设置个人信息不可修改
        String status = user.getAuthLicense().getStatusCode();
        // Runs after the color lines above, so for status 299 or 201 the gray set here replaces
        // the black given to a chosen sex or age. Those rows are also disabled and lose their
        // compound drawables. The same status then picks the confirm label color: 299, 202 and 201
        // each have their own color, and any other code is gray.
        if ("299".equals(status) || "201".equals(status)) {
            sexView.setEnabled(false);
            ageView.setEnabled(false);
            sexView.setCompoundDrawables(null, null, null, null);
            ageView.setCompoundDrawables(null, null, null, null);
            sexView.setTextColor(getResources().getColor(R.color.gray_prompt));
            ageView.setTextColor(getResources().getColor(R.color.gray_prompt));
        }

        // 设置认证字体颜色
        confirmView.setTextColor(getResources().getColor(
                "299".equals(status) ? R.color.blue_main : ("202".equals(status) ? R.color.red_confirm_failure : ("201".equals(status) ? R.color.blue_login : R.color.gray_prompt))
        ));

        // 设置所属行业
        int industryIndex = user.getBusiness();
        industryView.setTextColor(getResources().getColor(industryIndex != -1 ? R.color.black : R.color.gray_prompt));
        industryView.setText(industryIndex != -1 ? INDUSTRY[industryIndex] : "请选择");

        // 设置职业
        int jobIndex = user.getJob();
        careerView.setTextColor(getResources().getColor(jobIndex != -1 ? R.color.black : R.color.gray_prompt));
        careerView.setText(jobIndex != -1 ? CAREER[jobIndex] : "请选择");
    }

    /**
     * Must run before setData is first called from onStart or getData, because setData writes
     * straight into these fields. The avatar container and its arrow share one click action.
     */
    private void initViews() {
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("个人中心");
        topBackView.setOnClickListener(this);

        avartView = (ImageView) findViewById(R.id.personcenter_avart);
        avartNextView = (ImageView) findViewById(R.id.personcenter_avart_next);
        nickNameView = (TextView) findViewById(R.id.personcenter_nickname);
        phoneView = (TextView) findViewById(R.id.personcenter_phone);
        levelView = (TextView) findViewById(R.id.personcenter_level);
        confirmView = (TextView) findViewById(R.id.personcenter_confirm);
        sexView = (TextView) findViewById(R.id.personcenter_sex);
        ageView = (TextView) findViewById(R.id.personcenter_age);
        industryView = (TextView) findViewById(R.id.personcenter_industry);
        careerView = (TextView) findViewById(R.id.personcenter_career);

        findViewById(R.id.personcenter_avart_container).setOnClickListener(this);
        avartNextView.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        levelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        industryView.setOnClickListener(this);
        careerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read once for all branches. The confirm and chooser branches pass the current status
        // code or stored index to the next screen.
        UserInfoEntity.User user = AccountManager.getInstance().getUserInfo();
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;

            case R.id.personcenter_avart_container:
            case R.id.personcenter_avart_next:
                showDialog();
                break;

            case R.id.personcenter_nickname:
                Intent nicknameIntent = new Intent(PersonCenterActivity.this, ModifyNickNameActivity.class);
                nicknameIntent.putExtra("key_nickname", AccountManager.getInstance().getUserInfo().getNickname());
                // Started for a result so that only the name row needs redrawing on return. The
                // other screens are started plainly and rely on onStart to redraw.
                PersonCenterActivity.this.startActivityForResult(nicknameIntent, REQUEST_CHANGE_NAME);
                break;

            case R.id.personcenter_level:
                // 跳转到级别选择页面
                Intent levelIntent = new Intent(this, LevelChooserActivity.class);
                startActivity(levelIntent);
                break;

            case R.id.personcenter_confirm:
                // 跳转到资质认证页面
                Intent identityIntent = new Intent(this, IdentityConfirmActivity.class);
                identityIntent.putExtra("status", user.getAuthLicense().getStatusCode());
                startActivity(identityIntent);
                break;

            case R.id.personcenter_sex:
                // 跳转到性别选择页面
                Intent sexIntent = new Intent(this, SexChooserActivity.class);
                sexIntent.putExtra(KEY_SELECT_POSITION, user.getSexIndex());
                startActivity(sexIntent);
                break;

            case R.id.personcenter_age:
                // 跳转到年龄选择页面
                Intent ageIntent = new Intent(this, AgeChooserActivity.class);
                ageIntent.putExtra(KEY_SELECT_POSITION, user.getAgeIndex());
                startActivity(ageIntent);
                break;

            case R.id.personcenter_industry:
                // 跳转到行业类别页面
                Intent industryIntent = new Intent(this, IndustryChooserActivity.class);
                industryIntent.putExtra(KEY_SELECT_POSITION, user.getBusiness());
                startActivity(industryIntent);
                break;

            case R.id.personcenter_career:
                // 跳转到职业类型页面
                Intent careerIntent = new Intent(this, CareerChooserActivity.class);
                careerIntent.putExtra(KEY_SELECT_POSITION, user.getJob());
                startActivity(careerIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled gallery, camera or crop screen
        // simply ends the chain.
        if (resultCode == Activity.RESULT_OK) {
            // 1:相册 2:相机 3:裁剪
            switch (requestCode) {
                case 1:
                    // Gallery result: the URI of the picked image goes straight to cropping.
                    startPhotoZoom(data.getData());
                    break;

                case 2:
                    // Camera result: the photo was written to the temp file named in EXTRA_OUTPUT,
                    // so it is read back by path rather than from data. Both getTempFile calls
                    // must resolve to the same file.
                    File temp = FileUtils.getTempFile();
                    startPhotoZoom(Uri.fromFile(temp));
                    break;

                case 3:
                    if (data != null) {
                        // 设置截取后的图片
                        dataIntent = data;
                        setPicToView(data);
                    }
                    break;

                case REQUEST_CHANGE_NAME:
                    UserInfoEntity.User user = AccountManager.getInstance().getUserInfo();
                    nickNameView.setText(user.getNickname());
                    break;
            }
        }
        // Passed on for every request code, whether it was handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 启动裁剪,裁剪为240x240的正方形图片
    public void startPhotoZoom(Uri uri) {
        // Uses the system crop action with a 1:1 aspect and a 240x240 output. With return-data
        // set, the cropped bitmap comes back inline in the result extras under "data", which is
        // where setPicToView and uploadPic look for it. The result arrives as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    // 将裁剪好的图片显示出来
    private void setPicToView(Intent picdata) {
        // Shows the cropped bitmap at once, before the upload answers. If the extras are missing,
        // both the display and the upload are skipped.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            avartView.setImageDrawable(drawable);
            uploadPic();
        }
    }

    /**
     * Re-reads the cropped bitmap from dataIntent, compresses it to JPEG at quality 100,
     * Base64-encodes the bytes, and posts them as portrait together with the cached userID.
     */
    private void uploadPic() {
        // 图片不存在
        if (null == dataIntent) {
            Toast.makeText(PersonCenterActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
        } else {
            Bundle extras = dataIntent.getExtras();
            // 防止未成功时出错
            if (extras != null) {
                // 取出裁剪后的bitmap
                Bitmap photo = extras.getParcelable("data");
                new BitmapDrawable(photo);
                // 将bitmap压缩为JPEG字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                // Base64编码后作为头像参数上传
                String fileAvatar = new String(Base64Utils.encodeChunked(b));
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
                params.put("portrait", fileAvatar);
                HttpRequestManager.postRequest("http://app.example/api/account/info", params, new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {
                    @Override
                    public void doSuccess(UserInfoEntity entity) {
                        // On success, the rows are redrawn from the cached account and a
                        // confirmation toast is shown.
                        setData(AccountManager.getInstance().getUserInfo());
                        DialogToastUtils.showToast(PersonCenterActivity.this, "修改信息成功");
                    }

                    @Override
                    public void doFailure(String msg) {
                        DialogToastUtils.showToast(PersonCenterActivity.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        // No dialog is supplied for this request, unlike the calls that pass a
                        // LoadingDialog.
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Builds a three-button sheet. The gallery and camera buttons start their screens under
     * request codes 1 and 2, which onActivityResult then sends on to cropping.
     */
    private void showDialog() {
        final View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // An x of 0 and a y offset of the full display height place the window against the bottom
        // of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);

        // add启动相册button
        Button pick_gallery = (Button) view.findViewById(R.id.pick_gallery);

        // add启动相机
        Button pick_camera = (Button) view.findViewById(R.id.pick_camera);

        // add取消
        Button pick_cancle = (Button) view.findViewById(R.id.pick_cancle);

        // 启动相册
        pick_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each button dismisses the sheet before starting its screen.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });

        // 启动相机
        pick_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // 启动相机
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 启动相机并指定目录

                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempFile()));
                // The camera saves the full photo into the temp file set as EXTRA_OUTPUT just
                // above, and case 2 of onActivityResult reads it back from there.
                startActivityForResult(camera, 2);
            }
        });

        // 取消
        pick_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
