/*
 * Stand-in for the booking web service's start-up and sign-in endpoints (app version, general
 * info, OTP, PIN login, PIN check, PIN create/reset). Part of the stand-in server, see StubServer.
 */
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

final class LoginEndpoints {

    /** The 30 profile fields the app stores after an OTP or PIN login, in the order it reads them. */
    static final String[] PROFILE = {
        "CategoryID", "CategoryName", "cmp_auc_id", "cmp_auc_pwd", "company_name", "cst_no", "cust_addr",
        "cust_city", "cust_city_code", "cust_country", "cust_country_code", "cust_email", "cust_identity",
        "cust_mj_sap", "cust_mobile1", "cust_mobile2", "cust_pan_no", "cust_region", "cust_shipping_addr",
        "cust_state", "cust_state_code", "cust_tisco_code", "cust_zip", "mj_cust_code", "tin_no",
        "tisco_sap_code", "LocationID", "LocationName", "TaxId", "GSTIN"
    };

    private static final String NO_CUSTOMER = "Mobile number and SAP code do not match any registered customer";

    private LoginEndpoints() {
    }

    static void register(StubServer s) {
        s.register("ELVATIXAppELVATIXGetMobileVersion", "ELVATIXGetMobileVersionResult", req -> version(s));
        s.register("ELVATIXAppInfo", "ELVATIXAppInfoResult", req -> info(s));
        s.register("ELVATIXAppOTPRequest", "COALBPSOTPRequestResult", req -> otp(s, req));
        s.register("ELVATIXAppLoginWithpin", "ELVATIXLoginWithpinResult", req -> loginWithPin(s, req));
        s.register("ELVATIXAppLoginCheckExistPIN", "ELVATIXLoginCheckExistPINResult", req -> checkPin(s, req));
        s.register("ELVATIXAppLoginCreatePIN", "LoginCreatePINResult", req -> createPin(s, req));
    }

    private static JsonObject version(StubServer s) {
        JsonObject r = result("001", "Success");
        r.addProperty("OldVersion", str(s.service(), "OldVersion"));
        return r;
    }

    private static JsonObject info(StubServer s) {
        JsonObject r = result("001", "Success");
        r.addProperty("InfoStatus", s.service().get("InfoStatus").getAsBoolean());
        r.addProperty("AppInfoHtml", str(s.service(), "AppInfoHtml"));
        return r;
    }

    /** OTPCount "0" sends a new OTP, "2" sends it again, "1" checks it and answers the profile. */
    private static JsonObject otp(StubServer s, JsonObject req) {
        String mobile = str(req, "MobileNo").trim();
        String sap = str(req, "SAPCode").trim();
        JsonObject customer = s.customer(mobile, sap);
        if (customer == null) {
            return result("002", NO_CUSTOMER);
        }
        switch (str(req, "OTPCount")) {
            case "0":
                s.newOtp(mobile, sap);
                return result("001", "OTP sent to your registered mobile number");
            case "2":
                s.resendOtp(mobile, sap);
                return result("001", "OTP sent again to your registered mobile number");
            case "1":
                if (!s.useOtp(mobile, sap, str(req, "OTP").trim())) {
                    return result("003", "Invalid OTP. Please enter the OTP sent to your mobile number");
                }
                return withProfile(result("001", "OTP verified"), customer);
            default:
                return result("004", "Invalid OTP request");
        }
    }

    private static JsonObject loginWithPin(StubServer s, JsonObject req) {
        JsonObject customer = s.customer(str(req, "MobileNo"), str(req, "SAPCode"));
        if (customer == null) {
            return result("002", NO_CUSTOMER);
        }
        String pin = str(customer, "PinNo");
        if (pin.isEmpty()) {
            return result("005", "No PIN has been created yet. Please create a PIN first");
        }
        if (!pin.equals(str(req, "PinNo"))) {
            return result("006", "Invalid PIN");
        }
        return withProfile(result("001", "Login successful"), customer);
    }

    /** "007" = no PIN yet, "001" = a PIN exists. */
    private static JsonObject checkPin(StubServer s, JsonObject req) {
        JsonObject customer = s.customer(str(req, "MobileNo"), str(req, "SAPCode"));
        if (customer == null) {
            return message(result("002", NO_CUSTOMER));
        }
        if (str(customer, "PinNo").isEmpty()) {
            return message(result("007", "No PIN exists yet for this customer. Please use Create PIN"));
        }
        return message(result("001", "A PIN already exists for this customer. Please use Reset PIN to change it"));
    }

    /** "001" = first PIN made, "009" = the PIN replaced. */
    private static JsonObject createPin(StubServer s, JsonObject req) {
        JsonObject customer = s.customer(str(req, "MobileNo"), str(req, "SAPCode"));
        if (customer == null) {
            return message(result("002", NO_CUSTOMER));
        }
        String pin = str(req, "PinNo");
        if (pin.isEmpty()) {
            return message(result("003", "PIN is missing"));
        }
        boolean existed = !str(customer, "PinNo").isEmpty();
        customer.addProperty("PinNo", pin);
        return existed
                ? message(result("009", "Your PIN has been reset successfully"))
                : message(result("001", "Your PIN has been created successfully"));
    }

    private static JsonObject withProfile(JsonObject r, JsonObject customer) {
        for (String key : PROFILE) {
            r.addProperty(key, str(customer, key));
        }
        return r;
    }

    /** Copies Msg into Message, which the PIN screens read. */
    private static JsonObject message(JsonObject r) {
        r.addProperty("Message", str(r, "Msg"));
        return r;
    }
}
