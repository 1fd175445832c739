package com.ralsatia.ralsatia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.bean.ConfigurationOptionEntity;
import com.ralsatia.ralsatia.bean.MsgListEntity;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.ApiUrls;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.network.NetworkClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's local state, kept in one SharedPreferences file: the logged-in user (as JSON), the
 * push token, the last version code, the city, dialog show times, message options and list, a
 * pending push message, search history and the feedback draft. The user is also held in memory,
 * so changes made to getUserOrDefault() last until the next save or logout.
 */
public class CacheManager {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static final String PREFS_NAME = "cache";

    private static final String KEY_USER = "user";
    private static final String KEY_XG_TOKEN = "xg_token";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_CITY = "city";
    private static final String KEY_SHOW_AD_TIME = "show_ad_time";
    private static final String KEY_SHOW_DEPOSIT_TIME = "show_deposit_time";
    private static final String KEY_MSG_OPTION = "msg_option";
    private static final String KEY_MSG_LIST = "msg_list";
    private static final String KEY_PUSH_MESSAGE = "push_message";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_FEEDBACK = "feedback";

    private static final CacheManager instance = new CacheManager();

    private Context context;
    private UserInfoEntity.User user;
    private boolean userLoaded;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Called from the application's onCreate; drops what was held in memory.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        user = null;
        userLoaded = false;
    }

    private SharedPreferences getPrefs() {
        if (context == null) {
            context = LeCarShareApplication.getAppContext();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- user ----

    /**
     * The cached user, or null when nobody is logged in.
     */
    public synchronized UserInfoEntity.User getCurrentUser() {
        if (!userLoaded) {
            String json = getPrefs().getString(KEY_USER, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = new Gson().fromJson(json, UserInfoEntity.User.class);
                } catch (Exception e) {
                    user = null;
                }
            }
            userLoaded = true;
        }
        return user;
    }

    /**
     * The cached user, or an empty one when nobody is logged in. Never null.
     */
    public UserInfoEntity.User getUserOrDefault() {
        UserInfoEntity.User current = getCurrentUser();
        return current != null ? current : new UserInfoEntity.User();
    }

    /**
     * The value sent as the userID parameter: the logged-in user's id, "" when nobody is logged in.
     * It is the same value as getUserOrDefault().getUserID().
     */
    public String getUserID() {
        UserInfoEntity.User current = getCurrentUser();
        if (current == null || current.getUserID() == null) {
            return "";
        }
        return current.getUserID();
    }

    public boolean isLoggedIn() {
        UserInfoEntity.User current = getCurrentUser();
        return current != null && !TextUtils.isEmpty(current.getUserID());
    }

    /**
     * Keeps the entity's user. An entity without a user changes nothing.
     */
    public synchronized void saveUserInfo(UserInfoEntity entity) {
        if (entity == null || entity.getUser() == null) {
            return;
        }
        user = entity.getUser();
        userLoaded = true;
        getPrefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * Fetches the logged-in user from the server and keeps it; the callback (may be null) gets
     * onSuccess2 after the save, onFailure on an error or when nobody is logged in.
     */
    public void refreshUserInfo(Context context, final Callback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        Map<String, String> params = NetworkClient.newParams();
        params.put("userID", getUserID());
        NetworkClient.post(ApiUrls.USER_URL, params, new ApiCallback<UserInfoEntity>(UserInfoEntity.class) {
            @Override
            public void onEntity(UserInfoEntity entity) {
                saveUserInfo(entity);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int type, String errorMessage) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Local only: forgets the user and the user's cached messages.
     */
    public synchronized void logout() {
        user = null;
        userLoaded = true;
        getPrefs().edit().remove(KEY_USER).remove(KEY_MSG_LIST).apply();
    }

    public String getXgToken() {
        return getPrefs().getString(KEY_XG_TOKEN, "");
    }

    public void saveXgToken(String token) {
        getPrefs().edit().putString(KEY_XG_TOKEN, token).apply();
    }

    // ---- app state ----

    /**
     * Saves versionCode and tells whether it is the one saved before: false on the first run and on
     * the first run of a new version.
     */
    public boolean checkAndSaveVersionCode(int versionCode) {
        int saved = getPrefs().getInt(KEY_VERSION_CODE, 0);
        getPrefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
        return saved == versionCode;
    }

    public String getCity() {
        return getPrefs().getString(KEY_CITY, "");
    }

    public void setCity(String city) {
        getPrefs().edit().putString(KEY_CITY, city).apply();
    }

    /**
     * The ad dialog is shown once a day: true unless its show time was saved today.
     */
    public boolean shouldShowAd() {
        return !isToday(getPrefs().getLong(KEY_SHOW_AD_TIME, 0));
    }

    public void saveShowAdTime() {
        getPrefs().edit().putLong(KEY_SHOW_AD_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The deposit dialog is shown once a day: true unless its show time was saved today.
     */
    public boolean shouldShowDeposit() {
        return !isToday(getPrefs().getLong(KEY_SHOW_DEPOSIT_TIME, 0));
    }

    public void saveShowDepositTime() {
        getPrefs().edit().putLong(KEY_SHOW_DEPOSIT_TIME, System.currentTimeMillis()).apply();
    }

    private static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    // ---- messages ----

    public void fetchMessageOptions() {
        fetchMessageOptions(null);
    }

    /**
     * Fetches the message options and keeps them. With a callback, the user is then refreshed and
     * the callback gets that outcome; a failed options fetch gives onFailure.
     */
    public void fetchMessageOptions(final Callback callback) {
        NetworkClient.post(ApiUrls.MESSAGE_OPTIONS_URL, null,
                new ApiCallback<ConfigurationOptionEntity>(ConfigurationOptionEntity.class) {
            @Override
            public void onEntity(ConfigurationOptionEntity entity) {
                getPrefs().edit().putString(KEY_MSG_OPTION, GsonUtils.toJson(entity)).apply();
                ConfigurationOptionEntity.setInstance(entity);
                if (callback != null) {
                    refreshUserInfo(context, callback);
                }
            }

            @Override
            public void onError(int type, String errorMessage) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * The options last fetched, or null when none were kept.
     */
    public ConfigurationOptionEntity getMsgOption() {
        String json = getPrefs().getString(KEY_MSG_OPTION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return (ConfigurationOptionEntity) GsonUtils.parseEntity(json, ConfigurationOptionEntity.class);
    }

    /**
     * The cached first page of messages, or null when there is none.
     */
    public MsgListEntity getMsgList() {
        String json = getPrefs().getString(KEY_MSG_LIST, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return (MsgListEntity) GsonUtils.parseEntity(json, MsgListEntity.class);
    }

    public void saveMsgList(String json) {
        getPrefs().edit().putString(KEY_MSG_LIST, json).apply();
    }

    /**
     * The push message waiting to be opened, as JSON {"subject":n}, or null.
     */
    public String getPushMessage() {
        return getPrefs().getString(KEY_PUSH_MESSAGE, null);
    }

    public void savePushMessage(String message) {
        getPrefs().edit().putString(KEY_PUSH_MESSAGE, message).apply();
    }

    public void clearPushMessage() {
        getPrefs().edit().remove(KEY_PUSH_MESSAGE).apply();
    }

    // ---- search history and feedback ----

    /**
     * The places picked in search, latest first; an empty list when there are none.
     */
    public List<TipItemEntity> getSearchHistory() {
        String json = getPrefs().getString(KEY_SEARCH_HISTORY, null);
        List<TipItemEntity> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<TipItemEntity>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<TipItemEntity>();
    }

    /**
     * Puts tip first; an earlier entry for the same place is dropped.
     */
    public void saveSearchHistory(TipItemEntity tip) {
        List<TipItemEntity> list = getSearchHistory();
        Iterator<TipItemEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getPoiId(), tip.getPoiId())) {
                iterator.remove();
            }
        }
        list.add(0, tip);
        getPrefs().edit().putString(KEY_SEARCH_HISTORY, new Gson().toJson(list)).apply();
    }

    public boolean hasSearchHistory() {
        return !getSearchHistory().isEmpty();
    }

    public void clearSearchHistory() {
        getPrefs().edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    public String getFeedback() {
        return getPrefs().getString(KEY_FEEDBACK, "");
    }

    public void saveFeedback(String feedback) {
        getPrefs().edit().putString(KEY_FEEDBACK, feedback).apply();
    }
}
