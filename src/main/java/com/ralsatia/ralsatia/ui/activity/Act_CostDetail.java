/*
 * Builds a read-only cost breakdown for one order. The OrderEntity arrives as a Serializable extra
 * under KEY_ORDER_INFO; initCostItems turns it into an ordered list of CostDetailItem rows and
 * hands them to CostDetailAdapter on the single ListView. The rows are anonymous classes that read
 * the order field only when the adapter asks for a title or content, so the order must be in place
 * before the adapter is set and must not be null. The custom title view supplies the toolbar that
 * is installed as the action bar, which is where the options menu appears.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CostDetailAdapter;
import com.ralsatia.ralsatia.adapter.CostDetailAdapter.CostDetailItem;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.view.CustomTitleView;

import java.util.ArrayList;

/**
 * 费用明细activity
 */

public class Act_CostDetail extends BaseActivity {

    /**
     * Intent extra key the caller must fill with a Serializable OrderEntity before starting this
     * activity.
     */
    public static final String KEY_ORDER_INFO = "key_orderinfo";

    private CustomTitleView titleView;
    private Toolbar toolbar;

    private ListView costList;

    private OrderEntity order;
    /**
     * The order of entries here is the display order; the adapter receives this same list.
     */
    private ArrayList<CostDetailItem> costItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_costdetail);
        titleView = (CustomTitleView) findViewById(R.id.titleview);
        // The back control in the custom title bar goes through onBackPressed, so it behaves like
        // the system back key.
        titleView.setOnBackPressedListener(new CustomTitleView.BackClickListener() {
            @Override
            public void onRetry() {
                onBackPressed();
            }
        });
        toolbar = titleView.getToolbar();
        // An empty title keeps the action bar from drawing its own text over the custom title
        // view.
        toolbar.setTitle("");
        // Installing the title view's toolbar as the support action bar makes the menu inflated in
        // onCreateOptionsMenu appear on it.
        setSupportActionBar(toolbar);
        costList = (ListView) findViewById(R.id.list_costdetail);
        // Runs after costList is found because it ends by setting the adapter on that list.
        initCostItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The shared menu resource is inflated, then its menu_servicecall item is hidden while the
        // other items stay visible.
        menuInflater.inflate(R.menu.menu_retalcar, menu);
        menu.findItem(R.id.menu_servicecall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the call dialog through CommonUtils; the event still goes on to the superclass
            // afterwards.
            case R.id.menu_btn_servicecall:
                CommonUtils.showCallDialog(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initCostItems() {
        final Intent intent = getIntent();
        // The order must be present; the data rows below dereference it whenever their content or
        // title is read.
        order = (OrderEntity) intent.getSerializableExtra(KEY_ORDER_INFO);
        costItems = new ArrayList<>();
        // Type 0 rows carry a title and null content. Three of them, for car, usage and cost,
        // split the list into sections.
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.costdetail_cartitle);
            }

            @Override
            public CharSequence getContent() {
                return null;
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        // Type 1 rows pair a fixed label with a value read from the order when the adapter asks
        // for it, not when the row is built.
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return "车牌";
            }

            @Override
            public CharSequence getContent() {
                return order.getCarNumber();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return "车型";
            }

            @Override
            public CharSequence getContent() {
                return order.getCarModel();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return "取车点";
            }

            @Override
            public CharSequence getContent() {
                return order.getPickUpStationAddress();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return "还车点";
            }

            @Override
            public CharSequence getContent() {
                return order.getReturnStationAddress();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.use_mileage);
            }

            @Override
            public CharSequence getContent() {
                return order.getMileageText();
            }

            // This row closes the car section. isLineVisible is true only here and on the
            // second-cost row, the last row of the usage section.
            @Override
            public boolean isLineVisible() {
                return true;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.costdetail_usecartitle);
            }

            @Override
            public CharSequence getContent() {
                return null;
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.create_time);
            }

            @Override
            public CharSequence getContent() {
                return order.getCreateTime();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        // The use time row is added only when that time is non-empty, so the list holds 20 rows
        // with it and 19 without; no blank row is left in its place.
        if (!TextUtils.isEmpty(order.getUseTime())) {
            costItems.add(new CostDetailItem() {
                @Override
                public int getType() {
                    return 1;
                }

                @Override
                public CharSequence getTitle() {
                    return getString(R.string.take_car_time);
                }

                @Override
                public CharSequence getContent() {
                    return order.getUseTime();
                }

                @Override
                public boolean isLineVisible() {
                    return false;
                }
            });
        }
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.end_time);
            }

            @Override
            public CharSequence getContent() {
                // A non-empty cancel time replaces the end time. Example: a cancelled order shows
                // its cancel time here; an order with no cancel time shows getEndTime.
                return TextUtils.isEmpty(order.getCancelTime()) ? order.getEndTime() : order.getCancelTime();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.pay_time);
            }

            @Override
            public CharSequence getContent() {
                // The reverse fallback: the pay time wins, and only an empty pay time makes the
                // row show the cancel time instead.
                return TextUtils.isEmpty(order.getPayTime()) ? order.getCancelTime() : order.getPayTime();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                String firstCostText = order.getFirstCostText();
                // TextUtils.isEmpty treats null as empty, so a missing or empty label from the
                // order falls back to the fixed text.
                return TextUtils.isEmpty(firstCostText) ? "日间" : firstCostText;
            }

            @Override
            public CharSequence getContent() {
                return order.getFirstCostFen();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                String secondCostText = order.getSecondCostText();
                // Same fallback as the first cost label, with its own fixed text.
                return TextUtils.isEmpty(secondCostText) ? "夜间" : secondCostText;
            }

            @Override
            public CharSequence getContent() {
                return order.getSecondCostFen();
            }

            // Last row of the usage section, so it carries the divider flag.
            @Override
            public boolean isLineVisible() {
                return true;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.costdetail_costtitle);
            }

            @Override
            public CharSequence getContent() {
                return null;
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return "租赁总费用";
            }

            @Override
            public CharSequence getContent() {
                // The total comes from the order's preformatted cost text; no arithmetic is done
                // here.
                return order.getCostText();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.tips_ensurance);
            }

            @Override
            public CharSequence getContent() {
                // The insurance amount is a fixed string and is not read from the order.
                return "0.00元";
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.coupon);
            }

            @Override
            public CharSequence getContent() {
                // The coupon value is prefixed with a minus sign and a space. Example: a coupon
                // text of "5.00" displays as "- 5.00".
                return "- " + order.getCouponText();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                // Type 2 is used once, with null title and content; it sits between the coupon row
                // and the paid total.
                return 2;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public CharSequence getContent() {
                return null;
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                // Type 3 is used only for the amount actually paid.
                return 3;
            }

            @Override
            public CharSequence getTitle() {
                return "实付金额";
            }

            @Override
            public CharSequence getContent() {
                return order.getTotalPaidText();
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        costItems.add(new CostDetailItem() {
            @Override
            public int getType() {
                return 4;
            }

            @Override
            public CharSequence getTitle() {
                // The format resource takes two arguments, filled with the first and the second
                // cost remark in that order.
                return getString(R.string.tips_costdetail_price_info,
                        order.getCostRemarkFirst(),
                        order.getCostRemarkSecond());
            }

            @Override
            public CharSequence getContent() {
                return null;
            }

            @Override
            public boolean isLineVisible() {
                return false;
            }
        });
        // The adapter gets the finished list once; costItems is not changed after this point.
        costList.setAdapter(new CostDetailAdapter(this, costItems));
    }
}
