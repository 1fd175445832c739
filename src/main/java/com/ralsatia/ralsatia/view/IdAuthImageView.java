/*
 * Upload tile for one identity image that shows one of four states: camera prompt, under review,
 * failed with a reason, or accepted. The IdAuthImageInfo stored as the view's tag drives
 * everything. setInfo stores it and picks the display, and setNewImg writes a locally chosen file
 * onto that same object and previews it. Taps are routed by the tag's current state to the
 * AuthImageClickListener, so until setInfo has been called, taps and setNewImg do nothing.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IdAuthImageInfo;
import com.ralsatia.ralsatia.glide.RoundedBitmapTransformation;

import java.io.File;

/**
 * Describe: 图片上传框
 */
public class IdAuthImageView extends RelativeLayout implements View.OnClickListener {

    private ImageView imageView;
    private ImageView coverView;
    private TextView reasonView;
    private View authingView;
    private View cameraView;
    private ImageView statusView;

    private AuthImageClickListener clickListener;

    public IdAuthImageView(Context context) {
        super(context);
        initViews();
    }

    public IdAuthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IdAuthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_image_id_auth, this);
        imageView = (ImageView) findViewById(R.id.img_id_auth);
        coverView = (ImageView) findViewById(R.id.cover_id_auth);
        reasonView = (TextView) findViewById(R.id.tv_auth_fail_reason);
        authingView = findViewById(R.id.tv_authing);
        cameraView = findViewById(R.id.img_camera);
        statusView = (ImageView) findViewById(R.id.img_auth_status);

        // Since this class is a View.OnClickListener, this resolves to View's own setter and makes
        // the whole tile clickable. The AuthImageClickListener overload below is a separate method
        // that only stores the callback.
        setOnClickListener(this);
    }

    public void setOnClickListener(AuthImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a tag, or with a tag that is not an IdAuthImageInfo, the tap is ignored.
        Object tag = getTag();
        if (tag != null && tag instanceof IdAuthImageInfo) {
            // Taps do nothing while the info reports it is being identified or when no listener is
            // set. Otherwise the first matching state wins, in the order fail, init, success.
            if (clickListener != null && !((IdAuthImageInfo) tag).isIdentifying()) {
                //如果认证过程中不允许编辑
                if (((IdAuthImageInfo) tag).isFail()) {
                    //失败重新上传
                    clickListener.onRetry(((IdAuthImageInfo) tag));
                } else if (((IdAuthImageInfo) tag).isInit()) {
                    //相机上传
                    clickListener.onCamera(((IdAuthImageInfo) tag));
                } else if (((IdAuthImageInfo) tag).isSuccess()) {

                    clickListener.onPreview(((IdAuthImageInfo) tag));
                }
            }
        }
    }

    /**
     * The tag is set first, so a later tap or setNewImg sees this info. When the info already has
     * a new image, no show method runs and the tile keeps whatever it was displaying.
     */
    public void setInfo(IdAuthImageInfo info) {
        setTag(info);
        if (!info.hasNewImage()) {

            if (info.isSuccess()) {
                showSuccess(info);
            } else if (info.isInit()) {
                showCamera(info);
            } else if (info.isFail()) {
                showFail(info);
            } else if (info.isIdentifying()) {
                showAuthing(info);
            }
        }
    }


    /**
     * The path is written onto the tagged info object through a cast, not onto a copy, so the
     * listener later receives the same object with the new path.
     */
    public void setNewImg(String newImgPath) {
        Object tag = getTag();
        if (tag != null && tag instanceof IdAuthImageInfo) {
            ((IdAuthImageInfo) tag).setNewImgPath(newImgPath);
            showLocalImage(((IdAuthImageInfo) tag));
        }
    }

    private void showLocalImage(IdAuthImageInfo info) {

        // An empty new path falls back to the remote URL; otherwise the local file is loaded.
        // Either way the image is drawn through RoundedBitmapTransformation given 4.
        Glide.with(getContext()).load(TextUtils.isEmpty(info.getNewImgPath()) ? info.getImgUrl() : new File(info.getNewImgPath()))
                .transform(new BitmapTransformation[]{new RoundedBitmapTransformation(getContext(), 4)})
                .into(imageView);
        // Resource id 0 clears the cover, and all overlays are hidden so only the picture shows.
        coverView.setImageResource(0);
        reasonView.setVisibility(INVISIBLE);
        authingView.setVisibility(INVISIBLE);
        cameraView.setVisibility(INVISIBLE);
        statusView.setVisibility(INVISIBLE);
    }

    private void showCamera(IdAuthImageInfo info) {
        // In the camera state no remote image is loaded; the info's default picture is shown with
        // the camera icon over it.
        imageView.setImageResource(info.getDefaultPicResource());
        coverView.setImageResource(R.drawable.cover_auth_img);
        reasonView.setVisibility(INVISIBLE);
        authingView.setVisibility(INVISIBLE);
        cameraView.setVisibility(VISIBLE);
        statusView.setVisibility(INVISIBLE);
    }

    private void showAuthing(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl())
                .transform(new BitmapTransformation[]{new RoundedBitmapTransformation(getContext(), 4)})
                .into(imageView);
        coverView.setImageResource(R.drawable.cover_auth_img);
        reasonView.setVisibility(INVISIBLE);
        authingView.setVisibility(VISIBLE);
        cameraView.setVisibility(INVISIBLE);
        statusView.setVisibility(INVISIBLE);
    }

    private void showFail(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl())
                .transform(new BitmapTransformation[]{new RoundedBitmapTransformation(getContext(), 4)})
                .into(imageView);
        coverView.setImageResource(R.drawable.cover_auth_img_fail);
        reasonView.setVisibility(VISIBLE);
        authingView.setVisibility(INVISIBLE);
        cameraView.setVisibility(INVISIBLE);
        statusView.setImageResource(R.drawable.ic_auth_fail);
        statusView.setVisibility(VISIBLE);
        // The failure text comes from the info and is shown alongside the fail cover and the fail
        // status icon.
        reasonView.setText(info.getFailStatusStr());

    }

    private void showSuccess(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl())
                .transform(new BitmapTransformation[]{new RoundedBitmapTransformation(getContext(), 4)})
                .into(imageView);
        coverView.setImageResource(R.drawable.cover_auth_img_success);
        reasonView.setVisibility(INVISIBLE);
        authingView.setVisibility(INVISIBLE);
        cameraView.setVisibility(INVISIBLE);
        statusView.setImageResource(R.drawable.ic_auth_success);
        statusView.setVisibility(VISIBLE);
    }

    /**
     * Each callback receives the tagged info, and which one fires depends on that info's state at
     * tap time.
     */
    public interface AuthImageClickListener {
        void onRetry(IdAuthImageInfo info);

        void onPreview(IdAuthImageInfo info);

        void onCamera(IdAuthImageInfo info);
    }
}
