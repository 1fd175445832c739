/*
 * Non-cancelable dialog that lists cancel reasons in a grid, shows optional tips and runs a
 * caller-supplied listener on the confirm button. The Builder or the setters store reasons, tips
 * and listener in fields; onCreate only looks up views, and onStart copies the stored values into
 * them, so values set before each show take effect. getSelectedReasonsJson later reads the
 * selection flags back from the same reasons list.
 */
package com.ralsatia.ralsatia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CancelReasonAdapter;
import com.ralsatia.ralsatia.bean.ConfigurationOptionEntity.CancelReasonEntity;

import java.util.List;

public class CancelOrderDialog extends AlertDialog{

    private GridView reasonGrid;
    private TextView tipsTextView;
    private View.OnClickListener confirmListener;
    private List<CancelReasonEntity> reasons;
    private CharSequence tips;
    private View tipsLayout;
    private View titleView;

    public Context context;

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTips(CharSequence tips) {
        this.tips = tips;
    }

    public CancelOrderDialog(Context context) {
        this(context, R.style.dialog);
    }

    public CancelOrderDialog(Context context, int themeResId) {
        super(context, R.style.dialog);
        // Back presses cannot close it; the close button dismisses it, and the confirm listener
        // decides for itself.
        setCancelable(false);
        this.context = context;
    }

    public void setReasons(List<CancelReasonEntity> reasons) {
        this.reasons = reasons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancelorder);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tipsTextView = (TextView) findViewById(R.id.tv_cancelorder_tips);
        reasonGrid = (GridView) findViewById(R.id.gridview_cancelorder);
        tipsLayout = findViewById(R.id.layout_cancel_tips);
        titleView = findViewById(R.id.tv_dialog_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a new adapter is built from the current reasons each time instead
        // of once in onCreate.
        bindContent(this.tips, this.reasons, this.confirmListener);
    }

    private void bindContent(CharSequence tips, List<CancelReasonEntity> reasons, View.OnClickListener confirmListener) {
        CancelReasonAdapter adapter = new CancelReasonAdapter(context);
        adapter.addAll(reasons);
        reasonGrid.setAdapter(adapter);
        tipsTextView.setText(tips);
        float scale = context.getResources().getDisplayMetrics().density;
        // Margins are dp scaled by screen density; at density 2.0, hidden tips give the title 6 px
        // above and 36 px below, and shown tips give 32 px on each side.
        if (TextUtils.isEmpty(tips)) {
            tipsLayout.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, (int) (scale * 3), 0, (int) (scale * 18));
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, (int) (scale * 16), 0, (int) (scale * 16));
        }
        // The listener is attached as given; a null listener leaves the confirm button with no
        // click handler.
        findViewById(R.id.btn_cancelorder).setOnClickListener(confirmListener);
    }


    /**
     * Builds a bracketed, comma-separated list of ids for reasons whose isSelected is true;
     * reasons must be non-null because the loop walks it directly.
     */
    public String getSelectedReasonsJson(){
        StringBuilder result = new StringBuilder();
        result.append("[");
        for (CancelReasonEntity entity : reasons){
            if (entity.isSelected()) {
                result.append(entity.getId()).append(",");
            }
        }
        // Swaps the last character: with ids 3 and 7 selected, "[3,7," becomes "[3,7]"; with none
        // selected the lone "[" is replaced by "[]".
        result.replace(result.length()-1,result.length(), result.length() > 1 ? "]" : "[]");
        return result.toString();
    }


    /**
     * Collects reasons, tips and confirm listener, and build passes them through the dialog's
     * setters; nothing appears until the caller calls show.
     */
    public static class Builder{


        private List<CancelReasonEntity> reasons;
        private CharSequence tips;
        private View.OnClickListener confirmListener;
        public Context context;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setReasons(List<CancelReasonEntity> reasons){
            this.reasons = reasons;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener){
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setTips(CharSequence tips){
            this.tips = tips;
            return this;
        }

        public CancelOrderDialog build(){
            CancelOrderDialog dialog =  new CancelOrderDialog(context);
            dialog.setReasons(reasons);
            dialog.setTips(tips);
            dialog.setConfirmListener(confirmListener);
            return dialog;
        }

    }



}
