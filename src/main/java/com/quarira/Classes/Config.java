/*
 * Holds the app's shared string constants: network endpoints, the keys under which values are
 * stored or sent, and result codes for requests. Every endpoint in the command, order, settings,
 * summary, wallet and product groups is the private base address with one path segment appended,
 * so moving the backend means editing that base once. PrefManager takes its preference file name
 * and first-launch key from here. Because every member is a compile-time constant, callers get the
 * values inlined and must be rebuilt when a value changes.
 */
package com.quarira.Classes;

/**
 * Only static final fields, so nothing here needs an instance or any setup order.
 */
public class Config {

    public static final String VERSION = "1.0";
    /**
     * Doubles as its own preference key; PrefManager reads it with a default of true, so a fresh
     * install counts as a first launch until setFirstTimeLaunch(false) is called.
     */
    public static final String IS_FIRST_TIME_LAUNCH = "IS_FIRST_TIME_LAUNCH";
    /**
     * Written as a full address instead of being built from IP, although it shares that base, so
     * editing IP leaves this one unchanged and the two can drift apart.
     */
    public static final String URL_EXCEL = "https://backend.example/index.php/Api/orders";
    /**
     * An absolute external address, independent of the backend base.
     */
    public static final String URL_CONDITION = "https://drive.google.com/file/d/EXAMPLE_FILE_ID/view";

    // resultat request sql //
    public static final String EXIST = "EXIST";
    /**
     * Each result code's value is the same upper-case text as its name, so any match against it is
     * exact and case-sensitive; NULL is the literal word, not a Java null.
     */
    public static final String UPDATED = "UPDATED";
    public static final String SUCCESS = "SUCCESS";
    public static final String SUCCESS_VALID = "SUCCESS_VALID";
    public static final String SUCCESS_NO_VALID = "SUCCESS_NO_VALID";
    public static final String NO_EXIST = "NO_EXIST";
    public static final String FAILURE = "FAILURE";
    public static final String NULL = "NULL";
    /**
     * Name of the private preference file PrefManager opens; renaming it makes flags saved under
     * the old name unreachable, since a new, empty file is read instead.
     */
    public static final String SHARED_PREF_DATA_SAVE = "DataSaved";

    /*** Admin ***/
    public static final String ADMIN_EMAIL = "ADMIN_EMAIL";
    /**
     * These admin entries are keys whose value equals the name, not the contact details
     * themselves.
     */
    public static final String ADMIN_FAX = "ADMIN_FAX";
    public static final String ADMIN_MOB = "ADMIN_MOB";
    public static final String ADMIN_TEL = "ADMIN_TEL";
    public static final String ADMIN_YT = "ADMIN_YT";
    public static final String ADMIN_FB = "ADMIN_FB";
    public static final String ADMIN_IN = "ADMIN_IN";
    public static final String ADMIN_WEB = "ADMIN_WEB";
    public static final String ADMIN_ABOUT = "ADMIN_ABOUT";
    public static final String ADMIN_DELIVERY = "ADMIN_DELIVERY";
    public static final String ADMIN_FORMATION_URL = "ADMIN_FORMATION_URL";
    public static final String ADMIN_LATITUDE = "ADMIN_LATITUDE";
    public static final String ADMIN_LONGITUDE = "ADMIN_LONGITUDE";
    public static final String ADMIN_TEL_NAME = "ADMIN_TEL_NAME";
    public static final String ADMIN_MOB_NAME = "ADMIN_MOB_NAME";
    public static final String ADMIN_FAX_NAME = "ADMIN_FAX_NAME";


    /*** API ***/
    private static final String IP = "https://backend.example/index.php/Api";
    /**
     * Not derived from IP, so the image root and the API base must be kept on the same host by
     * hand.
     */
    public static final String IP_IMAGES = "https://backend.example/Images";


    /*** Command Category ***/
    public static final String selectAllProduct = IP + "/selectAllProduct2";
    public static final String selectCompanyInfo = IP + "/selectCompanyInfo";
    public static final String selectCategory = IP + "/selectCategory";
    public static final String selectSubProduct = IP + "/selectSubProduct2";
    public static final String selectProduct = IP + "/selectProduct2";
    public static final String selectListWilaya = IP + "/selectListWilaya";
    public static final String selectListBaladiya = IP + "/selectListBaladiya";
    public static final String selectSearchProduct = IP + "/selectSearchProduct2";
    public static final String updateQuantityProduct = IP + "/updateQuantityProduct";
    public static final String selectQuantityProduct = IP + "/selectQuantityProduct";
    public static final String selectProductId = IP + "/selectProductId";
    public static final String selectCurrentCommandId = IP + "/selectCurrentCommandId";
    public static final String verificationPhone = IP + "/verificationPhone";
    public static final String applyCodeInvitation = IP + "/applyCodeInvitation";
    public static final String selectInfoInvitation = IP + "/selectInfoInvitation";
    public static final String selectInfoAccount2 = IP + "/selectInfoAccount2";
    public static final String selectClientInvited = IP + "/selectClientInvited";
    public static final String updateProfileAfter = IP + "/updateProfileAfter";


    /*** Order Category ***/
    public static final String IP_ORDER = IP + "/order/";
    /**
     * The spelling and suffix of this path are part of the route itself, so correcting the
     * constant's text would change the endpoint called.
     */
    public static final String insertCommend = IP + "/insertCommend2";
    public static final String deleteProductCart = IP + "/deleteProductCart";
    public static final String insertProductCart = IP + "/insertProductCart";
    public static final String selectCart = IP + "/selectCart";
    public static final String selectOrder = IP + "/selectOrder2";


    /*** Settings Category ***/
    public static final String settingClient = IP + "/settingClient";
    public static final String updateProfile = IP + "/updateProfile";
    public static final String selectInfoAccount = IP + "/selectInfoAccount";
    public static final String sessionClient = IP + "/sessionClient";
    public static final String insertReport = IP + "/insertReport";


    /*** SumCommand Category ***/
    public static final String SumCommand = IP + "/SumCommand";
    /**
     * The sort paths are separate routes, one per direction, rather than one route with a
     * direction argument.
     */
    public static final String stateCommand = IP + "/stateCommand";
    public static final String selectListCommand = IP + "/selectListCommand";
    public static final String sortASC = IP + "/sortASC";
    public static final String sortDESC = IP + "/sortDESC";
    public static final String selectNotificationBox = IP + "/selectNotificationBox";
    public static final String updateSeenNotification = IP + "/updateSeenNotification";
    public static final String updateStateNotification = IP + "/updateStateNotification";
    public static final String selectFAQ = IP + "/selectFAQ";


    /*** wallet Category ***/
    public static final String selectTransaction = IP + "/selectTransaction";
    /**
     * Wallet endpoints share the single base address with all other groups.
     */
    public static final String insertRequestPayment = IP + "/insertRequestPayment";
    public static final String selectAllRequest = IP + "/selectAllRequest";
    public static final String updateStateRequest = IP + "/updateStateRequest";


    /*** viewProduct Category ***/
    public static final String viewProduct = IP + "/viewProduct";
    public static final String selectAllNotification = IP + "/selectAllNotification";
    public static final String selectImage = IP + "/selectImage";
    public static final String updateLogoClient = IP + "/updateLogoClient";
    /**
     * Same base-plus-segment rule as every group above.
     */
    public static final String checkNewVersion = IP + "/checkNewVersion";


    /*****************************************************************
     * **************************** Key ******************************
     ***************************************************************/
    public static final String KEY_PRODUCT = "PRODUCT";
    /**
     * Each key's value is its name without the KEY_ prefix; KEY_KEY is therefore the literal text
     * KEY.
     */
    public static final String KEY_CLIENT = "CLIENT";
    public static final String KEY_LANGUAGE = "LANGUAGE";
    public static final String KEY_PHONE_MODEL = "PHONE_MODEL";
    public static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String KEY_CLIENT_ID = "CLIENT_ID";
    public static final String KEY_PRODUCT_ID = "PRODUCT_ID";
    public static final String KEY_CONFIGURATION = "CONFIGURATION";
    public static final String KEY_TOKEN = "TOKEN";
    public static final String KEY_VERSION = "VERSION";
    public static final String KEY_LOGO = "LOGO";
    public static final String KEY_INVITATION_CODE = "INVITATION_CODE";
    public static final String KEY_KEY = "KEY";


    /*** Key for Delivery ***/
    public static final String KEY_JOP = "JOP";
    /**
     * Delivery keys keep the same value-equals-name rule, with the CL_ prefix carried into the
     * value.
     */
    public static final String KEY_DELIVERY_ID = "DELIVERY_ID";
    public static final String KEY_REQUEST_ID = "REQUEST_ID";
    public static final String KEY_CL_ORDER_DELIVERED = "CL_ORDER_DELIVERED";
    public static final String KEY_CLIENT_BALANCE = "CLIENT_BALANCE";
    public static final String KEY_CL_LEVEL = "CL_LEVEL";
    public static final String KEY_FAMILY_ID = "FAMILY_ID";


    /*** Key for SumCommand  ***/
    public static final String KEY_COMMAND_ID = "COMMAND_ID";
    /**
     * VALUE and TYPE are generic names, so storing both under one map for different meanings would
     * make them collide.
     */
    public static final String KEY_VALUE = "VALUE";
    public static final String KEY_TYPE = "TYPE";


    /*** Key for Revision ***/
    public static final String KEY_STATE = "STATE";
    /**
     * STATE and QUANTITY keep the same rule, so they hold the same text as any other key with that
     * name.
     */
    public static final String KEY_QUANTITY = "QUANTITY";
    public static final String KEY_CL_CODE = "CL_CODE";
    public static final String KEY_CART_ID = "CART_ID";


    /*** Key for Order ***/
    public static final String KEY_EMAIL = "EMAIL";
    /**
     * Order keys follow the same rule; CLIENT_MOB and CLIENT_MOB_2 are distinct keys, so two
     * numbers can be held side by side.
     */
    public static final String KEY_WILAYA_CODE = "WILAYA_CODE";
    public static final String KEY_ADDRESS = "ADDRESS";
    public static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String KEY_PRICE_DELIVERY = "PRICE_DELIVERY";
    public static final String KEY_TOTAL = "TOTAL";
    public static final String KEY_CLIENT_COMMENT = "CLIENT_COMMENT";
    public static final String KEY_MODE_PAYMENT = "MODE_PAYMENT";
    public static final String KEY_NAME_CCP = "NAME_CCP";
    public static final String KEY_CCP = "CCP";
    public static final String KEY_CLIENT_NAME = "CLIENT_NAME";
    public static final String KEY_CLIENT_MOB = "CLIENT_MOB";
    public static final String KEY_CLIENT_MOB_2 = "CLIENT_MOB_2";
    public static final String KEY_CLIENT_GENDER = "CLIENT_GENDER";
    public static final String KEY_CLIENT_WILAYA = "CLIENT_WILAYA";
    public static final String KEY_CLIENT_COMMUNE = "CLIENT_COMMUNE";
    public static final String KEY_CLIENT_ADDRESS = "CLIENT_ADDRESS";
    public static final String KEY_LATITUDE_ADDRESS = "LATITUDE_ADDRESS";
    public static final String KEY_LONGITUDE_ADDRESS = "LONGITUDE_ADDRESS";
    public static final String KEY_COMMISSION = "COMMISSION";
    public static final String KEY_LAST_COMMAND_ID = "LAST_COMMAND_ID";
    public static final String KEY_REPORT = "REPORT";


    /*****************************************************************
     * ************************** Session ****************************
     **************************************************************/
    public static final String SESSION = "SESSION";
    /**
     * Session entries carry no KEY_ prefix but still store the same text as their name.
     */
    public static final String LAST_PRODUCT_ID = "LAST_PRODUCT_ID";
}
