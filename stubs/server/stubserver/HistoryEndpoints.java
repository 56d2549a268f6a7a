/*
 * Stand-in for the booking web service's endpoints on existing bookings: the extend and cancel
 * lists and actions, the booking history, and vehicle tracking (bookings whose truck entered the
 * transport park, and the stage times of one). All read and change the "bookings" table that
 * sending a booking adds to. Part of the stand-in server, see StubServer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.date;
import static stubserver.StubServer.groupBy;
import static stubserver.StubServer.inRange;
import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

final class HistoryEndpoints {

    /** The tracking stages in the order the app reads them. */
    private static final String[] STAGES = {
        "B_TPEntryTime", "C_TPExitTime", "D_PlantEntryTime", "E_EntryTime", "F_ExitTime", "G_PlantExitTime",
        "H_InvoicePreparedTime", "J_InvoiceQty", "I_InvoiceNo"
    };

    private HistoryEndpoints() {
    }

    static void register(StubServer s) {
        s.register("ELVATIXAppBookingExtendList", "ELVATIXBookingExtendListResult", req -> extendList(s, req));
        s.register("ELVATIXAppBookingExtend", "ELVATIXBookingExtendResult", req -> extend(s, req));
        s.register("ELVATIXAppBookingCancelList", "ELVATIXBookingCancelListResult", req -> cancelList(s, req));
        s.register("ELVATIXAppBookingCancel", "ELVATIXBookingCancelResult", req -> cancel(s, req));
        s.register("ELVATIXAppBookingHistory", "ELVATIXBookingHistoryResult", req -> history(s, req));
        s.register("COALBPSAPPTruckBookingNo", "ELVATIXGetTruckBookingNoResult", req -> truckBookingNos(s, req));
        s.register("ELVATIXAppVtsDetails", "ELVATIXGetVtsDetailsResult", req -> vtsDetails(s, req));
    }

    /** The customer's pending and approved bookings; Flag "0" = may still be extended. */
    private static JsonObject extendList(StubServer s, JsonObject req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : bookings(s, req, str(req, "SAPCode"))) {
            if (open(b)) {
                rows.add(b);
            }
        }
        return statusList(rows, "No bookings to extend");
    }

    private static JsonObject extend(StubServer s, JsonObject req) {
        JsonObject b = booking(s, req);
        if (b == null) {
            return result("002", "Booking not found");
        }
        if (!open(b) || !str(b, "Flag").equals("0")) {
            return result("003", "This booking cannot be extended");
        }
        b.addProperty("Flag", "1");
        return result("001", "Your booking " + number(b) + " has been extended");
    }

    /** Pending and approved bookings whose truck has not yet entered the transport park. */
    private static JsonObject cancelList(StubServer s, JsonObject req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : bookings(s, req, str(req, "SAPCode"))) {
            if (cancellable(b)) {
                rows.add(b);
            }
        }
        return statusList(rows, "No bookings to cancel");
    }

    private static JsonObject cancel(StubServer s, JsonObject req) {
        JsonObject b = booking(s, req);
        if (b == null) {
            return result("002", "Booking not found");
        }
        if (!cancellable(b)) {
            return result("003", "This booking cannot be cancelled");
        }
        b.addProperty("BookingStatus", "Cancelled");
        b.addProperty("Reason", "Self Cancelled");
        b.addProperty("Flag", "1");
        return result("001", "Your booking " + number(b) + " has been cancelled");
    }

    /** Bookings made in FromDate..ToDate, grouped by day. */
    private static JsonObject history(StubServer s, JsonObject req) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject b : bookings(s, req, str(req, "CustID"))) {
            if (inRange(str(b, "BookingDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject c = new JsonObject();
                boolean approved = str(b, "BookingStatus").equals("Approved");
                c.addProperty("BookingConfirmation_Number", approved ? str(b, "BookingConfirmationID") : str(b, "ReceiptNo"));
                c.addProperty("BookingID", str(b, "BookingID"));
                c.addProperty("BookingDate", date(str(b, "BookingDate"), "dd/MM/yyyy"));
                c.addProperty("BookingRequest_Time", date(str(b, "BookingDate"), "dd/MM/yyyy HH:mm"));
                c.addProperty("Confirmed_Time", date(str(b, "ConfirmedTime"), "dd/MM/yyyy HH:mm"));
                c.addProperty("Quantity", str(b, "Quantity"));
                c.addProperty("TruckNo", str(b, "TruckNo"));
                c.addProperty("app_rej_status", str(b, "BookingStatus"));
                c.addProperty("BookPinNo", str(b, "BookPinNo"));
                children.add(c);
            }
        }
        JsonObject r = result("001", children.isEmpty() ? "No bookings in the selected dates" : "Success");
        r.add("BookingHistory", groupBy(children, c -> str(c, "BookingDate"), "BookingDate", "BookingHistoryList"));
        return r;
    }

    /** Bookings made in FromDate..ToDate whose truck has entered the transport park. */
    private static JsonObject truckBookingNos(StubServer s, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonObject b : bookings(s, req, str(req, "SAPCode"))) {
            if (!str(tracking(b), "B_TPEntryTime").isEmpty()
                    && inRange(str(b, "BookingDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject item = new JsonObject();
                item.addProperty("BookingTruckNo", str(b, "TruckNo"));
                item.addProperty("ReceiptNo", str(b, "ReceiptNo"));
                list.add(item);
            }
        }
        JsonObject r = list.size() == 0
                ? result("002", "No truck has entered the transport park for bookings in the selected dates")
                : result("001", "Success");
        r.add("TruckBookingNoList", list);
        return r;
    }

    /** Stage times of the booking whose 6-character booking number is ReceiptNo, as "dd/MM/yy HH:mm". */
    private static JsonObject vtsDetails(StubServer s, JsonObject req) {
        JsonObject found = null;
        for (JsonObject b : s.rows("bookings", "SAPCode", str(req, "SAPCode").trim())) {
            if (number(b).equals(str(req, "ReceiptNo").trim())) {
                found = b;
            }
        }
        JsonObject t = tracking(found);
        JsonArray list = new JsonArray();
        JsonObject r;
        if (found == null) {
            r = result("002", "Booking not found");
        } else if (str(t, "B_TPEntryTime").isEmpty()) {
            r = result("002", "The truck has not entered the transport park yet");
        } else {
            JsonObject item = new JsonObject();
            for (String stage : STAGES) {
                boolean time = !stage.startsWith("I_") && !stage.startsWith("J_");
                item.addProperty(stage, time ? date(str(t, stage), "dd/MM/yy HH:mm") : str(t, stage));
            }
            list.add(item);
            r = result("001", "Success");
        }
        r.add("VtsDetailsList", list);
        return r;
    }

    // ----- helpers -----

    /** The customer's bookings for the request's product, location and source (an empty filter matches all), newest first. */
    private static List<JsonObject> bookings(StubServer s, JsonObject req, String sapCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : s.rows("bookings", "SAPCode", sapCode.trim())) {
            if (matches(b, req, "ProductID") && matches(b, req, "LocationID") && matches(b, req, "SourceID")) {
                out.add(b);
            }
        }
        out.sort(Comparator.comparing((JsonObject b) -> str(b, "BookingDate")).reversed());
        return out;
    }

    private static boolean matches(JsonObject b, JsonObject req, String key) {
        String wanted = str(req, key).trim();
        return wanted.isEmpty() || wanted.equals(str(b, key));
    }

    /** The customer's booking named by DONumber and ReceiptNumber, or null. */
    private static JsonObject booking(StubServer s, JsonObject req) {
        for (JsonObject b : s.rows("bookings", "SAPCode", str(req, "SAPCode").trim())) {
            if (str(b, "ReceiptNo").equals(str(req, "ReceiptNumber").trim()) && str(b, "DONumber").equals(str(req, "DONumber").trim())) {
                return b;
            }
        }
        return null;
    }

    private static boolean open(JsonObject b) {
        String status = str(b, "BookingStatus");
        return status.equals("Pending") || status.equals("Approved");
    }

    private static boolean cancellable(JsonObject b) {
        return open(b) && str(tracking(b), "B_TPEntryTime").isEmpty();
    }

    private static JsonObject tracking(JsonObject b) {
        JsonElement t = b == null ? null : b.get("Tracking");
        return t != null && t.isJsonObject() ? t.getAsJsonObject() : null;
    }

    /** The 6-character booking number: characters 12..17 of the ReceiptNo. */
    private static String number(JsonObject b) {
        String receipt = str(b, "ReceiptNo");
        return receipt.length() >= 18 ? receipt.substring(12, 18) : receipt;
    }

    /** A StatusList reply with the 8 fields the extend and cancel screens read. */
    private static JsonObject statusList(List<JsonObject> rows, String emptyMsg) {
        JsonArray list = new JsonArray();
        for (JsonObject b : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("BookingDate", date(str(b, "BookingDate"), "dd/MM/yyyy"));
            for (String key : new String[] {"BookingStatus", "DONumber", "Flag", "Quantity", "Reason", "ReceiptNo", "TruckNo"}) {
                item.addProperty(key, str(b, key));
            }
            list.add(item);
        }
        JsonObject r = result("001", rows.isEmpty() ? emptyMsg : "Success");
        r.add("StatusList", list);
        return r;
    }
}
