/*
 * Renders a two-state switch: the track image is this RelativeLayout's background, and the thumb
 * is an inflated ImageView aligned left when off and right when on. XML attributes supply the
 * thumb and track images for each state, the initial state and a padding. A click calls toggle,
 * which slides the thumb for 300 ms and then calls setChecked to apply the final images and notify
 * the listener. Every one of these steps reads the checked field.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsatia.ralsatia.R;

/**
 * 自定义开关控件
 */

public class SwitchView extends RelativeLayout implements View.OnClickListener, Checkable {

    private Drawable backgroundDrawable;

    private boolean checked;
    private int padding;
    private int thumbDefaultRes,thumbCheckedRes,trackCheckedRes,trackDefaultRes;
    private OnCheckedChangeListener checkedChangeListener;
    private Context context;
    private ImageView thumbView;

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View.inflate(context, R.layout.view_switch, this);
        thumbView = (ImageView) findViewById(R.id.switch_btn);

        // Attributes are read by index into R.styleable.Switch, so indices 0 to 5 must match the
        // declared attribute order. A missing resource reads as 0, and a missing padding reads as
        // 0 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Switch);
        thumbDefaultRes = typedArray.getResourceId(0, 0);
        thumbCheckedRes = typedArray.getResourceId(1, 0);
        trackDefaultRes = typedArray.getResourceId(2, 0);
        trackCheckedRes = typedArray.getResourceId(3, 0);
        checked = typedArray.getBoolean(4, false);
        padding = typedArray.getDimensionPixelOffset(5, 0);
        typedArray.recycle();

        // The thumb image (the default one, or else the checked one) is loaded only so onMeasure
        // can read its intrinsic size. When neither thumb resource is set, it stays null and
        // normal measuring applies.
        if(thumbDefaultRes != 0 || thumbCheckedRes != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundDrawable = getResources().getDrawable(thumbDefaultRes == 0 ? thumbCheckedRes : thumbDefaultRes, context.getTheme());
            } else {
                backgroundDrawable = getResources().getDrawable(thumbDefaultRes == 0 ? thumbCheckedRes : thumbDefaultRes);
            }
        }

        setOnClickListener(this);


        // One-argument addRule sets the rule to true. setChecked receives the value the field
        // already holds, so it only applies the images and calls the listener, which is still null
        // at this point.
        LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
        params.addRule(checked ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        setChecked(checked);
        thumbView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact size from the thumb: two thumbs plus four paddings wide, one thumb plus
        // two paddings high. For example, a 40x40 thumb with padding 3 gives 92x46 px.
        if (backgroundDrawable != null) {
            setPadding(padding, padding, padding, padding);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(backgroundDrawable.getIntrinsicWidth() * 2 + padding * 4, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(backgroundDrawable.getIntrinsicHeight() + padding * 2, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This swaps the images and notifies the listener on every call, even without a change. On a
     * change it also updates the checked field and places the thumb without animation.
     */
    @Override
    public void setChecked(boolean b) {
        if (checked != b) {
            checked = b;
            thumbView.clearAnimation();
            LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
            // Both rules are written so that the old side's rule is reset to 0 and the thumb ends
            // up aligned to one side only.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, b ? 0 : RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, b ? RelativeLayout.TRUE : 0);
            thumbView.setLayoutParams(params);
        }
        setCheckedView(b);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, b);
        }
    }


    private void animateCheck(final boolean isChecked) {
        // Both alignment rules are cleared, so the thumb rests at the left padding edge and the
        // translation alone decides where it is drawn.
        final LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        thumbView.setLayoutParams(params);

        if (checked != isChecked) {

            checked = isChecked;
            thumbView.clearAnimation();

            // These are fractions of the parent width. Under onMeasure's sizing, a move of 0.5
            // equals one thumb plus two paddings, which carries the thumb from the left padding
            // edge to the right one.
            float moveFrom = isChecked ? 0.0f : 0.5f;
            float moveTo = isChecked ? 0.5f : 0.0f;

            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, moveFrom,
                    Animation.RELATIVE_TO_PARENT, moveTo, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);


            animation.setDuration(300);

            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // checked already holds the new state here, so the old state's images are
                    // shown while the thumb slides.
                    setCheckedView(!checked);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // checked already equals the target value, so setChecked skips its
                    // repositioning branch and only swaps in the new images and notifies the
                    // listener.
                    SwitchView.this.setChecked(checked);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            thumbView.setAnimation(animation);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        animateCheck(!checked);
    }


    @Override
    public void onClick(View view) {
        toggle();
    }

    private void setCheckedView(boolean b) {
        setBackgroundResource(getTrackResource(b));
        thumbView.setImageResource(getThumbResource(b));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        this.checkedChangeListener = l;
    }


    /**
     * Each resource getter falls back to the other state's resource when its own is 0. A switch
     * given only a default track therefore uses that track in both states. If both resources are
     * 0, the result is 0.
     */
    public int getTrackResource(boolean isChecked) {
        return isChecked ? getTrackCheckedResource() : getTrackDefaultResource();
    }

    public int getThumbResource(boolean isChecked) {
        return isChecked ? getThumbCheckedResource() : getThumbDefaultResource();
    }

    public int getTrackCheckedResource() {
        return trackCheckedRes == 0 ? trackDefaultRes : trackCheckedRes;
    }

    public int getTrackDefaultResource() {
        return trackDefaultRes == 0 ? trackCheckedRes : trackDefaultRes;
    }

    public int getThumbCheckedResource() {
        return thumbCheckedRes == 0 ? thumbDefaultRes : thumbCheckedRes;
    }

    public int getThumbDefaultResource() {
        return thumbDefaultRes == 0 ? thumbCheckedRes : thumbDefaultRes;
    }



    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView switchView, boolean isChecked);
    }
}
