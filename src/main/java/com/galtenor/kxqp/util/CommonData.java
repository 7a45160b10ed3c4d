/*
 * Holds the app's shared configuration as public static state: storage key strings, VIP type
 * codes, server host names and the many endpoint URLs built from them. Class loading runs in
 * textual order: the first static block may repoint every host at one server named by the
 * kxqp.server system property, the multiOpen base is built next, and the second static block
 * composes each base URL and endpoint from a scheme plus a host plus a path. At run time
 * requestUrl and request25Url swap some hosts through changeSwitchDomain, rebuild the bases with
 * changeSecondaryDomain, and then reassemble endpoints from those bases. The test and debug switch
 * methods overwrite chosen endpoints with fixed test URLs, so whichever method runs last decides a
 * field's value.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.galtenor.kxqp.ProcessInfo;
import com.galtenor.kxqp.swipe.SwipeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and is never instantiated here; all of its state lives in the class and
 * is shared by every caller in the process.
 */
public class CommonData {
    private static final String TAG = "CommonData";

    public static final String domainName = "cloneapps.example";
    /**
     * Starts empty and is one mutable list shared by the whole process; this class only creates it
     * and leaves filling and reading to callers.
     */
    public static List<String> installAppList = new ArrayList<>();

    public static String AESKey = "AES_KEY_16_CHARS";

    public static final String USER_INFO = "USERINFO";
    public static final String USER_TEMP_INFO = "USER_TEMP_INFO";

    /**
     * From here through USER_EMAIL the keys are non-final, so any code may reassign them at run
     * time, unlike the final keys below; USER_STATUS and USER_PHONENUMBER hold values that differ
     * from their field names.
     */
    public static String USER_STATUS = "USER_S003";
    public static String USER_NICKNAME = "USER_NICKNAME";
    public static String USER_SEX = "USER_SEX";
    public static String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static String USER_HEAD_ICON = "USER_HEAD_ICON";

    public static String USER_PROVINCE = "USER_PROVINCE";
    public static String USER_CITY = "USER_CITY";
    public static String USER_JOB = "USER_JOB";
    public static String USER_PHONENUMBER = "USER_PH004";
    public static String USER_EMAIL = "USER_EMAIL";

    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PWD = "USER_P002";
    public static final String USER_ID = "USER_ID";
    public static final String HASEXPIRATION = "HASEXPIRATION";

    public static final String USER_VIP = "USER_V001";
    public static final String USER_SUPER_VIP = "USER_V002";

    public static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";


    public static final String SWITCH_ACCOUNT = "SWITCH_ACCOUNT";

    public static final String VIP_CURRENT_TIME = "vip_current_time";

    public static final String VIP_CLOSE_TIME = "vip_close_time";

    /**
     * VIP type codes run from 0 to 4, each distinct, with VIP_TYPE_NO at 0.
     */
    public static final int VIP_TYPE_NO = 0;
    public static final int VIP_TYPE_LIFE = 1;
    public static final int VIP_TYPE_YEAR = 2;
    public static final int VIP_TYPE_MONTH = 3;
    public static final int VIP_TYPE_OVERDUE = 4;

    public static final String MM_ORDER = "MM_ORDER";

    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";

    public static final String MSG_INDENTIFY_CODE = "MSG_INDENTIFY_CODE";

    /**
     * MSG_CODE, MSG_TIME and LOCK_PASS end in an underscore, so they read as prefixes; this class
     * never appends anything to them.
     */
    public static final String MSG_CODE = "MSG_CODE_";

    public static final String MSG_TIME = "MSG_TIME_";

    public static final String DUE_321_TIME = "DUE_321_TIME";

    public static final String LOCK_PASS = "lockPass_";

    /**
     * Host names carry a trailing slash so a path can be appended directly, as in ServerHost plus
     * "login.php"; staticServerHost is the one host without it. They are non-final because
     * pointHostsAtLocalServer and changeSwitchDomain overwrite them in place.
     */
    public static String ServerHost = "folder.cloneapps.example/";
    public static String ServerHost2 = "mto.cloneapps.example/";
    public static String USERICON_DUALAID_CN_HOST = "bus.cloneapps.example/";
    public static String CUSTOMER_MULTIAID_CN_HOST = "customer.cloneapps.example/";
    public static String RD_MULTIOPEN_CN_HOST = "3rd.cloneapps.example/";
    public static String AD_MULTIOPEN_CN_HOST = "ad.cloneapps.example/";

    public static String PAY_CN_HOST = "pay.cloneapps.example/";
    public static String cdnServerHost = "cdn.cloneapps.example/";
    public static String h5ServerHost = "h5.cloneapps.example/";
    public static String multiOpenServerHost = "www.cloneapps.example/";

    public static String logServerHost = "log.cloneapps.example/";
    public static String staticServerHost = "statis.cloneapps.example";


    /**
     * Scheme prefixes put in front of hosts; pointHostsAtLocalServer makes both equal, so with a
     * local server the Ssl and plain URLs share one scheme.
     */
    public static String HTTPS = "https://";
    public static String HTTP = "http://";

    /** -Dkxqp.server=http://HOST:PORT/ points every host below at one server (README); read once. */
    private static final String LOCAL_SERVER = System.getProperty("kxqp.server");

    static {
        // Runs before every field initializer and static block below it, so
        // multiOpenServerHostUrlSsl and the URL block further down are built from the already
        // repointed hosts. It must stay after the LOCAL_SERVER declaration, or LOCAL_SERVER would
        // still be null here and nothing would be repointed.
        pointHostsAtLocalServer();
    }

    /**
     * Does nothing unless the property is set and non-empty; otherwise every host and both schemes
     * are overwritten, which is why it runs at class load and again at the end of
     * changeSwitchDomain.
     */
    private static void pointHostsAtLocalServer() {
        if (LOCAL_SERVER == null || LOCAL_SERVER.isEmpty()) {
            return;
        }
        String host = LOCAL_SERVER.replaceFirst("^https?://", "").replaceFirst("/*$", "/");
        HTTPS = HTTP = LOCAL_SERVER.startsWith("https") ? "https://" : "http://";
        ServerHost = ServerHost2 = USERICON_DUALAID_CN_HOST = CUSTOMER_MULTIAID_CN_HOST = RD_MULTIOPEN_CN_HOST = host;
        AD_MULTIOPEN_CN_HOST = PAY_CN_HOST = cdnServerHost = h5ServerHost = multiOpenServerHost = logServerHost = host;
        // Dropping the last character is safe because host always ends in a slash after the line
        // above; URLs built from staticServerHost supply their own leading slash, as in
        // "/newuserdata.php".
        staticServerHost = host.substring(0, host.length() - 1);
    }

    /** The URL on the local server when one is set (see LOCAL_SERVER), else the URL as given. */
    private static String local(String url) {
        return LOCAL_SERVER == null || LOCAL_SERVER.isEmpty() ? url : url.replaceFirst("^https?://[^/]+/", HTTP + ServerHost);
    }
    /**
     * A field initializer, so it runs between the two static blocks and picks up a repointed
     * multiOpenServerHost; no method in this class rebuilds it, so endpoints built on it keep
     * their class-load host.
     */
    public static String multiOpenServerHostUrlSsl = HTTPS + multiOpenServerHost;

    /**
     * Base URLs filled by the second static block and rebuilt by changeSecondaryDomain; each
     * endpoint below is one of these plus a path.
     */
    public static String ServerHostUrlSsl, ServerHost2UrlSsl, cdnServerHostUrlSsl, h5ServerHostUrlSsl, userIconServerHostUrlSsl, customerServerHostUrlSsl;
    public static String rdServerHostUrlSsl, adServerHostUrlSsl;
    /**
     * The deprecated plain variants still feed many endpoints; at class load most equal their Ssl
     * twin, except userIconServerHostUrl and customerServerHostUrl, which start with HTTP.
     */
    @Deprecated
    private static String ServerHostUrl;
    @Deprecated
    public static String ServerHost2Url, cdnServerHostUrl, h5ServerHostUrl, userIconServerHostUrl, customerServerHostUrl, adServerHostUrl;
    public static String rdServerHostUrl;


    /**
     * The numbered privacy and agreement URLs keep their class-load values, because requestUrl
     * rewrites only the unnumbered ones.
     */
    public static String PRIVACY_URL, PRIVACY_PRO_URL, PRIVACY_16_URL, PRIVACY_17_URL, PRIVACY_18_URL,
            PRIVACY_20_URL, PRIVACY_25_URL, PRIVACY_31_URL;
    public static String APP_SERVICE_PROTOCOL_URL, APP_SERVICE_PROTOCOL_PRO_URL, APP_SERVICE_PROTOCOL_16_URL,
            APP_SERVICE_PROTOCOL_17_URL, APP_SERVICE_PROTOCOL_18_URL, APP_SERVICE_PROTOCOL_20_URL, APP_SERVICE_PROTOCOL_25_URL, APP_SERVICE_PROTOCOL_31_URL;
    public static String WX_PAY_URL, MAJIA_16_WX_PAY_URL, MAJIA_17_WX_PAY_URL, MAJIA_18_WX_PAY_URL, MAJIA_20_WX_PAY_URL;
    public static String YIN_LIAN_PAY_URL, YIN_LIAN_PAY_MAJIA_URL, ALI_PAY_YIN_LIAN_URL, YIN_LIAN_PAY_20_URL;
    /**
     * These endpoint fields start null and are first filled by the second static block;
     * requestUrl, request25Url and the test switches later reassign subsets of them, so a field's
     * value depends on which of those ran last.
     */
    public static String registerUrl, loginUrl, userInfoUrl, switchDeviceUrl, diffloginUidUrl, INDENTIFY_URL, GETBACKPWD_URL,
            BOUND_PHONE_URL, EMAIL_IDENTIFY_URL, BIND_EMAIL_PHONE_URL, MY_TICKET_URL, ACTIVITY_ICON_URL,
            ACTIVITY_FREE_URL, CHECK_VERSION_URL, ALIPAY_CONTINUE, GDT_SPLASH_SETTING, SHARE_ADD_VIP_URL,
            AD_AWARD_URL, LIB_SEAL_URL, LAZY_SIGN_URL, LAZY_SIGN_H5_URL, LAZY_SIGN_MALL_URL, LAZY_SIGN_TOKEN_URL, LAZY_SIGN_SIGN_URL, YYB_CONFIG_URL,
            PUSH_ID_REPORT_URL, GIUID_REPORT_URL, VIP_TEST_PRICE_URL, MAJIA_APP_PRICE_URL, HW_GIFT_URL, SEARCH_URL, MISSION_CONFIG_URL, ALI_APP_CONFIG_URL,
            OFF_STANDARD_POSITION_URL, STRATEGY_URL, RANDOM_COUPON_URL, GDT_GAME_CENTER_URL, ONE_YUAN_GET_VIP_URL,
            SHARE_REGISTER_URL, SHARE_RULE_URL, SHARE_URL, GET_IMAGE_UPLOAD_INFO_URL, CUSTOMER_CONSULT, FILE_UPLOAD, CUSTOMIZED_APK_URL, BAIDU_SEARCH_URL,
            NEWBIE_URL, APP_CONFIG_URL, APP_COMPLAINT_URL, SDK_DESCRIPTION_URL, SDK_DESCRIPTION_17_URL, GLOBAL_CONFIG_URL,
            GLOBAL_CONFIG_ABI_64_URL, URL_PKG_BIT_CHECK, ASSISTENT_PKG_URL, MAIN_PKG_URL, CANCELLATION_RUL, MULTI_APP_URL, PAY_MULTI_APP_URL,
            NO_AD_FREE_TRIAL_URL, MAJIA_SUBSTANCE_CHANNEL_URL, SUBSTANCE_CHANNEL_URL, QUESTION_SURVEY_FOR_RENEW_ACTION, NO_AD_UPGRADE_URL, SLIDESHOW_CONFIG_URL,
            VM_FLAG_PULL_URL, BAI_TIAO_INSTALLMENT_URL, SPLASH_AD_URL, NEW_USER_GIFT_URL, VIP_RIGHTS_DIALOG_URL, FREE_TRIAL_URL, NAD_CONTROLLER_NEW_URL,
            GET_RECOMMEND_APPS, RECOMMEND_APP_TIPS_URL,
            COINS_RULE_URL, COINS_SIGN_CONFIG_URL, COINS_ADD_COINS_URL, COINS_BALANCE_URL, COINS_LOG_URL, COINS_CONSUME_COINS_URL,
            COINS_TASK_CONFIG_URL, COINS_EXCHANGE_CONFIG_URL, HIGH_PRAISE_CONFIG_URL, LAUNCHER_VIP_GUIDE_URL, PUSH_MESS_URL, ZM_AD_URL,
            UPGRADE_SVIP_URL, UPGRADE_SVIP_RULE_URL, BASE_STATIC_URL, ADV_CTRLINFO_URL, CTRLINFO_URL, UNION_PAY_STATUS_URL, UNION_PAY_STATUS_MAJIA_URL,
            START_APP_CONFIG_URL, OFFLINE_PKG_URL, BACK_UP_APP_CONFIG_URL, CONFIG_VIP_TRIAL_URL, DA_GEN_USER_URL, URL_CFG, URL_FOR_SIGN, URL_FOR_SERVER,
            URL_FOR_CYCLE_PAY, URL_FOR_MARKETING_PAY, URl_GET_IP, ACTIVATION_URL, ACTIVE_URL, PAY_URL, REGISTER_URL, SEARCH_ACTIVITY_URL,
            ANR_REPORT_URL, SERVER_URL, CRASH_LOG_URL, DEBUG_LOG_URL, CRASH_LOG_URL_VIP, VM_CRASH_LOG, VM_CRASH_LOG_VIP,
            CHECKVERSIONURL, CHECKVERSIONURL_MULTI_PAY, CHKSDKUPDATE_URL, FILEURL, JD_URL_CFG,
            STATISTICS_URL, MULTI_FLAG_URL, CHECK_PAY_URL, UNINSTALL_FEEDBACK_URL, USERFEEDBACK_URL,
            BASEURL, NEW_OFFLINEAD_URL, DYNAMICK_SDK_URL, DYNAMICK_SDK_RES_URL, OPENSTATE_URL, RECOMMBWLIST_URL,
            SHAREADDR_URL, ICON_RED_PACKET_URL, FUNCTIONSWITCH_URL, SDKSWITCHINFO_URL, BLACKLIST_URL,
            IPCFG_URL, PPCONFIG_URL, ICON_PULL_TIME_URL, APPPREBLACK_URL, PREVENT_SEAL_URL,
            BOUNDTIME_URL, ICON_APISERVER_URL, DYZIP_URL, URL_STR, FLS_CONFIG_URL,
            DISCOUNT_TRIGGER_URL, PROCESS_LIMIT_CONFIG_URL, URL_API_REQ_CHECK, URL_MEMBERSHIP, URL_AUTO_RENEWAL,
            POST_OBB_LIST, GET_OBB_LIST;

    public static final int SUPER_VIP_TYPE = 1;

    /**
     * Built once at class load from HTTPS and the user-icon host; neither requestUrl nor
     * request25Url rebuilds it or PAY_DISCOUNT_URL.
     */
    public static String URL_25_USER_STATUS;
    public static String PAY_DISCOUNT_URL;
    public static final int RSN = 1;


    /**
     * Starts false; ChangeDebugPayUrl sets it and nothing in this class clears it, so it stays
     * true even after requestUrl reassigns the endpoints.
     */
    public static boolean DEBUG_PAY_URL=false;
    /**
     * Points login, register, the two device-switch endpoints and the price endpoint at a fixed
     * test server without going through local(). requestUrl and request25Url both reassign all
     * five fields, so this only holds if it runs after them.
     */
    public static void ChangeDebugPayUrl() {
        DEBUG_PAY_URL=true;
        String URL_HEAD = "http://test.devserver.example/rgs/";
        loginUrl = URL_HEAD + "multiapi/login.php";
        registerUrl = URL_HEAD + "multiapi/register.php";
        diffloginUidUrl = URL_HEAD + "multiapi/difflogin_uid.php";
        switchDeviceUrl = URL_HEAD + "multiapi/difflogin.php";
        VIP_TEST_PRICE_URL = URL_HEAD + "multiapi/commodity_price.php";
    }

    static {
        // By this point the hosts and schemes hold their class-load values, including any
        // local-server override, so every URL composed in this block inherits them.
        Log.d(TAG, "static initializer: ");
        ServerHostUrl = ServerHostUrlSsl = HTTPS + ServerHost;
        ServerHost2Url = ServerHost2UrlSsl = HTTPS + ServerHost2;
        cdnServerHostUrl = cdnServerHostUrlSsl = HTTPS + cdnServerHost;
        h5ServerHostUrl = h5ServerHostUrlSsl = HTTPS + h5ServerHost;
        // The user-icon and customer plain variants use HTTP rather than HTTPS here; with a local
        // server set the two schemes are equal, so each pair coincides.
        userIconServerHostUrl = HTTP + USERICON_DUALAID_CN_HOST;
        userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
        customerServerHostUrl = HTTP + CUSTOMER_MULTIAID_CN_HOST;
        customerServerHostUrlSsl = HTTPS + CUSTOMER_MULTIAID_CN_HOST;

        rdServerHostUrl = rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
        adServerHostUrl = adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;

        // Privacy and agreement pages come from the h5 and multiOpen bases, which
        // changeSecondaryDomain does not rebuild.
        PRIVACY_URL = h5ServerHostUrlSsl + "multi-privacy/";
        PRIVACY_PRO_URL = h5ServerHostUrlSsl + "multi-privacy-pro/";
        PRIVACY_16_URL = multiOpenServerHostUrlSsl + "privacy/";
        PRIVACY_17_URL = multiOpenServerHostUrlSsl + "privacy/";
        PRIVACY_18_URL = multiOpenServerHostUrlSsl + "privacy";
        PRIVACY_20_URL = multiOpenServerHostUrlSsl + "privacy/";
        PRIVACY_25_URL = multiOpenServerHostUrlSsl + "privacy/";
        PRIVACY_31_URL = multiOpenServerHostUrlSsl + "privacy/";

        APP_SERVICE_PROTOCOL_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_PRO_URL = multiOpenServerHostUrlSsl + "pro-agreement/";
        APP_SERVICE_PROTOCOL_16_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_17_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_18_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_20_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_25_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_31_URL = multiOpenServerHostUrlSsl + "agreement/";


        WX_PAY_URL = ServerHost2UrlSsl + "wepay1/unifiedorder.php";
        // These pay URLs are composed directly from HTTPS and PAY_CN_HOST rather than from a base
        // field, and no method here rebuilds them.
        MAJIA_16_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
        MAJIA_17_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
        MAJIA_18_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
        MAJIA_20_WX_PAY_URL = HTTPS + PAY_CN_HOST + "wxmj/unifiedorder.php";
        YIN_LIAN_PAY_URL = userIconServerHostUrlSsl + "unionpay/unipaycreate.php";
        YIN_LIAN_PAY_MAJIA_URL = ServerHost2UrlSsl + "unionpayvest/unipaycreate.php";
        ALI_PAY_YIN_LIAN_URL = userIconServerHostUrlSsl + "unionpay/unialicreate.php";
        YIN_LIAN_PAY_20_URL = ServerHost2UrlSsl + "/unionpayvest/unipaycreate.php";

        // Account endpoints use the plain ServerHostUrl, which at this point holds the same HTTPS
        // string as ServerHostUrlSsl.
        registerUrl = ServerHostUrl + "register.php";
        loginUrl = ServerHostUrl + "login.php";
        userInfoUrl = ServerHostUrl + "userinfo.php";
        switchDeviceUrl = ServerHostUrl + "difflogin.php";
        diffloginUidUrl = ServerHostUrl + "difflogin_uid.php";
        INDENTIFY_URL = ServerHostUrl + "sendmsgnew.php";
        GETBACKPWD_URL = ServerHostUrl + "modifypwd.php";
        BOUND_PHONE_URL = ServerHostUrl + "bindmobile.php";
        EMAIL_IDENTIFY_URL = ServerHostUrl + "emailCode.php";
        BIND_EMAIL_PHONE_URL = ServerHostUrl + "bindEmailPhone.php";
        MY_TICKET_URL = ServerHostUrl + "commodity_activity_ticket.php";
        ACTIVITY_ICON_URL = ServerHostUrlSsl + "icon_activitynew.php";
        ACTIVITY_FREE_URL = ServerHostUrl + "activity_free.php";
        CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";
        ALIPAY_CONTINUE = ServerHost2Url + "thirdpay/alipay/alimonth.php";
        GDT_SPLASH_SETTING = ServerHost2Url + "background_img.php";
        SHARE_ADD_VIP_URL = ServerHostUrl + "share_add_vip.php";
        AD_AWARD_URL = ServerHostUrl + "readAdsGetVip.php";
        LIB_SEAL_URL = ServerHost2Url + "lib_seal.php";
        LAZY_SIGN_URL = ServerHost2Url + "lazysign/signed.php";
        LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
        LAZY_SIGN_MALL_URL = ServerHost2Url + "lazysign/lazyApp.php";
        LAZY_SIGN_TOKEN_URL = ServerHost2Url + "lazysign/lazy.php";
        // Fixed external host; only its scheme follows HTTPS, so with a local server on http it
        // becomes an http URL to that same host.
        LAZY_SIGN_SIGN_URL = HTTPS + "sign.partner.example/?signDirect=1";
        YYB_CONFIG_URL = ServerHostUrl + "yyb_allocation.php";
        PUSH_ID_REPORT_URL = ServerHostUrl + "manufacturerPushId.php";
        GIUID_REPORT_URL = ServerHostUrl + "getui.php";
        VIP_TEST_PRICE_URL = ServerHostUrl + "commodity_price.php";
        MAJIA_APP_PRICE_URL = ServerHostUrl + "vestPrice.php";
        HW_GIFT_URL = ServerHostUrl + "personalCenterSwitch.php";
        SEARCH_URL = ServerHost2Url + "search.php";
        MISSION_CONFIG_URL = ServerHost2Url + "banner/bubble.php";
        ALI_APP_CONFIG_URL = ServerHostUrl + "aliDist.php";
        OFF_STANDARD_POSITION_URL = ServerHost2UrlSsl + "nostandard.php";
        STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";
        RANDOM_COUPON_URL = ServerHost2Url + "coupon.php";
        // A complete literal, so neither the local server nor any domain switch changes it.
        GDT_GAME_CENTER_URL = "http://infotrack.gdt.qq.com/game_center";
        ONE_YUAN_GET_VIP_URL = ServerHostUrl + "one_get_vip.php";
        SHARE_REGISTER_URL = ServerHost2Url + "v2/alipayshare.php";
        SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
        SHARE_URL = ServerHost2UrlSsl + "invit/share.php";
        GET_IMAGE_UPLOAD_INFO_URL = ServerHostUrl + "qitoken.php";
        CUSTOMER_CONSULT = ServerHost2UrlSsl + "customer.php";
        FILE_UPLOAD = ServerHostUrl + "libcatch.php";
        CUSTOMIZED_APK_URL = ServerHostUrl + "apk_put_in.php";
        // Like the signing URL above, only the scheme follows HTTPS; the host and query are fixed.
        BAIDU_SEARCH_URL = HTTPS + "m.baidu.com/from=1020847b/s?word=";
        NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
        APP_CONFIG_URL = ServerHostUrl + "check_black.php";
        APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";
        SDK_DESCRIPTION_URL = h5ServerHostUrlSsl + "multi-privacy/SDK";
        SDK_DESCRIPTION_17_URL = multiOpenServerHostUrlSsl + "privacy/sdk";
        GLOBAL_CONFIG_URL = ServerHostUrlSsl + "multiOpenMain.php";
        // Goes through local() because its host is written in the literal rather than taken from a
        // host field; with no local server it stays as written, and changeSwitchDomain never
        // changes it.
        GLOBAL_CONFIG_ABI_64_URL = local("https://bus.cloneapps.example/bitDownload.php");
        URL_PKG_BIT_CHECK = ServerHostUrl + "bitCheck.php";
        ASSISTENT_PKG_URL = ServerHost2UrlSsl + "chkVersionSup.php";
        MAIN_PKG_URL = ServerHost2UrlSsl + "chkVersionBack.php";
        CANCELLATION_RUL = ServerHostUrl + "logout.php";
        MULTI_APP_URL = ServerHost2UrlSsl + "boundPkg.php";
        PAY_MULTI_APP_URL = ServerHost2UrlSsl + "engine/boundPrice.php";
        NO_AD_FREE_TRIAL_URL = ServerHost2Url + "admultitrial.php";
        MAJIA_SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "hot.php";
        SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "substance_channel.php";
        QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrl + "questionSurvey";
        NO_AD_UPGRADE_URL = ServerHost2UrlSsl + "adbag.php";
        SLIDESHOW_CONFIG_URL = ServerHostUrlSsl + "userBanner.php";
        VM_FLAG_PULL_URL = ServerHostUrl + "chkAtr.php";
        BAI_TIAO_INSTALLMENT_URL = ServerHost2UrlSsl + "jd/querybt.php";
        SPLASH_AD_URL = HTTPS + USERICON_DUALAID_CN_HOST + "nadList.php";
        NEW_USER_GIFT_URL = ServerHostUrl + "newUserGift.php";
        VIP_RIGHTS_DIALOG_URL = ServerHostUrlSsl + "discountVipAlert.php";
        FREE_TRIAL_URL = ServerHost2Url + "userTrial.php";
        NAD_CONTROLLER_NEW_URL = ServerHost2Url + "nadcontrollernew.php";
        GET_RECOMMEND_APPS = ServerHostUrlSsl + "getRecomApps.php";
        RECOMMEND_APP_TIPS_URL = ServerHostUrlSsl + "recommendMsg.php";
        COINS_RULE_URL = ServerHost2Url + "coins/rule.php";
        COINS_SIGN_CONFIG_URL = ServerHost2Url + "coins/signConfig.php";
        COINS_ADD_COINS_URL = ServerHost2Url + "coins/addCoins.php";
        COINS_BALANCE_URL = ServerHost2Url + "coins/balance.php";
        COINS_LOG_URL = ServerHost2Url + "coins/log.php";
        COINS_CONSUME_COINS_URL = ServerHost2Url + "coins/consumeCoins.php";
        COINS_TASK_CONFIG_URL = ServerHost2Url + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = ServerHost2Url + "coins/exchangeConfig.php";
        HIGH_PRAISE_CONFIG_URL = ServerHostUrl + "praise_to_members.php";
        LAUNCHER_VIP_GUIDE_URL = ServerHostUrl + "gear_trial.php";
        PUSH_MESS_URL = ServerHost2Url + "pushmess.php";
        // Ends in '?' so a query string can be appended directly; requestUrl rebuilds it and the
        // test switches overwrite it.
        ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php?";
        UPGRADE_SVIP_URL = ServerHost2UrlSsl + "svip/svipmoney.php";
        UPGRADE_SVIP_RULE_URL = ServerHost2UrlSsl + "rule.php";
        BASE_STATIC_URL = HTTP + staticServerHost + "/newuserdata.php";
        ADV_CTRLINFO_URL = HTTP + staticServerHost + "/multiadctrol.php";
        CTRLINFO_URL = HTTP + staticServerHost + "/getctrl.php";
        UNION_PAY_STATUS_URL = ServerHost2UrlSsl + "unionpay/unistatus.php";
        UNION_PAY_STATUS_MAJIA_URL = ServerHost2UrlSsl + "unionpayvest/unistatus.php";
        START_APP_CONFIG_URL = ServerHost2UrlSsl + "spcapp.php";
        OFFLINE_PKG_URL = ServerHost2Url + "offlinepkg.php";
        BACK_UP_APP_CONFIG_URL = ServerHostUrlSsl + "back_up_pkg_list.php";
        CONFIG_VIP_TRIAL_URL = ServerHostUrl + "popUpTrial.php";
        DA_GEN_USER_URL = ServerHostUrlSsl + "dagenuser.php";
        URL_CFG = ServerHost2UrlSsl + "v5/aliaid.php";
        URL_FOR_SIGN = ServerHost2UrlSsl + "v5/alipay_rsasign.php";
        URL_FOR_SERVER = ServerHost2UrlSsl + "v5/orderinfo.php";
        URL_FOR_CYCLE_PAY = userIconServerHostUrlSsl + "/alimon/trade.php";
        URL_FOR_MARKETING_PAY = ServerHost2UrlSsl + "v5/marketing.php";
        URl_GET_IP = adServerHostUrl + "get_ip.php";
        ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
        ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
        PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
        REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";
        SEARCH_ACTIVITY_URL = rdServerHostUrl + "tou/search/act.php";
        // Log and crash endpoints are built with HTTP and logServerHost here and in requestUrl;
        // changeSwitchDomain leaves logServerHost alone, so the domain switch never moves them.
        ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";
        SERVER_URL = HTTP + logServerHost + "log.php";
        CRASH_LOG_URL = HTTP + logServerHost + "uploadlog.php";
        DEBUG_LOG_URL = HTTP + logServerHost +  "debug.php";
        CRASH_LOG_URL_VIP = HTTP + logServerHost + "uploadlogvip.php";
        VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
        VM_CRASH_LOG_VIP = HTTP + logServerHost + "uploadlogvip_multiaccount.php";
        CHECKVERSIONURL = ServerHost2UrlSsl + "chkversion.php";
        CHECKVERSIONURL_MULTI_PAY = ServerHost2UrlSsl + "engine/chkver.php";
        CHKSDKUPDATE_URL = ServerHostUrlSsl + "chksdkupdate.php";
        FILEURL = ServerHost2UrlSsl + "ppConfig.php";
        JD_URL_CFG = ServerHost2UrlSsl + "jd/uniorder.php";
        STATISTICS_URL = ServerHostUrlSsl + "statistics.php";
        MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
        CHECK_PAY_URL = ServerHost2UrlSsl + "alipayregrequest.php";
        UNINSTALL_FEEDBACK_URL = ServerHostUrlSsl + "uninstallfeedback.php";
        USERFEEDBACK_URL = ServerHostUrlSsl + "userfeedback.php";

        BASEURL = ServerHost2UrlSsl + "adstatis.php";
        NEW_OFFLINEAD_URL = ServerHostUrlSsl + "/newofflinead.php";
        DYNAMICK_SDK_URL = ServerHost2Url + "dynamicsdk.php";
        DYNAMICK_SDK_RES_URL = ServerHost2Url + "dynamicphoneres.php";
        OPENSTATE_URL = ServerHost2UrlSsl + "openstate.php";
        RECOMMBWLIST_URL = ServerHost2UrlSsl + "recommbwlist.php";
        SHAREADDR_URL = ServerHost2UrlSsl + "shareaddr.php";
        ICON_RED_PACKET_URL = ServerHost2UrlSsl + "icon_red_packet.php";
        FUNCTIONSWITCH_URL = ServerHost2Url + "functionswitch.php";

        SDKSWITCHINFO_URL = ServerHost2Url + "sdkswitchinfo.php";
        BLACKLIST_URL = ServerHost2Url + "blackList.php";
        IPCFG_URL = ServerHost2UrlSsl + "ipcfg.php";
        PPCONFIG_URL = ServerHost2UrlSsl + "ppConfig.php";
        ICON_PULL_TIME_URL = ServerHost2Url + "icon_pull_time.php";
        APPPREBLACK_URL = ServerHost2Url + "apppreblack.php";
        PREVENT_SEAL_URL = ServerHostUrlSsl + "prevent_seal.php";
        BOUNDTIME_URL = ServerHost2UrlSsl + "boundTime.php";
        ICON_APISERVER_URL = adServerHostUrl + "icon_apiserver.php";
        DYZIP_URL = ServerHost2UrlSsl + "dyzip.php";
        URL_STR = ServerHost2UrlSsl + "adventure.php";
        FLS_CONFIG_URL = ServerHost2UrlSsl +"lazysign/profit.php";
        DISCOUNT_TRIGGER_URL = ServerHost2UrlSsl + "activity/trigger.php";
        // Its host is not one of the host fields, so only local() can move it: with the local
        // server set, the path after the host is kept and placed onto ServerHost.
        PROCESS_LIMIT_CONFIG_URL = local("https://cdndy.cloneapps.example/static_api/1/pkgBroadcastNum.json");

        URL_API_REQ_CHECK = local("https://bus.cloneapps.example/apiReqCheck.php");

        URL_MEMBERSHIP = h5ServerHostUrlSsl + "membership";
        URL_AUTO_RENEWAL = h5ServerHostUrlSsl + "autorenewal";

        POST_OBB_LIST = ServerHost2UrlSsl + "obb/sync.php";
        GET_OBB_LIST = ServerHost2UrlSsl + "obb/list.php";
        URL_25_USER_STATUS = HTTPS + USERICON_DUALAID_CN_HOST + "user/userstatus.php";

        PAY_DISCOUNT_URL = userIconServerHostUrlSsl + "activity/payDiscount.php";
    }


    /**
     * Replaces six host fields with alternative hosts; the cdn, h5, multiOpen, pay, log and static
     * hosts keep their values. Only the host strings change: base URLs and endpoints still hold
     * the old hosts until changeSecondaryDomain and an endpoint rebuild run, which is the order
     * requestUrl and request25Url use.
     */
    public static void changeSwitchDomain() {
        Log.d(TAG, "changeSwitchDomain: ");

        ServerHost = "bus.cloneapps.example/";
        ServerHost2 = "bus.cloneapps.example/";
        USERICON_DUALAID_CN_HOST = "bus.cloneapps.example/";
        CUSTOMER_MULTIAID_CN_HOST = "bus.cloneapps.example/";
        RD_MULTIOPEN_CN_HOST = "op.cloneapps.example/";
        AD_MULTIOPEN_CN_HOST = "op.cloneapps.example/";
        // Runs last so a configured local server overrides the hosts just assigned; without it the
        // switch would pull a locally pointed build back onto the remote hosts.
        pointHostsAtLocalServer();
    }


    /**
     * Rebuilds six base URL pairs from the current hosts and must run after changeSwitchDomain to
     * see the new ones. Unlike class load, userIconServerHostUrl and customerServerHostUrl get
     * HTTPS here. The cdn, h5 and multiOpen bases are not rebuilt.
     */
    private static void changeSecondaryDomain() {
        ServerHostUrl = ServerHostUrlSsl = HTTPS + ServerHost;
        ServerHost2Url = ServerHost2UrlSsl = HTTPS + ServerHost2;
        userIconServerHostUrl = HTTPS + USERICON_DUALAID_CN_HOST;
        userIconServerHostUrlSsl = HTTPS + USERICON_DUALAID_CN_HOST;
        customerServerHostUrl = HTTPS + CUSTOMER_MULTIAID_CN_HOST;
        customerServerHostUrlSsl = HTTPS + CUSTOMER_MULTIAID_CN_HOST;

        rdServerHostUrl = rdServerHostUrlSsl = HTTPS + RD_MULTIOPEN_CN_HOST;
        adServerHostUrl = adServerHostUrlSsl = HTTPS + AD_MULTIOPEN_CN_HOST;
    }

    /**
     * Overwrites GLOBAL_CONFIG_URL and ZM_AD_URL with fixed test URLs that bypass local();
     * requestUrl reassigns both, so calling it afterwards undoes this.
     */
    public static void changeSwitchTestUrl() {
        //合规测试环境
        GLOBAL_CONFIG_URL = "http://test.devserver.example/rgs/multiapi/multiOpenMain.php";
        ZM_AD_URL = "https://test.devserver.example/wkp/pro/multi3rd/terrace_api.php?";//芝麻广告固定链接
    }


    /**
     * 211221合规测试环境
     */
    public static void changeSwitchTestUrlMjb() {
        // Sets six payment and price endpoints to the first test path; none go through local(),
        // and requestUrl later reassigns URL_CFG, URL_FOR_SIGN, MY_TICKET_URL and
        // VIP_TEST_PRICE_URL.
        URL_CFG = "http://test.devserver.example/rgs/multisrv_211221/v5/aliaid.php";
        URL_FOR_SIGN = "http://test.devserver.example/rgs/multisrv_211221/v5/alipay_rsasign.php";
        ALI_PAY_YIN_LIAN_URL = "http://test.devserver.example/rgs/multiapi_211221/unionpay/unialicreate.php";
        YIN_LIAN_PAY_MAJIA_URL = "http://test.devserver.example/rgs/multisrv_211221/unionpayvest/unipaycreate.php";
        MY_TICKET_URL = "http://test.devserver.example/rgs/appfolder_mj/commodity_activity_ticket.php";
        VIP_TEST_PRICE_URL = "http://test.devserver.example/rgs/appfolder_mj/commodity_price.php";

        // When SwipeHelper reports swipe enabled for the state it returns, four of the URLs above
        // are replaced by the second test path and PAY_DISCOUNT_URL is set as well; MY_TICKET_URL
        // and VIP_TEST_PRICE_URL keep the first path either way.
        if (SwipeHelper.isSwipeEnabled(SwipeHelper.getSwipeState())) {
            ALI_PAY_YIN_LIAN_URL = "https://test.devserver.example/wkp/multisrv/unionpay/unialicreate.php";
            YIN_LIAN_PAY_MAJIA_URL = "https://test.devserver.example/wkp/multisrv/unionpayvest/unipaycreate.php";
            URL_CFG = "https://test.devserver.example/wkp/multisrv/v5/aliaid.php";
            URL_FOR_SIGN = "https://test.devserver.example/wkp/multisrv/v5/alipay_rsasign.php";
            PAY_DISCOUNT_URL = "https://test.devserver.example/wkp/multiapi/activity/payDiscount.php";
        }
        // These two are set whether or not swipe is enabled.
        ZM_AD_URL = "https://test.devserver.example/wkp/pro/multi3rd/terrace_api.php?";//芝麻广告固定链接
        SPLASH_AD_URL = "http://tunnel.localdev.example/nadList.php";
    }

    public static void changeSwitchTestUrlMain() {
        CHECKVERSIONURL = local("http://10.0.0.117:8130/multiapi/chkversion.php");
    }

    /**
     * A lighter form of requestUrl: after the same host switch and base rebuild it reassembles
     * only ten account, payment and support endpoints, and every other field keeps whatever value
     * it already had.
     */
    public static void request25Url() {

        // Order matters: the hosts must change before changeSecondaryDomain rebuilds the bases,
        // and the bases before the endpoint lines below read them.
        changeSwitchDomain();
        changeSecondaryDomain();


        CUSTOMER_CONSULT = ServerHost2UrlSsl + "customer.php";
        VIP_TEST_PRICE_URL = ServerHostUrl + "commodity_price.php";
        switchDeviceUrl = ServerHostUrl + "difflogin.php";
        diffloginUidUrl = ServerHostUrl + "difflogin_uid.php";
        INDENTIFY_URL = ServerHostUrl + "sendmsgnew.php";

        CANCELLATION_RUL = ServerHostUrl + "logout.php";

        YIN_LIAN_PAY_MAJIA_URL = ServerHost2UrlSsl + "unionpayvest/unipaycreate.php";
        UNION_PAY_STATUS_MAJIA_URL = ServerHost2UrlSsl + "unionpayvest/unistatus.php";

        // With no local server, loginUrl becomes HTTPS plus the switched ServerHost plus
        // "login.php", replacing the class-load host.
        registerUrl = ServerHostUrl + "register.php";
        loginUrl = ServerHostUrl + "login.php";

    }

    /**
     * request url
     */
    public static void requestUrl() {

        // The process name is logged because each Android process has its own copy of these static
        // fields, so the switch only affects the process that calls it.
        Log.d(TAG, "requestUrl: start " + ProcessInfo.getProcessName());
        // Same switch-then-rebuild order as request25Url.
        changeSwitchDomain();
        changeSecondaryDomain();

        // Reassembles most endpoints from the rebuilt bases with the class-load paths; fields not
        // assigned here, such as the numbered privacy URLs, PAY_DISCOUNT_URL, URL_MEMBERSHIP and
        // DEBUG_LOG_URL, keep their class-load values.
        registerUrl = ServerHostUrl + "register.php";
        loginUrl = ServerHostUrl + "login.php";
        userInfoUrl = ServerHostUrl + "userinfo.php";

        switchDeviceUrl = ServerHostUrl + "difflogin.php";
        diffloginUidUrl = ServerHostUrl + "difflogin_uid.php";
        INDENTIFY_URL = ServerHostUrl + "sendmsgnew.php";
        GETBACKPWD_URL = ServerHostUrl + "modifypwd.php";
        BOUND_PHONE_URL = ServerHostUrl + "bindmobile.php";
        EMAIL_IDENTIFY_URL = ServerHostUrl + "emailCode.php";
        BIND_EMAIL_PHONE_URL = ServerHostUrl + "bindEmailPhone.php";
        MY_TICKET_URL = ServerHostUrl + "commodity_activity_ticket.php";
        ACTIVITY_ICON_URL = ServerHostUrlSsl + "icon_activitynew.php";
        ACTIVITY_FREE_URL = ServerHostUrl + "activity_free.php";
        CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";
        ALIPAY_CONTINUE = ServerHost2Url + "thirdpay/alipay/alimonth.php";
        GDT_SPLASH_SETTING = ServerHost2Url + "background_img.php";
        SHARE_ADD_VIP_URL = ServerHostUrl + "share_add_vip.php";
        AD_AWARD_URL = ServerHostUrl + "readAdsGetVip.php";
        LIB_SEAL_URL = ServerHost2Url + "lib_seal.php";
        LAZY_SIGN_URL = ServerHost2Url + "lazysign/signed.php";
        LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
        LAZY_SIGN_MALL_URL = ServerHost2Url + "lazysign/lazyApp.php";
        LAZY_SIGN_TOKEN_URL = ServerHost2Url + "lazysign/lazy.php";
        YYB_CONFIG_URL = ServerHostUrl + "yyb_allocation.php";
        PUSH_ID_REPORT_URL = ServerHostUrl + "manufacturerPushId.php";
        GIUID_REPORT_URL = ServerHostUrl + "getui.php";
        VIP_TEST_PRICE_URL = ServerHostUrl + "commodity_price.php";
        MAJIA_APP_PRICE_URL = ServerHostUrl + "vestPrice.php";
        HW_GIFT_URL = ServerHostUrl + "personalCenterSwitch.php";
        SEARCH_URL = ServerHost2Url + "search.php";
        APP_SERVICE_PROTOCOL_URL = multiOpenServerHostUrlSsl + "agreement/";
        APP_SERVICE_PROTOCOL_PRO_URL = multiOpenServerHostUrlSsl + "pro-agreement/";

        MISSION_CONFIG_URL = ServerHost2Url + "banner/bubble.php";
        ALI_APP_CONFIG_URL = ServerHostUrl + "aliDist.php";
        OFF_STANDARD_POSITION_URL = ServerHost2UrlSsl + "nostandard.php";
        STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";
        RANDOM_COUPON_URL = ServerHost2Url + "coupon.php";
        ONE_YUAN_GET_VIP_URL = ServerHostUrl + "one_get_vip.php";
        SHARE_REGISTER_URL = ServerHost2Url + "v2/alipayshare.php";
        SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
        SHARE_URL = ServerHost2UrlSsl + "invit/share.php";
        GET_IMAGE_UPLOAD_INFO_URL = ServerHostUrl + "qitoken.php";
        CUSTOMER_CONSULT = ServerHost2UrlSsl + "customer.php";
        FILE_UPLOAD = ServerHostUrl + "libcatch.php";
        CUSTOMIZED_APK_URL = ServerHostUrl + "apk_put_in.php";
        NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
        APP_CONFIG_URL = ServerHostUrl + "check_black.php";
        PRIVACY_URL = h5ServerHostUrlSsl + "multi-privacy/";
        PRIVACY_PRO_URL = h5ServerHostUrlSsl + "multi-privacy-pro/";
        APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";


        // Class load built this from ServerHostUrlSsl; after changeSecondaryDomain both bases hold
        // the same string, so the result matches either way. This line also undoes
        // changeSwitchTestUrl.
        GLOBAL_CONFIG_URL = ServerHostUrl + "multiOpenMain.php";//正式环境
        CANCELLATION_RUL = ServerHostUrl + "logout.php";
        MULTI_APP_URL = ServerHost2UrlSsl + "boundPkg.php";
        PAY_MULTI_APP_URL = ServerHost2UrlSsl + "engine/boundPrice.php";
        NEW_USER_GIFT_URL = ServerHostUrl + "newUserGift.php";
        VIP_RIGHTS_DIALOG_URL = ServerHostUrlSsl + "discountVipAlert.php";
        FREE_TRIAL_URL = ServerHost2Url + "userTrial.php";
        NAD_CONTROLLER_NEW_URL = ServerHost2Url + "nadcontrollernew.php";
        GET_RECOMMEND_APPS = ServerHostUrlSsl + "getRecomApps.php";
        RECOMMEND_APP_TIPS_URL = ServerHostUrlSsl + "recommendMsg.php";
        NO_AD_FREE_TRIAL_URL = ServerHost2Url + "admultitrial.php";
        MAJIA_SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "hot.php";
        SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "substance_channel.php";
        QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrl + "questionSurvey";
        NO_AD_UPGRADE_URL = ServerHost2UrlSsl + "adbag.php";

        SLIDESHOW_CONFIG_URL = ServerHostUrlSsl + "userBanner.php";
        VM_FLAG_PULL_URL = ServerHostUrl + "chkAtr.php";
        BAI_TIAO_INSTALLMENT_URL = ServerHost2UrlSsl + "jd/querybt.php";
        COINS_RULE_URL = ServerHost2Url + "coins/rule.php";
        COINS_SIGN_CONFIG_URL = ServerHost2Url + "coins/signConfig.php";
        COINS_ADD_COINS_URL = ServerHost2Url + "coins/addCoins.php";
        COINS_BALANCE_URL = ServerHost2Url + "coins/balance.php";
        COINS_LOG_URL = ServerHost2Url + "coins/log.php";
        COINS_CONSUME_COINS_URL = ServerHost2Url + "coins/consumeCoins.php";
        COINS_TASK_CONFIG_URL = ServerHost2Url + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = ServerHost2Url + "coins/exchangeConfig.php";
        HIGH_PRAISE_CONFIG_URL = ServerHostUrl + "praise_to_members.php";
        LAUNCHER_VIP_GUIDE_URL = ServerHostUrl + "gear_trial.php";
        PUSH_MESS_URL = ServerHost2Url + "pushmess.php";
        // Restores the production form, undoing changeSwitchTestUrl and changeSwitchTestUrlMjb.
        ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php?";//芝麻广告固定链接
        START_APP_CONFIG_URL = ServerHost2UrlSsl + "spcapp.php";
        OFFLINE_PKG_URL = ServerHost2Url + "offlinepkg.php";
        BACK_UP_APP_CONFIG_URL = ServerHostUrlSsl + "back_up_pkg_list.php";
        CONFIG_VIP_TRIAL_URL = ServerHostUrl + "popUpTrial.php";
        DA_GEN_USER_URL = ServerHostUrlSsl + "dagenuser.php";
        URL_CFG = ServerHost2UrlSsl + "v5/aliaid.php";
        URL_FOR_SIGN = ServerHost2UrlSsl + "v5/alipay_rsasign.php";
        URL_FOR_SERVER = ServerHost2UrlSsl + "v5/orderinfo.php";
        WX_PAY_URL = ServerHost2UrlSsl + "wepay1/unifiedorder.php";
        URl_GET_IP = adServerHostUrl + "get_ip.php";

        // Still HTTP with logServerHost, which the switch leaves alone, so these match their
        // class-load values.
        ANR_REPORT_URL = HTTP + logServerHost + "tracelog.php";
        SERVER_URL = HTTP + logServerHost + "log.php";
        CRASH_LOG_URL = HTTP + logServerHost +  "uploadlog.php";
        CRASH_LOG_URL_VIP = HTTP + logServerHost +  "uploadlogvip.php";
        VM_CRASH_LOG = HTTP + logServerHost + "uploadlog_multiaccount.php";
        VM_CRASH_LOG_VIP = HTTP + logServerHost +  "uploadlogvip_multiaccount.php";

        CHECKVERSIONURL = ServerHost2UrlSsl + "chkversion.php";
        CHECKVERSIONURL_MULTI_PAY = ServerHost2UrlSsl + "engine/chkver.php";
        CHKSDKUPDATE_URL = ServerHostUrlSsl + "chksdkupdate.php";
        FILEURL = ServerHost2UrlSsl + "ppConfig.php";
        JD_URL_CFG = ServerHost2UrlSsl + "jd/uniorder.php";
        STATISTICS_URL = ServerHostUrlSsl + "statistics.php";

        MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";
        CHECK_PAY_URL = ServerHost2UrlSsl + "alipayregrequest.php";
        UNINSTALL_FEEDBACK_URL = ServerHostUrlSsl + "uninstallfeedback.php";
        USERFEEDBACK_URL = ServerHostUrlSsl + "userfeedback.php";

        BASEURL = ServerHost2UrlSsl + "adstatis.php";
        NEW_OFFLINEAD_URL = ServerHostUrlSsl + "/newofflinead.php";
        DYNAMICK_SDK_URL = ServerHost2Url + "dynamicsdk.php";//动态sdk
        DYNAMICK_SDK_RES_URL = ServerHost2Url + "dynamicphoneres.php";
        OPENSTATE_URL = ServerHost2UrlSsl + "openstate.php";


        RECOMMBWLIST_URL = ServerHost2UrlSsl + "recommbwlist.php";//在线推荐列表
        SHAREADDR_URL = ServerHost2UrlSsl + "shareaddr.php";
        ICON_RED_PACKET_URL = ServerHost2UrlSsl + "icon_red_packet.php";
        FUNCTIONSWITCH_URL = ServerHost2Url + "functionswitch.php";
        SDKSWITCHINFO_URL = ServerHost2Url + "sdkswitchinfo.php";
        BLACKLIST_URL = ServerHost2Url + "blackList.php";

        IPCFG_URL = ServerHost2UrlSsl + "ipcfg.php";
        PPCONFIG_URL = ServerHost2UrlSsl + "ppConfig.php";
        ICON_PULL_TIME_URL = ServerHost2Url + "icon_pull_time.php";
        APPPREBLACK_URL = ServerHost2Url + "apppreblack.php";
        PREVENT_SEAL_URL = ServerHostUrlSsl + "prevent_seal.php";
        BOUNDTIME_URL = ServerHost2UrlSsl + "boundTime.php";
        ICON_APISERVER_URL = adServerHostUrl + "icon_apiserver.php";
        DYZIP_URL = ServerHost2UrlSsl + "dyzip.php";

        URL_STR = ServerHost2UrlSsl + "adventure.php";

        UPGRADE_SVIP_URL = ServerHost2UrlSsl + "svip/svipmoney.php";
        UPGRADE_SVIP_RULE_URL = ServerHost2UrlSsl + "rule.php";
        UNION_PAY_STATUS_URL = ServerHost2UrlSsl + "unionpay/unistatus.php";

        // Built from userIconServerHostUrlSsl, which after changeSecondaryDomain equals HTTPS plus
        // the switched user-icon host, the same form as at class load.
        SPLASH_AD_URL = userIconServerHostUrlSsl + "nadList.php";

        ACTIVATION_URL = rdServerHostUrlSsl + "project/controller/tou/ReportDo.php";
        ACTIVE_URL = rdServerHostUrlSsl + "project/controller/tou/ReportAct.php";
        PAY_URL = rdServerHostUrlSsl + "project/controller/tou/ReportPay.php";
        REGISTER_URL = rdServerHostUrlSsl + "project/controller/tou/ReportReg.php";


        // The OBB paths differ from those set at class load ("pkgobb/sync" against
        // "obb/sync.php"), so the endpoint in use depends on whether requestUrl has run.
        POST_OBB_LIST = ServerHost2UrlSsl + "pkgobb/sync";
        GET_OBB_LIST = ServerHost2UrlSsl + "pkgobb/list";
        URL_FOR_MARKETING_PAY = ServerHost2UrlSsl + "v5/marketing.php";//新营销接口
        ASSISTENT_PKG_URL = ServerHost2UrlSsl + "chkVersionSup.php";//VIP副包更新检查
        MAIN_PKG_URL = ServerHost2UrlSsl + "chkVersionBack.php";//付费主包更新检查
        URL_PKG_BIT_CHECK = ServerHostUrl + "bitCheck.php";//安装包位数检查

        Log.d(TAG, "requestUrl: end " + ProcessInfo.getProcessName());
    }
}
