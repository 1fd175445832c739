/*
 * Non-cancelable dialog that fills up to two price rows, daytime and nighttime, from a list given
 * at construction. Only the confirm view dismisses it. initViews must run before fillPrices,
 * because fillPrices writes into the views it finds.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ChargeRentalPriceItem;

import java.util.List;

public class PriceDetailDialog extends Dialog {
    private Context context;
    private List<ChargeRentalPriceItem> priceItems;

    private TextView daytimeName;
    private TextView daytimeDate;
    private TextView daytimePrice;

    private TextView nighttimeName;
    private TextView nighttimeDate;
    private TextView nighttimePrice;

    private TextView confirmButton;

    public PriceDetailDialog(Context context, List<ChargeRentalPriceItem> priceItems) {
        // Reuses the loading_dialog style that LoadingDialog also uses.
        super(context, R.style.loading_dialog);

        this.context = context;
        this.priceItems = priceItems;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_price_detail);

        // Back and outside taps are ignored, leaving tv_iknow as the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.initViews();
        this.fillPrices();
    }

    private void fillPrices() {
        // A null or empty list leaves both rows as the layout defines them, one item fills only
        // the daytime row, and items after the second are ignored.
        if (priceItems != null && !priceItems.isEmpty()) {
            // Position alone decides the row: index 0 is daytime and index 1 nighttime, whatever
            // the items' names say.
            ChargeRentalPriceItem daytimeItem = priceItems.get(0);
            daytimeName.setText(daytimeItem.getName());
            daytimeDate.setText(daytimeItem.getTimeRange());
            daytimePrice.setText(daytimeItem.getPriceWithUnit());

            if (priceItems.size() >= 2) {
                ChargeRentalPriceItem nighttimeItem = priceItems.get(1);
                nighttimeName.setText(nighttimeItem.getName());
                nighttimeDate.setText(nighttimeItem.getTimeRange());
                nighttimePrice.setText(nighttimeItem.getPriceWithUnit());
            }
        }
    }

    private void initViews() {
        daytimeName = (TextView) findViewById(R.id.tv_daytime_name);
        daytimeDate = (TextView) findViewById(R.id.tv_daytime_start_end);
        daytimePrice = (TextView) findViewById(R.id.tv_daytime_orign_price);
        nighttimeName = (TextView) findViewById(R.id.tv_nighttime_name);
        nighttimeDate = (TextView) findViewById(R.id.tv_nighttime_start_end);
        nighttimePrice = (TextView) findViewById(R.id.tv_nighttime_orign_price);
        confirmButton = (TextView) findViewById(R.id.tv_iknow);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
