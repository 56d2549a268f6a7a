/*
 * Holds the service base address and the method names the app calls on it, each a public static
 * non-final string that any code can reassign. Each method's reply is read under a result key kept
 * in StaticVariables.
 */
package support;

/**
 * Server link definitions
 */

public class ServerLinks {

    /**
     * Ends in a slash, so a method name such as LOGIN can be joined to it directly.
     */
    public static String BASE_URL = "https://api.booking.example/ServiceELVATIX.svc/";

    /**
     * Each name has a result key in StaticVariables, mostly formed by dropping "App" and adding
     * "Result": ELVATIXAppDashBoard gives ELVATIXDashBoardResult.
     */
    public static String LOGIN = "ELVATIXAppLogin";
    /**
     * Its result key, ELVATIXLoginWithpinResult, is held in JSON_COALBPSLOGINPINRequestResult.
     */
    public static String LOGIN_PIN = "ELVATIXAppLoginWithpin";
    /**
     * Its result key is LoginCreatePINResult, without the ELVATIX prefix.
     */
    public static String CREATE_RESET_PIN = "ELVATIXAppLoginCreatePIN";
    /**
     * The prefix appears twice here, and the result key is ELVATIXGetMobileVersionResult.
     */
    public static String CURRENT_VERSION = "ELVATIXAppELVATIXGetMobileVersion";
    public static String CONTACT_US = "ELVATIXAppCustomerContactLink";
    public static String CONTACT_LINK = "ELVATIXAppContactLink";
    /**
     * Its result key keeps the App part: ELVATIXAppInfoResult.
     */
    public static String GENERAL_INFO = "ELVATIXAppInfo";
    public static String DASHBOARD = "ELVATIXAppDashBoard";
    public static String PRODUCT_LOCATION = "ELVATIXAppLocProd";
    public static String SOURCE_LOCATION = "ELVATIXAppSourceLocation";
    public static String PRODUCT_LIST = "ELVATIXAppProdList";
    public static String PRODUCT_PRICE = "ELVATIXAppProdPrice";
    public static String BOOKINGS_STATUS = "ELVATIXAppBookingStatus";
    /**
     * Its result key is the whole name plus Result:
     * ELVATIXAppGetNotificationUnreadMessageDetailsResult.
     */
    public static String UNREAD_NOTIFICATION_LIST = "ELVATIXAppGetNotificationUnreadMessageDetails";
    /**
     * Its result key keeps App as well: ELVATIXAppShownotificationResult.
     */
    public static String MESSAGE_HISTORY_LIST = "ELVATIXAppShownotification";
    public static String ADD_BACK_STATUS = "ELVATIXAppAddBack";
    public static String EXTEND_BOOKING = "ELVATIXAppBookingExtend";
    public static String CANCEL_BOOKING = "ELVATIXAppBookingCancel";
    /**
     * Its result key uses a different prefix: COALBPSOTPRequestResult.
     */
    public static String OTP_REQUEST = "ELVATIXAppOTPRequest";
    public static String STATE_CATEGORY_TRUCK = "ELVATIXAppCatStatTruc";
    /**
     * The result key puts OutStation first: OutStationELVATIXCatStatTrucResult.
     */
    public static String TRUCK_OUTSTATION = "ELVATIXAppOutStationCatStatTruc";
    public static String CHECK_PIN = "ELVATIXAppLoginCheckExistPIN";
    public static String SEND_BOOKINGS_RESULT = "ELVATIXAppSendBooking";

    public static String EXTEND_BOOKING_LIST = "ELVATIXAppBookingExtendList";
    public static String CANCEL_BOOKING_LIST = "ELVATIXAppBookingCancelList";
    public static String BOOKING_HISTORY_LIST = "ELVATIXAppBookingHistory";
    /**
     * Has no "App" part, and its result key is ELVATIXInvoiceHistoryResult.
     */
    public static String INVOICE_HISTORY_LIST = "ELVATIXInvoiceHistory";
    /**
     * Like INVOICE_HISTORY_LIST, it has no App part; its result key is
     * ELVATIXPaymentHistoryResult.
     */
    public static String PAYMENT_HISTORY_LIST = "ELVATIXPaymentHistory";
    /**
     * Its result key follows the usual rule: ELVATIXFeedbackCommunicationResult.
     */
    public static String MJ_GENERAL_QUERY_RESPONSE = "ELVATIXAppFeedbackCommunication";
    public static String REFUND_REQUEST = "ELVATIXAppRefundRequest";
    public static String MJ_REFUND_REQUEST_RESPONSE = "ELVATIXResponseRequest";
    public static String RESEND_SMS = "ELVATIXResendSmsRequest";
    public static String INSTITUTIONAL_DASHBOARD = "ELVATIXAppDashBoardFooter";
    /**
     * Its result key, ELVATIXUpdateBookPinResult, is held in JSON_ELVATIXUpdatePinResult.
     */
    public static String UPDATE_PIN_NO = "ELVATIXAppUpdateBookPin";
    public static String UPDATE_TRUCK = "ELVATIXAppUpdateTruck";
    /**
     * Its result key keeps App: ELVATIXAppGetUnReadNotificationCountResult.
     */
    public static String UNREAD_NOTIFICATION_COUNT = "ELVATIXAppGetUnReadNotificationCount";
    /**
     * Uses a COALBPS prefix instead of ELVATIX.
     */
    public static String VEHICLE_TRACKING_SYSTEM = "COALBPSAPPTruckBookingNo";
    public static String VEHICLE_TRACKING_SYSTEM_VTS_DETAILS = "ELVATIXAppVtsDetails";
}
