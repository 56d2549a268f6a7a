/*
 * Holds the string constants shared across the app: JSON keys read from server replies,
 * SharedPreferences keys for the signed-in customer and the selected product, fragment tags, and
 * field names for state, category and truck list items, plus one mutable category id. Every member
 * is public static and non-final, so any code can overwrite it at run time. Values must match the
 * server's JSON or the stored preference names exactly; renaming a preference value leaves data
 * saved under the old name unread.
 */
package support;

/**
 * contain all static variables
 */

public class StaticVariables {

    // Json Key
    public static String SERVER_STATUS_CODE = "StatusCode";
    /**
     * Msg and Message on the next line are two separate reply keys; read whichever one the
     * endpoint sends.
     */
    public static String SERVER_MESSAGE = "Msg";
    public static String SERVER_MESSAGE_DONE = "Message";
    /**
     * Reply key for ServerLinks.LOGIN.
     */
    public static String JSON_ELVATIXLoginResult = "ELVATIXLoginResult";
    /**
     * Has no ELVATIX prefix, unlike its neighbours; the key must match the response exactly.
     */
    public static String JSON_ELVATIXCreateResetPINResult = "LoginCreatePINResult";
    /**
     * Reply key for UNREAD_NOTIFICATION_COUNT; it keeps the App part, as does the next one for
     * UNREAD_NOTIFICATION_LIST.
     */
    public static String JSON_ELVATIXAppGetUnReadNotificationCountResult = "ELVATIXAppGetUnReadNotificationCountResult";
    public static String JSON_ELVATIXAppGetNotificationUnreadMessageDetailsResult = "ELVATIXAppGetNotificationUnreadMessageDetailsResult";
    public static String JSON_ELVATIXLocProdResult = "ELVATIXLocProdResult";
    public static String JSON_ELVATIXDashBoardResult = "ELVATIXDashBoardResult";
    public static String JSON_ELVATIXBookingStatusResult = "ELVATIXBookingStatusResult";
    public static String JSON_ELVATIXAddBackResult = "ELVATIXAddBackResult";
    public static String JSON_ELVATIXBookingExtendResult = "ELVATIXBookingExtendResult";
    public static String JSON_ELVATIXBookingCancelResult = "ELVATIXBookingCancelResult";
    /**
     * Reply key for STATE_CATEGORY_TRUCK.
     */
    public static String JSON_ELVATIXCatStatTrucResult = "ELVATIXCatStatTrucResult";
    public static String JSON_OutStationELVATIXCatStatTrucResult = "OutStationELVATIXCatStatTrucResult";
    public static String JSON_ELVATIXProdPriceResult = "ELVATIXProdPriceResult";
    /**
     * Reply key for OTP_REQUEST, and the only value here with a COALBPS prefix.
     */
    public static String JSON_COALBPSOTPRequestResult = "COALBPSOTPRequestResult";
    public static String JSON_ELVATIXLoginCheckExistPINResult = "ELVATIXLoginCheckExistPINResult";
    /**
     * Reply key for SEND_BOOKINGS_RESULT, a ServerLinks name that ends in RESULT even though it
     * holds a method name.
     */
    public static String JSON_ELVATIXSendBookingResult = "ELVATIXSendBookingResult";
    public static String JSON_ELVATIXAppShownotificationResult = "ELVATIXAppShownotificationResult";
    public static String JSON_ELVATIXResponseRequestResult = "ELVATIXResponseRequestResult";
    public static String JSON_ELVATIXRefundRequestResult = "ELVATIXRefundRequestResult";
    public static String JSON_ELVATIXBookingExtendListResult = "ELVATIXBookingExtendListResult";
    public static String JSON_ELVATIXBookingHistoryResult = "ELVATIXBookingHistoryResult";
    public static String JSON_ELVATIXBookingCancelListResult = "ELVATIXBookingCancelListResult";
    public static String JSON_ELVATIXFeedbackCommunicationResult = "ELVATIXFeedbackCommunicationResult";
    public static String JSON_ELVATIXInvoiceHistoryResult = "ELVATIXInvoiceHistoryResult";
    public static String JSON_ELVATIXPaymentHistoryResult = "ELVATIXPaymentHistoryResult";
    public static String JSON_ELVATIXResendSmsRequestResult = "ELVATIXResendSmsRequestResult";
    /**
     * The field name says UpdatePin, but the value is ELVATIXUpdateBookPinResult, the reply key
     * for UPDATE_PIN_NO.
     */
    public static String JSON_ELVATIXUpdatePinResult = "ELVATIXUpdateBookPinResult";
    public static String JSON_ELVATIXUpdateTruckResult = "ELVATIXUpdateTruckResult";
    /**
     * Reply key for CURRENT_VERSION; the value says Get, not Update.
     */
    public static String JSON_ELVATIXUpdateMobileVersionResult = "ELVATIXGetMobileVersionResult";
    /**
     * Despite the COALBPS in its name, the value is the ELVATIX reply key for LOGIN_PIN.
     */
    public static String JSON_COALBPSLOGINPINRequestResult = "ELVATIXLoginWithpinResult";
    public static String JSON_ELVATIXSourceLocationResult = "ELVATIXSourceLocationResult";
    public static String JSON_ELVATIXContactLinkResult = "ELVATIXContactLinkResult";
    /**
     * Reply key for GENERAL_INFO, which keeps the App part.
     */
    public static String JSON_ELVATIXAppInfoResult = "ELVATIXAppInfoResult";
    /**
     * Reply key for CONTACT_US; the line above serves CONTACT_LINK.
     */
    public static String JSON_ELVATIXCustomerContactLinkResult = "ELVATIXCustomerContactLinkResult";
    public static String JSON_ELVATIXProdListResult = "ELVATIXProdListResult";

    // Shared Preference key
    public static String DEVICE_TOKEN = "device_token";
    /**
     * Boolean preference that AutoLogout sets to false when its timer finishes.
     */
    public static String USER_SIGNED_IN = "signed_in";
    /**
     * The value is spelled auo_logged_out, and stored flags are found only by this exact string,
     * so keep it as it is. AutoLogout sets it to true after clearing data.
     */
    public static String USER_AUTO_LOGGED_OUT = "auo_logged_out";
    /**
     * The value starts with cst_, not cust_, so match it exactly when reading the customer number.
     */
    public static String CUSTOMER_NO = "cst_no";
    public static String CUSTOMER_MOBILE1 = "cust_mobile1";
    public static String CUSTOMER_MOBILE2 = "cust_mobile2";
    public static String CUSTOMER_EMAIL = "cust_email";
    public static String CUSTOMER_STATE_CODE = "cust_state_code";
    public static String CUSTOMER_STATE = "cust_state";
    public static String COMPANY_NAME = "company_name";
    public static String COMPANY_AUC_PWD = "cmp_auc_pwd";
    public static String COMPANY_AUC_ID = "cmp_auc_id";
    public static String CUSTOMER_CITY_CODE = "cust_city_code";
    public static String CUSTOMER_CITY= "cust_city";
    public static String CUSTOMER_ZIP = "cust_zip";
    public static String CUSTOMER_TIN_NO = "tin_no";
    public static String CUSTOMER_COUNTRY_CODE="cust_country_code";
    public static String CUSTOMER_COUNTRY= "cust_country";
    public static String CUSTOMER_MJ_CUSTOMER_CODE= "mj_cust_code";
    public static String CUSTOMER_SHIPPING_ADDRESS= "cust_shipping_addr";
    public static String CUSTOMER_TISCO_CODE = "cust_tisco_code";
    public static String CUSTOMER_MJ_SAP = "cust_mj_sap";
    public static String CUSTOMER_TISCO_SAP_CODE = "tisco_sap_code";
    public static String CUSTOMER_REGION= "cust_region";
    public static String CUSTOMER_ADDRESS = "cust_addr";
    public static String CUSTOMER_IDENTITY = "cust_identity";
    public static String CUSTOMER_PAN_NO = "cust_pan_no";
    public static String CUSTOMER_LOCATION_ID = "customer_location_id";
    public static String CUSTOMER_LOCATION_NAME = "customer_location_name";
    /**
     * These three values are in mixed case, unlike the snake-case keys above, and preference keys
     * are case-sensitive.
     */
    public static String CUSTOMER_TAX_ID = "TaxId";
    public static String CUSTOMER_CATEGORY_ID = "Category_id";
    public static String CUSTOMER_CATEGORY_NAME = "Category_name";
    public static String CUSTOMER_LOCATION = "customer_location";

    //Selected Product Preference Key
    public static String SELECTED_PRODUCT_ID = "product_id";
    public static String SELECTED_PRODUCT_DO_NO = "do_no";
    public static String SELECTED_PRODUCT_NAME = "product_name";
    public static String SELECTED_PRODUCT_BALANCE_AMOUNT = "balance_amount";
    public static String SELECTED_PRODUCT_RECONCILIATION_DATE = "reconciliation_date";
    public static String SELECTED_LOCATION_ID = "location_id";
    public static String SELECTED_LOCATION_NAME = "location_name";
    public static String SELECTED_SOURCE_ID = "source_id";
    public static String SELECTED_SOURCE_NAME = "source_name";
    /**
     * Like LICENSE_APPLICABLE and the dealer keys below, this value repeats the constant name in
     * upper case.
     */
    public static String LIMIT_APPLICABLE = "LIMIT_APPLICABLE";
    public static String GST_NUMBER = "gst_number";
    public static String LICENSE_APPLICABLE = "LICENSE_APPLICABLE";
    public static String DEALER_LICENSE_NUMBER = "DEALER_LICENSE_NUMBER";
    public static String DEALER_LICENSE_EXPIRY_DATE = "DEALER_LICENSE_EXPIRY_DATE";
    /**
     * The value is upper case while the field name is mixed case.
     */
    public static String Is_Reverse_Cam_Available_No = "IS_REVERSE_CAM_AVAILABLE_NO";
    public static String SELECTED_PRODUCT_QUANTITY = "SELECTED_PRODUCT_QUANTITY";
    public static String SELECTED_PRODUCT_RATE = "SELECTED_PRODUCT_RATE";
    public static String SELECTED_PRODUCT_27C = "27c";
    public static String CURRENT_PERMIT_LIMIT = "CURRENT_PERMIT_LIMIT";
    public static String ON_PAUSE_TIME = "on_pause_time";
    public static String ON_RESUME_TIME = "on_resume_time";
    public static String IS_ON_DESTROYED = "is_on_destroyed";
    public static String BookingWindowStatus = "BookingWindowStatus";

    //Link service Shared Preference key
    public static String BROADCAST_OTP = "otp";

    //Fragment Preference keys
    public static String FragLeftMenu = "frag_left_menu";
    public static String LoginFragment = "login_fragment";
    public static String DashboardFragment = "dashboard_fragment";
    public static String SelectLocationProductFragment = "select_location_product_fragment";
    public static String BookingStatusFragment = "booking_status_fragment";
    public static String UnreadMessageFragment = "unread_message_fragment";
    public static String ListDialog = "list_dialog";
    public static String AddBackStatusFragment = "add_back_status_fragment";
    public static String ExtendBookingFragment = "extend_booking_fragment";
    public static String CancelBookingFragment = "cancel_booking_fragment";
    public static String MessageFragment = "message_fragment";
    public static String BookingHistoryFragment = "booking_history_fragment";
    public static String SendBookingFragment = "send_booking_fragment";
    public static String RefundFragment = "booking_status_fragment";
    public static String InvoiceHistoryFragment = "invoice_history_fragment";
    public static String PaymentHistoryFragment = "payment_history_fragment";
    public static String GeneralQueryFragment = "general_query_fragment";
    public static String GeneralQueryFromMjFragment = "general_query_from_mj_fragment";
    public static String RefundReplyFromMjFragment = "refund_reply_from_mj_fragment";
    /**
     * The value does not follow the field name: select_institutional_fragment.
     */
    public static String InstitutionalDashBoardFragment = "select_institutional_fragment";
    public static String VehicleTrackingFragment = "vehicle_tracking";

    //dynamic value
    public static String TRUCK_ID = "Id";
    public static String TRUCK_NAME = "Name";
    public static String STATE_ID = "Id";
    public static String STATE_NAME = "Name";
    public static String CATEGORY_ID = "Id";
    public static String CATEGORY_NAME = "Name";
    /**
     * The only field with no initializer, so it stays null until some code assigns it; because it
     * is static, one value is shared across the whole app.
     */
    public static String categoryId;
}
