/*
 * Shows a personal center screen: a header with the user's avatar, nickname, masked mobile number,
 * identity-auth state and deposit state, above a list of menu rows that each open another screen.
 * onCreate inflates and wires the header, then calls refreshData and asks CacheManager for message
 * options. onStart and both outcomes of the shared userListener callback also call refreshData.
 * Each refresh copies the cached user into the user field, rebuilds menuItems, redraws the header
 * and installs a new adapter, so the header and every row subtitle read the same user snapshot.
 * List clicks are mapped back to menuItems by position, offset by one for the header.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.PersonCenterAdapter;
import com.ralsatia.ralsatia.skin.SkinManager;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.glide.RoundedBitmapTransformation;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so every clickable header view shares one onClick that
 * dispatches on the view id.
 */
public class Act_PersonCenter extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    private View loginButton;
    private ImageView avatarView;
    private LinearLayout infoContainer;
    private TextView nicknameView;
    private TextView mobileView;
    private TextView authStatusView;
    private ImageView confirmIcon;
    private TextView depositAmountView;
    private ImageView depositIcon;

    private View headerView;
    private ImageView backgroundView;
    /**
     * Snapshot of the cached user, set at the start of each refreshData; the header code and
     * several menu subtitles read it and check it for null before use.
     */
    private UserInfoEntity.User user;
    /**
     * Replaced by buildMenu on every refresh; the item at index i appears at list position i + 1
     * because the header occupies position 0.
     */
    private List<MenuItem> menuItems;
    /**
     * One shared span instance returned as the subtitle of every row that needs a red marker,
     * built once in onCreate.
     */
    private Spannable redDotSpan;
    private TextView depositStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personcenter);

        listView = (ListView) findViewById(R.id.listview_personcenter);

        // Inflated without a parent because the ListView attaches it as a header below.
        headerView = getLayoutInflater().inflate(R.layout.headerview_personcenter, null);
        headerView.setClickable(false);
        backgroundView = ButterKnife.findById(headerView, R.id.iv_personcenter_bg);
        // Header images come from SkinManager by name rather than from fixed resources, so they
        // follow the active skin.
        backgroundView.setImageDrawable(SkinManager.getInstance().getDrawable("skin_personcenter_bg"));

        loginButton = ButterKnife.findById(headerView, R.id.btn_login);
        loginButton.setOnClickListener(this);

        avatarView = ButterKnife.findById(headerView, R.id.img_avatar);
        avatarView.setBackgroundDrawable(SkinManager.getInstance().getDrawable("skin_dark_center_head"));
        avatarView.setOnClickListener(this);
        infoContainer = ButterKnife.findById(headerView, R.id.ll_info_container);
        nicknameView = ButterKnife.findById(headerView, R.id.tv_nickname);
        mobileView = ButterKnife.findById(headerView, R.id.tv_mobile);
        authStatusView = ButterKnife.findById(headerView, R.id.tv_auth_status);
        confirmIcon = ButterKnife.findById(headerView, R.id.iv_confirm);
        depositAmountView = ButterKnife.findById(headerView, R.id.tv_deposit_amount);
        depositStatusView = ButterKnife.findById(headerView, R.id.tv_deposit_status);
        depositIcon = ButterKnife.findById(headerView, R.id.iv_deposit);

        ButterKnife.findById(headerView, R.id.btn_back).setOnClickListener(this);
        ButterKnife.findById(headerView, R.id.ll_confirm_container).setOnClickListener(this);
        ButterKnife.findById(headerView, R.id.ll_deposit_container).setOnClickListener(this);

        // The header is added before refreshData installs the first adapter, since older platform
        // versions only accept headers added before setAdapter; passing false makes position 0
        // unselectable as a list item.
        listView.addHeaderView(headerView, null, false);
        redDotSpan = new SpannableStringBuilder("*");
        // The single "*" character is covered by an ImageSpan, so a subtitle using this span draws
        // the red circle drawable in place of the asterisk.
        redDotSpan.setSpan(new ImageSpan(this, R.drawable.shape_circle_red), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Draws the screen immediately from cached data; the fetch below calls refreshData again
        // through userListener when it finishes.
        refreshData();
        CacheManager.getInstance().fetchMessageOptions(userListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A logged-in user is refreshed on each start. Logged-out state is redrawn directly from
        // the cache.
        if (CacheManager.getInstance().isLoggedIn()) {
            CacheManager.getInstance().refreshUserInfo(this, userListener);
        } else {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five header ids below are handled; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, Act_Login.class));
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_avatar:
                // The profile screen opens only when requireLogin returns false; the same guard
                // protects most menu actions below.
                if (!Navigator.requireLogin(this)) {
                    startActivity(new Intent(this, Act_Profile.class));
                }
                break;
            case R.id.ll_confirm_container:
                startActivity(new Intent(this, Act_IdAuth.class));
                break;
            case R.id.ll_deposit_container:
                startActivity(new Intent(this, ActReturnDeposit.class));
                break;
        }
    }

    /**
     * Both outcomes redraw the screen, so a failed request still leaves the header and menu
     * showing whatever user CacheManager holds.
     */
    private CacheManager.Callback userListener = new CacheManager.Callback() {

        @Override
        public void onSuccess() {
            refreshData();
        }

        @Override
        public void onFailure() {
            refreshData();
        }
    };

    /**
     * Order matters: user must be read before buildMenu and updateUserInfo, because row subtitles
     * and header fields both read that field.
     */
    private synchronized void refreshData() {
        // Callbacks can arrive after finish() has been called; redrawing is skipped then.
        if (isFinishing()) return;
        user = CacheManager.getInstance().getUserOrDefault();
        buildMenu();
        updateUserInfo();
        // A new adapter is installed on every refresh instead of updating the old one, so the list
        // always shows the freshly built menuItems.
        PersonCenterAdapter adapter = new PersonCenterAdapter(this);
        adapter.addAll(menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so position p maps to menuItems index p - 1; for
                // example, position 3 gives index 2, the violation-list row. Positions outside
                // 1..size are ignored.
                if (position > 0 && position <= menuItems.size()) {
                    menuItems.get(position - 1).onItemClick();
                }
            }
        });
    }

    private void updateUserInfo() {
        if (CacheManager.getInstance().isLoggedIn()) {
            // Logged in but with no user object, the header fields keep their previous content and
            // only the login button is hidden below.
            if (user != null) {
                infoContainer.setVisibility(View.VISIBLE);
                // An empty or null portrait falls back to a skinned default image set as the
                // background; otherwise Glide loads the URL with a rounding transformation into
                // the image.
                if (TextUtils.isEmpty(user.getPortrait())) {
                    avatarView.setBackgroundDrawable(SkinManager.getInstance().getDrawable("skin_bright_center_head"));
                } else {
                    Glide.with(this)
                            .load(user.getPortrait()).transform(new RoundedBitmapTransformation(this, 130))
                            .into(avatarView);
                }
                nicknameView.setText(user.getDisplayName());
                String mobile = user.getMobile();
                // Hide the middle four digits of an 11-digit mobile number
                if (mobile != null && mobile.length() == 11) {
                    // For an 11-digit value, index has 8 characters, so star keeps the first 3,
                    // and lastDigit keeps the last 4. For example, 12345678901 gives 123, then
                    // ****, then 8901.
                    String index = mobile.substring(3);
                    String star = mobile.substring(0, mobile.length() - index.length());
                    String lastDigit = mobile.substring(7);
                    mobile = star + "****" + lastDigit;
                }
                mobileView.setText(mobile);

                // Only status code "299" shows the confirmed icon in black; any other code,
                // including null, shows the unconfirmed icon in red.
                String licenseStatus = user.getAuthLicense().getStatusCode();
                authStatusView.setText(user.getAuthLicense().getStatusText(this));
                if ("299".equals(licenseStatus)) {
                    confirmIcon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_confirmed"));
                    authStatusView.setTextColor(getResources().getColor(R.color.black));
                } else {
                    confirmIcon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_unconfirmed"));
                    authStatusView.setTextColor(getResources().getColor(R.color.red_drak_version2));
                }

                // An unpaid deposit shows a reminder text in red and hides the status view; a paid
                // one shows the amount and the status view.
                if (!user.isDepositPaid()) {
                    depositIcon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_deposit_unpay"));
                    depositAmountView.setTextColor(getResources().getColor(R.color.red_drak_version2));
                    depositAmountView.setText(getString(R.string.tips_unpay_deposit));
                    depositStatusView.setVisibility(View.GONE);
                } else {
                    depositIcon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_deposit_pay"));
                    depositAmountView.setTextColor(getResources().getColor(R.color.black));
                    // The amount string from the user gets the yuan sign appended as is, with no
                    // formatting.
                    depositAmountView.setText(user.getDepositAmount().concat("元"));
                    depositStatusView.setVisibility(View.VISIBLE);
                }
                mobileView.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the button's space in the header layout.
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            // Logged out: the info block is hidden and the name cleared so no earlier user's
            // details remain visible.
            infoContainer.setVisibility(View.GONE);
            nicknameView.setText("");
            mobileView.setVisibility(View.INVISIBLE);
            // Resource id 0 clears any image Glide loaded; the background drawable set earlier
            // stays.
            avatarView.setImageResource(0);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the wallet screen behind the login check; the wallet menu row calls this.
     */
    public void onRetry() {
        if (!Navigator.requireLogin(this)) {
            startActivity(new Intent(this, ActMyWallet.class));
        }
    }

    public void openCouponList() {
        if (!Navigator.requireLogin(this)) {
            Intent intent = new Intent(this, Act_CouponList.class);
            startActivity(intent);
        }
    }

    public void openTourList() {
        if (!Navigator.requireLogin(this)) {
            Intent intent = new Intent(this, Act_MyTourList.class);
            startActivity(intent);
        }
    }

    public void openPeccancyList() {
        if (!Navigator.requireLogin(this)) {
            Intent intent = new Intent(this, Act_PeccancyList.class);
            startActivity(intent);
        }
    }

    public void openPaymentList() {
        if (!Navigator.requireLogin(this)) {
            Intent intent = new Intent(this, Act_PaymentList.class);
            startActivity(intent);
        }
    }

    public void openMsgCenter() {
        if (!Navigator.requireLogin(this)) {
            startActivity(new Intent(this, Act_MsgCenter.class));
        }
    }

    /**
     * Needs no login; the dialog helper takes this activity as its context.
     */
    public void callService() {
        CommonUtils.showCallDialog(this);
    }

    /**
     * Unlike most row actions, feedback opens without a login check.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, Act_Feedback.class);
        startActivity(intent);
    }

    public void openShareApp() {
        // Act_Web receives the page address through the key_url extra.
        Intent intent = new Intent(this, Act_Web.class);
        intent.putExtra("key_url", "https://app.api.carapp.example/wap/app/down");
        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Act_Setting.class);
        startActivity(intent);
    }

    /**
     * Builds ten rows in display order: wallet, trips, violations, payment, messages, a divider,
     * service phone, feedback, share and settings. Subtitles are computed when the adapter asks
     * for them, so they read the user field as it stands at that time.
     */
    public void buildMenu() {

        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_wallet");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_wallet);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                onRetry();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_tourlist");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_tour_list);
            }

            @Override
            public CharSequence getSubtitle() {
                // Logged out gives an empty string rather than null, unlike the rows that show a
                // red marker.
                CharSequence subtitle;
                if (CacheManager.getInstance().isLoggedIn() && user != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(user.getOrderStatusText(Act_PersonCenter.this));
                    subtitle = builder;
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)),
                            0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    subtitle = "";
                }
                return subtitle;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                openTourList();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_peccnacy");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_peccancy_list);
            }

            @Override
            public CharSequence getSubtitle() {
                // Shows the red marker only when logged in, the user is present and it has
                // violation records; otherwise null.
                return CacheManager.getInstance().isLoggedIn()
                        && user != null && user.hasIllegalRecords() ? redDotSpan : null;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                openPeccancyList();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_balance");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.payment);
            }

            @Override
            public CharSequence getSubtitle() {
                // This row uses the same violation-record test as the row above, so both markers
                // appear together.
                return CacheManager.getInstance().isLoggedIn()
                        && user != null && user.hasIllegalRecords() ? redDotSpan : null;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                openPaymentList();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_msg");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_msg_center);
            }

            @Override
            public CharSequence getSubtitle() {
                return CacheManager.getInstance().isLoggedIn()
                        && user != null && user.hasMessages() ? redDotSpan : null;
            }

            @Override
            public int getType() {
                // This row and the settings row return TYPE_SWITCH; every other visible row
                // returns TYPE_NORMAL.
                return TYPE_SWITCH;
            }

            @Override
            public void onItemClick() {
                openMsgCenter();
            }
        });

        // A divider row with no icon, empty title and a click that does nothing, so selecting
        // position 6 has no effect.
        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return "";
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
            }

            @Override
            public int getType() {
                return TYPE_DIVIDER;
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_server");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_service_phone);
            }

            @Override
            public CharSequence getSubtitle() {
                // The service number comes from a string resource and is coloured black over its
                // whole length.
                CharSequence phone = new SpannableStringBuilder(getString(R.string.service_phone_no));
                ((SpannableStringBuilder) phone).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)),
                        0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return phone;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                callService();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_feedback");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_feedback);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
                openFeedback();
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }
        });


        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_share");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_shareapp_leftmenu);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_NORMAL;
            }

            @Override
            public void onItemClick() {
                openShareApp();
            }
        });

        menuItems.add(new MenuItem() {
            @Override
            public Drawable getIcon() {
                return SkinManager.getInstance().getDrawable("skin_dark_more");
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_setting);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_SWITCH;
            }

            @Override
            public void onItemClick() {
                openSettings();
            }
        });
    }

    /**
     * Contract for one row: the adapter reads the icon, title and subtitle, getType returns one of
     * the constants, and onItemClick runs when the matching list position is clicked. Rows built
     * in this file use TYPE_NORMAL, TYPE_SWITCH and TYPE_DIVIDER.
     */
    public interface MenuItem {
        int TYPE_NORMAL = 0;
        int TYPE_SWITCH = 1;
        int TYPE_DIVIDER = 2;
        int TYPE_CUSTOM = 3;
        int TYPE_EXTRA = 4;

        Drawable getIcon();

        CharSequence getTitle();

        CharSequence getSubtitle();

        void onItemClick();

        int getType();
    }
}
