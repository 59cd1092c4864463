/*
 * Reads and writes account, session, company and app settings in the private SharedPreferences
 * file named by PRE_FILE. The constructor stores the preferences object and one editor in static
 * fields that every static and instance method shares, so a Preference must be constructed before
 * any static accessor is called, or that call hits a null field. Each setter writes through the
 * shared editor and calls commit, which saves synchronously; only clearAll uses apply. Getters
 * return a fixed default when a key is absent.
 */
package com.teltario.newaa.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Preference {

    /**
     * Key names for entries in the file. Changing a string orphans values already saved under the
     * old key, since the getters then fall back to their defaults.
     */
    protected static final String PRE_FILE = "preFile";
    protected static final String LOGIN_ID = "userAccount";
    protected static final String USERPWD = "userPwd";
    protected static final String USERNAME = "userName";
    protected static final String USER_ID = "user_id";
    protected static final String SESSION = "session";
    protected static final String NEW_SESSION = "new_session";
    protected static final String TYPE = "role";
    private static final String APPROVE_FUNC_LIST = "approve_func_list";
    protected static final String COUNTRY = "country";
    protected static final String COUNTRY_NO = "countryNo";
    protected static final String IS_LOGIN = "isLogin";
    private static final String COMPANY_ID = "companyId";
    private static final String COMPANY_NO = "companyNo";
    private static final String COMPANY_NAME = "companyName";
    protected static final String USER_NO = "user_no";
    protected static final String FIRST_NAME = "firstName";
    protected static final String LAST_NAME = "lastName";
    private static final String DELETE_ACCOUNT_WEBSITE_LIST = "deleteAccountWebsiteList";
    private static final String WEBSITE_URL = "websiteUrl";
    public static final String CB_IS_OWNER = "is_owner";
    protected static final String CB_SAVE_INFO = "cbSaveInfo";
    public static final String NEXT_DATA_QUERY_TIME = "next_data_query_time_";
    public static final String SHOP_ID = "shop_id";
    public static final String LOGIN_TIME = "login_time";
    protected static final String SESSION_TOKEN_TIMEOUT = "session_token_timeout";
    protected static final String APP_VERSION = "app_version";
    private static final String PRIVACY_FLAG = "privacyFlag";
    private static final String CLAUSE_FLAG = "clauseFlag";
    /**
     * Both stay null until the constructor runs. Constructing another instance replaces them, and
     * later calls on any instance use the newest pair.
     */
    static SharedPreferences mPreferences;
    static SharedPreferences.Editor mEditor;

    public Preference(Context context) {
        mPreferences = context.getSharedPreferences(PRE_FILE,
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static String getLoginId() {
        return mPreferences.getString(LOGIN_ID, "");
    }

    public static String getUserPwd() {
        return mPreferences.getString(USERPWD, "");
    }

    public static String getUserType() {
        return mPreferences.getString(TYPE, "");
    }

    public static String getUserName() {
        return mPreferences.getString(USERNAME, "");
    }

    public static String getSessionToken() {
        return mPreferences.getString(SESSION, "");
    }

    public static String getNewSessionToken() {
        return mPreferences.getString(NEW_SESSION, "");
    }

    public static String getCountry() {
        // When no country was stored, falls back to the device locale's country code, for example
        // "US" for an en_US default locale, instead of an empty string.
        return mPreferences.getString(COUNTRY, Locale.getDefault().getCountry());
    }

    public static String getCountryNo() {
        return mPreferences.getString(COUNTRY_NO, "");
    }

    /**
     * An instance method, though it reads the same static preferences as the static getters.
     */
    public boolean getLogin() {
        return mPreferences.getBoolean(IS_LOGIN, false);
    }

    public static String getUserId() {
        return mPreferences.getString(USER_ID, "");
    }

    public void setLogin(boolean isLogin) {
        mEditor.putBoolean(IS_LOGIN, isLogin);
        mEditor.commit();
    }

    /**
     * userId is saved under the LOGIN_ID key and id under USER_ID. setLogin, setLoginId and
     * setUserId each commit on their own, so the login flag and both ids are on disk before the
     * six remaining strings are written together by the final commit.
     */
    public void setLoginData(String userId, String id, String name, String token, String newToken, String type, String country, String countryNo) {
        setLogin(true);
        setLoginId(userId);
        setUserId(id);
        mEditor.putString(USERNAME, name);
        mEditor.putString(SESSION, token);
        mEditor.putString(NEW_SESSION, newToken);
        mEditor.putString(TYPE, type);
        mEditor.putString(COUNTRY, country);
        mEditor.putString(COUNTRY_NO, countryNo);
        mEditor.commit();
    }

    public void setShopId(String shopId) {
        mEditor.putString(SHOP_ID, shopId);
        mEditor.commit();
    }

    public static String getShopId() {
        // An absent shop id yields "N/A", not an empty string, so an emptiness check will not
        // detect a missing value.
        return mPreferences.getString(SHOP_ID, "N/A");
    }

    public static void setLoginId(String text) {
        mEditor.putString(LOGIN_ID, text);
        mEditor.commit();
    }

    public static void setUserId(String text) {
        mEditor.putString(USER_ID, text);
        mEditor.commit();
    }

    public static void setPwd(String text) {
        mEditor.putString(USERPWD, text);
        mEditor.commit();
    }

    public static void setCheckCb(boolean isCheck) {
        mEditor.putBoolean(CB_SAVE_INFO, isCheck);
        mEditor.commit();
    }

    public void setCbIsOwner(boolean isCheck) {
        mEditor.putBoolean(CB_IS_OWNER, isCheck);
        mEditor.commit();
    }

    public boolean getCbIsOwner() {
        return mPreferences.getBoolean(CB_IS_OWNER, false);
    }

    /**
     * CB_SAVE_INFO is written by the static setCheckCb but read only through this instance method.
     */
    public boolean getCheckCb() {
        return mPreferences.getBoolean(CB_SAVE_INFO, false);
    }

    /**
     * type is used as the raw key. If it names a key that already holds a non-long value, such as
     * "session", the value is replaced by a long, and a later getString on that key throws
     * ClassCastException.
     */
    public static void updateNextQueryTime(String type, long time) {
        mEditor.putLong(type, time);
        mEditor.commit();
    }

    public static long getNextQueryTime(String type) {
        // Returns -1 when no time was stored for type.
        return mPreferences.getLong(type, -1);
    }

    public static void setSessionTokenTimeOut(boolean isTimeOut) {
        mEditor.putBoolean(SESSION_TOKEN_TIMEOUT, isTimeOut);
        mEditor.commit();
    }

    public static boolean getSessionTokenTimeOut() {
        return mPreferences.getBoolean(SESSION_TOKEN_TIMEOUT, false);
    }

    public static String getAppVersion() {
        return mPreferences.getString(APP_VERSION, "");
    }

    public static void setAppVersion(String appVersion) {
        mEditor.putString(APP_VERSION, appVersion);
        mEditor.commit();
    }

    public static void setNewSessionToken(String newSessionToken) {
        mEditor.putString(NEW_SESSION, newSessionToken);
        mEditor.commit();
    }

    public static boolean getPrivacyFlag() {
        return mPreferences.getBoolean(PRIVACY_FLAG, false);
    }

    public static void setPrivacyFlag(boolean flag) {
        mEditor.putBoolean(PRIVACY_FLAG, flag);
        mEditor.commit();
    }

    public static boolean getClauseFlag() {
        return mPreferences.getBoolean(CLAUSE_FLAG, false);
    }

    public static void setClauseFlag(boolean flag) {
        mEditor.putBoolean(CLAUSE_FLAG, flag);
        mEditor.commit();
    }


    public void setApproveFuncList(Set<String> approveFuncList) {
        mEditor.putStringSet(APPROVE_FUNC_LIST, approveFuncList);
        mEditor.commit();
    }


    public static Set<String> getApproveFuncList() {
        // Without a stored set, the default holds a single empty string, so callers see size 1 and
        // contains("") true rather than an empty set. A set returned by getStringSet must not be
        // modified, per SharedPreferences rules.
        return mPreferences.getStringSet(APPROVE_FUNC_LIST, new HashSet<>(Arrays.asList("")));
    }

    public static void setCompanyId(String companyId) {
        mEditor.putString(COMPANY_ID, companyId);
        mEditor.commit();
    }

    public static String getCompanyId() {
        return mPreferences.getString(COMPANY_ID, "");
    }

    public static void setCompanyNo(int companyNo) {
        mEditor.putInt(COMPANY_NO, companyNo);
        mEditor.commit();
    }

    public static int getCompanyNo() {
        // -999 marks a company number that was never stored; getUserNo uses the same sentinel.
        return mPreferences.getInt(COMPANY_NO, -999);
    }

    public static void setCompanyName(String company) {
        mEditor.putString(COMPANY_NAME, company);
        mEditor.commit();
    }

    public static String getCompanyName() {
        return mPreferences.getString(COMPANY_NAME, "");
    }

    public static void setUserNo(int userNo) {
        mEditor.putInt(USER_NO, userNo);
        mEditor.commit();
    }

    public static int getUserNo() {
        return mPreferences.getInt(USER_NO, -999);
    }

    public static void setFirstName(String uName) {
        mEditor.putString(FIRST_NAME, uName);
        mEditor.commit();
    }

    public static String getFirstName() {
        return mPreferences.getString(FIRST_NAME, "");
    }

    public static void setLastName(String uName) {
        mEditor.putString(LAST_NAME, uName);
        mEditor.commit();
    }

    public static String getLastName() {
        return mPreferences.getString(LAST_NAME, "");
    }

    public static String getDeleteAccountWebsiteList() {
        return mPreferences.getString(DELETE_ACCOUNT_WEBSITE_LIST, "");
    }

    public static void setDeleteAccountWebsiteList(String websiteList) {
        mEditor.putString(DELETE_ACCOUNT_WEBSITE_LIST, websiteList);
        mEditor.commit();
    }

    public static void setWebsiteUrl(String url) {
        mEditor.putString(WEBSITE_URL, url);
        mEditor.commit();
    }

    public static String getWebsiteUrl() {
        // Defaults to "global" when no URL was stored.
        return mPreferences.getString(WEBSITE_URL, "global");
    }

    public static void clearAll() {
        // Removes every key in preFile, including login state, ids and flags, but not entries in
        // PreferenceQueryAPI's separate file. apply updates memory at once and writes to disk in
        // the background, unlike the commit calls in the setters.
        mEditor.clear().apply();
    }

}
