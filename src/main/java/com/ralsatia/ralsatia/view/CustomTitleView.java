/*
 * Title bar that inflates its layout into itself, fills a centered title and an optional
 * right-hand text from XML attributes, and forwards taps on its right text and back icon to
 * listeners. The child views are looked up once in the constructor, so every setter below can rely
 * on them. The click handlers read the listener fields only at tap time, so a listener set after
 * construction still takes effect.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

/**
 * Describe: 带右侧按钮的titleview
 */
public class CustomTitleView extends RelativeLayout {

    private String title;
    private String rightText;

    private TextView titleView;
    private TextView rightView;
    private ImageView backView;

    private Toolbar toolbar;

    private BackClickListener backListener;
    private RightClickListener rightListener;

    private View contentView;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indexes 0 and 1 are the first and second entries of the CustomTitleView styleable;
        // either string is null when its attribute is absent, which the empty checks in initViews
        // handle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
        title = typedArray.getString(0);
        rightText = typedArray.getString(1);
        typedArray.recycle();

        // Passing this as the root attaches the layout to this view, so the returned contentView
        // is this view itself and the lookups below search its children.
        contentView = inflate(context, R.layout.custom_title_bar, this);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) contentView.findViewById(R.id.top_title_title);
        rightView = (TextView) contentView.findViewById(R.id.top_title_right);
        backView = (ImageView) contentView.findViewById(R.id.top_title_back);
        toolbar = (Toolbar) contentView.findViewById(R.id.top_title_toolbar);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The right text view is only ever made visible here; with no text attribute its
        // visibility stays as the layout defines it.
        if (!TextUtils.isEmpty(rightText)) {
            rightView.setVisibility(VISIBLE);
            rightView.setText(rightText);
        }

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick();
                }
            }
        });

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onRetry();
                }
            }
        });
    }

    /**
     * A null listener is ignored, so a listener set earlier cannot be cleared through this method.
     */
    public void setOnBackPressedListener(BackClickListener listener) {
        if (listener != null) {
            this.backListener = listener;
        }
    }

    public void setOnRightPressedListener(RightClickListener listener) {
        if (listener != null) {
            this.rightListener = listener;
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setCenterTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the rest of the bar does not shift
     * when the back icon is hidden.
     */
    public void hideBack() {
        backView.setVisibility(INVISIBLE);
    }

    public void showBack() {
        backView.setVisibility(VISIBLE);
    }

    public interface RightClickListener {
        void onRightClick();
    }

    public interface BackClickListener {
        void onRetry();
    }
}
