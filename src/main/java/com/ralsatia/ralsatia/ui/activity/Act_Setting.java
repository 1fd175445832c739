/*
 * Settings screen that lists menu entries in a ListView and runs the chosen entry's action. Each
 * entry is an anonymous Act_PersonCenter.MenuItem whose onItemClick opens a web page or screen,
 * starts the update service or shows a dialog. The logout and clear-cache dialogs are built once
 * in initViews and reused. Clearing the cache runs Glide's disk clear on a background thread, then
 * signals refreshHandler, which rebuilds the whole menu so the cache subtitle is recomputed.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.PersonCenterAdapter;
import com.ralsatia.ralsatia.service.UpdateAppService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class Act_Setting extends BaseActivity {


    private TextView titleView;
    private ListView listView;
    private PersonCenterAdapter menuAdapter;
    private ArrayList<Act_PersonCenter.MenuItem> menuItems;
    private AlertDialog logoutDialog;
    private AlertDialog clearCacheDialog;
    private AlertDialog spareDialog;

    /**
     * Created on the main thread as a field, so handleMessage runs there. Any message rebuilds the
     * menu, which makes it safe to post from the cache-clearing thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            loadMenuItems();

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        initViews();
        loadMenuItems();
    }

    private void onRetry() {
        startActivity(new Intent(this, Act_InvoiceList.class));
    }

    private void openCarIntroList() {
        Intent i = new Intent(this, Act_CarIntroList.class);
        startActivity(i);
    }

    private void openPriceDetail() {
        // Web entries open Act_Web with the page address under the key_url extra.
        Intent i = new Intent(this, Act_Web.class);
        i.putExtra( "key_url", "https://app.api.carshare.example/mobile/document/charge" );
        startActivity(i);
    }

    private void openProtocol() {
        Intent i = new Intent(this, Act_Web.class);
        i.putExtra( "key_url", "https://app.api.carshare.example/wap/protocol" );
        startActivity(i);
    }

    private void showClearCacheDialog() {
        // The dialog comes from initViews. The isShowing check stops repeated taps from showing it
        // twice.
        if (!clearCacheDialog.isShowing()) {
            clearCacheDialog.show();
        }
    }

    private void openPaymentList() {
        startActivity(new Intent(this, Act_PaymentList.class));
    }

    private void checkUpdate() {
        startAppUpdate();
    }

    private void openAbout() {
        Intent i = new Intent(this, Act_Web.class);
        i.putExtra( "key_url", "https://app.api.carshare.example/wap/apiAbout" );
        startActivity(i);
    }

    private void showLogoutDialog() {
        if (!logoutDialog.isShowing()) {
            logoutDialog.show();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title_title);
        View backView = findViewById(R.id.top_title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.title_setting);
        listView = (ListView) findViewById(R.id.lv_setting);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bounds check ignores positions outside menuItems. That list is replaced on
                // each load together with the adapter, so positions match.
                if (i >= 0 && i < menuItems.size()) {
                    menuItems.get(i).onItemClick();
                }
            }
        });

        // Not cancelable, so only its two buttons close it.
        logoutDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.tips_logout)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_dont_click, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        logoutDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the login state and search history, then starts Act_Main in a new
                        // task that clears the existing one, this screen included.
                        CacheManager.getInstance().logout();
                        CacheManager.getInstance().clearSearchHistory();

                        DialogUtils.showToast(Act_Setting.this, R.string.exit_suceess);
                        Intent in = new Intent(Act_Setting.this, Act_Main.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }
                })
                .create();
        clearCacheDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.tips_clear_cache)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_cancel, null)
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Glide's disk cache clear runs on its own thread because it does not run
                        // on the main thread. The empty message then rebuilds the menu on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(Act_Setting.this).clearDiskCache();
                                refreshHandler.sendEmptyMessage(0);
                            }
                        }).start();
                    }
                })
                .create();
    }

    private boolean hasCache() {
        File f = Glide.getPhotoCacheDir(this);
        // The cache counts as present when FileUtils.getSize with mode 1 exceeds 1024.0. The
        // clear-cache subtitle uses the same check.
        return FileUtils.getSize(f.getAbsolutePath(), 1) > 1024.0;
    }

    private void startAppUpdate() {
        UpdateAppService.start(this, true);
    }

    private String getVersionName(boolean appendBuild) {
        // Returns "0.9.1" if the package lookup throws. With appendBuild, versionName 2.3.0 and
        // versionCode 57 give "2.3.0   build57". The menu asks for it without the build.
        String value = "0.9.1";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            value = pi.versionName;
            int buildNo = pi.versionCode;
            if (appendBuild) {
                value += "   build" + buildNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void loadMenuItems() {
        // Each call builds a new list and a new adapter, so a rebuild shows fresh subtitles and
        // the current login state. PersonCenterAdapter reads the getType values.
        menuItems = new ArrayList<>();
        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_price_detail);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
                openPriceDetail();
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_car_introduction);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
                openCarIntroList();
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_protocol);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
                openProtocol();
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_clear_cache);
            }

            @Override
            public CharSequence getSubtitle() {
                // Computed whenever the adapter asks. It shows the mode 2 size with a "K" suffix,
                // or no subtitle when hasCache is false.
                File f = Glide.getPhotoCacheDir(Act_Setting.this);
                return hasCache() ? FileUtils.getSize(f.getAbsolutePath(), 2) + "K" : null;
            }

            @Override
            public void onItemClick() {
                showClearCacheDialog();
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_check_update);
            }

            @Override
            public CharSequence getSubtitle() {
                return getVersionName(false);
            }

            @Override
            public void onItemClick() {
                checkUpdate();
            }

            @Override
            public int getType() {
                return 0;
            }
        });

        menuItems.add(new Act_PersonCenter.MenuItem() {
            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_about_me);
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public void onItemClick() {
                openAbout();
            }

            @Override
            public int getType() {
                return 1;
            }
        });

        // The logout entry is added only if the user is logged in when the list is built.
        if (CacheManager.getInstance().isLoggedIn()) {
            menuItems.add(new Act_PersonCenter.MenuItem() {
                @Override
                public Drawable getIcon() {
                    return null;
                }

                @Override
                public CharSequence getTitle() {
                    return getString(R.string.logout);
                }

                @Override
                public CharSequence getSubtitle() {
                    return null;
                }

                @Override
                public void onItemClick() {
                    showLogoutDialog();
                }

                @Override
                public int getType() {
                    return 3;
                }
            });
        }

        menuAdapter = new PersonCenterAdapter(this);
        menuAdapter.addAll(menuItems);
        listView.setAdapter(menuAdapter);
    }
}
