/*
 * Stand-in for the booking web service's message and account-history endpoints: notifications
 * (by date range, and the unread ones, which are then marked read), general queries to MJ and
 * their replies, refund requests and their replies, invoice history and payment history.
 * Part of the stand-in server, see StubServer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.date;
import static stubserver.StubServer.groupBy;
import static stubserver.StubServer.inRange;
import static stubserver.StubServer.now;
import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

final class MessageEndpoints {

    private static final String NO_CUSTOMER = "No registered customer has this SAP code";

    private MessageEndpoints() {
    }

    static void register(StubServer s) {
        s.register("ELVATIXAppShownotification", "ELVATIXAppShownotificationResult", req -> notifications(s, req));
        s.register("ELVATIXAppGetNotificationUnreadMessageDetails", "ELVATIXAppGetNotificationUnreadMessageDetailsResult",
                req -> unread(s, req));
        s.register("ELVATIXAppCustomerContactLink", "ELVATIXCustomerContactLinkResult", req -> newQuery(s, req));
        s.register("ELVATIXAppFeedbackCommunication", "ELVATIXFeedbackCommunicationResult", req -> queries(s, req));
        s.register("ELVATIXAppRefundRequest", "ELVATIXRefundRequestResult", req -> newRefund(s, req));
        s.register("ELVATIXResponseRequest", "ELVATIXResponseRequestResult", req -> refunds(s, req));
        s.register("ELVATIXInvoiceHistory", "ELVATIXInvoiceHistoryResult", req -> invoices(s, req));
        s.register("ELVATIXPaymentHistory", "ELVATIXPaymentHistoryResult", req -> payments(s, req));
    }

    /** The customer's notifications dated FromDate..ToDate, newest first. */
    private static JsonObject notifications(StubServer s, JsonObject req) {
        String sap = str(req, "Customer_Id").trim();
        if (s.customerBySap(sap) == null) {
            return message(result("002", NO_CUSTOMER));
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : newestFirst(s.rows("notifications", "SAPCode", sap), "NotificationDate")) {
            if (inRange(str(n, "NotificationDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                list.add(notification(n));
            }
        }
        JsonObject r = message(result("001", list.size() == 0 ? "No notifications in the selected dates" : "Success"));
        r.add("notificationList", list);
        return r;
    }

    /** The customer's unread notifications, newest first; once answered they count as read. */
    private static JsonObject unread(StubServer s, JsonObject req) {
        String sap = str(req, "Customer_Id").trim();
        if (s.customerBySap(sap) == null) {
            return message(result("002", NO_CUSTOMER));
        }
        JsonArray list = new JsonArray();
        for (JsonObject n : newestFirst(s.rows("notifications", "SAPCode", sap), "NotificationDate")) {
            if (str(n, "IsRead").equals("0")) {
                list.add(notification(n));
                n.addProperty("IsRead", "1");
            }
        }
        JsonObject r = message(result("001", list.size() == 0 ? "No unread notifications" : "Success"));
        r.add("notificationList", list);
        return r;
    }

    /** A general query to MJ; its Receipt_Number finds it later through ELVATIXAppFeedbackCommunication. */
    private static JsonObject newQuery(StubServer s, JsonObject req) {
        String sap = str(req, "SAPCode").trim();
        if (s.customerBySap(sap) == null) {
            return result("002", NO_CUSTOMER);
        }
        if (str(req, "Query").trim().isEmpty()) {
            return result("003", "Please enter your query");
        }
        JsonObject q = new JsonObject();
        q.addProperty("Receipt_Number", String.format("GQ%06d", s.next("Query")));
        q.addProperty("CustomerID", sap);
        q.addProperty("ContactQuery", str(req, "Query"));
        q.addProperty("Response", "");
        q.addProperty("CreatedDate", now());
        q.addProperty("ResponseDateTime", "");
        s.table("queries").add(q);
        JsonObject r = message(result("001", "Your query has been sent to MJ"));
        r.addProperty("Receipt_Number", str(q, "Receipt_Number"));
        return r;
    }

    /** The customer's queries by Receipt_Number and/or CreatedDate in FromDate..ToDate, grouped by day. */
    private static JsonObject queries(StubServer s, JsonObject req) {
        List<JsonObject> children = new ArrayList<>();
        String receipt = str(req, "Receipt_Number").trim();
        for (JsonObject q : newestFirst(s.rows("queries", "CustomerID", str(req, "CustID").trim()), "CreatedDate")) {
            if ((receipt.isEmpty() || receipt.equalsIgnoreCase(str(q, "Receipt_Number")))
                    && inRange(str(q, "CreatedDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject c = new JsonObject();
                c.addProperty("ContactQuery", str(q, "ContactQuery"));
                c.addProperty("CreatedDate", date(str(q, "CreatedDate"), "dd/MM/yyyy HH:mm"));
                c.addProperty("CustomerID", str(q, "CustomerID"));
                c.addProperty("Receipt_Number", str(q, "Receipt_Number"));
                c.addProperty("Response", str(q, "Response"));
                c.addProperty("ResponseDateTime", date(str(q, "ResponseDateTime"), "dd/MM/yyyy HH:mm"));
                children.add(c);
            }
        }
        JsonObject r = result("001", children.isEmpty() ? "No queries found" : "Success");
        r.add("FeedbackCommunication", groupBy(children, c -> str(c, "CreatedDate").substring(0, 10), "CreatedDate", "FeedbackCommunicationList"));
        return r;
    }

    /** A refund request; its ReceiptNumber finds it later through ELVATIXResponseRequest as RefundRequestID. */
    private static JsonObject newRefund(StubServer s, JsonObject req) {
        String sap = str(req, "SAPCode").trim();
        if (s.customerBySap(sap) == null) {
            return result("002", NO_CUSTOMER);
        }
        BigDecimal amount = amount(str(req, "RefundAmount"));
        if (amount == null || amount.signum() <= 0) {
            return result("003", "Please enter a valid refund amount");
        }
        String balance = str(req, "BalanceAmount");
        for (JsonObject d : s.rows("deliveryOrders", "SAPCode", sap)) {
            if (str(d, "DONumber").equals(str(req, "DoNumber").trim())) {
                balance = str(d, "Balance");
            }
        }
        BigDecimal available = amount(balance);
        if (available != null && amount.compareTo(available) > 0) {
            return result("004", "Refund amount cannot be more than the balance amount");
        }
        JsonObject f = new JsonObject();
        f.addProperty("RefundRequestID", String.format("RF%06d", s.next("Refund")));
        f.addProperty("SAPCode", sap);
        f.addProperty("CustomerName", str(req, "CustomerName"));
        f.addProperty("DoNumber", str(req, "DoNumber"));
        f.addProperty("BalanceAmount", balance);
        f.addProperty("RefundAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        f.addProperty("ReconciledFormDate", reconciled(str(req, "ReconciledDate")));
        f.addProperty("ReconciledToDate", LocalDate.now().toString());
        f.addProperty("CustomerMobile", str(req, "CustomerMobile"));
        f.addProperty("RequestDate", now());
        f.addProperty("RefundResponse", "");
        f.addProperty("RefundResponseDate", "");
        s.table("refunds").add(f);
        JsonObject r = result("001", "Your refund request has been sent");
        r.addProperty("ReceiptNumber", str(f, "RefundRequestID"));
        return r;
    }

    /** The customer's refund requests by RefundRequestID and/or RequestDate in FromDate..ToDate, grouped by day. */
    private static JsonObject refunds(StubServer s, JsonObject req) {
        List<JsonObject> children = new ArrayList<>();
        String id = str(req, "RefundRequestID").trim();
        for (JsonObject f : newestFirst(s.rows("refunds", "SAPCode", str(req, "CustomerSAPCode").trim()), "RequestDate")) {
            if ((id.isEmpty() || id.equalsIgnoreCase(str(f, "RefundRequestID")))
                    && inRange(str(f, "RequestDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject c = new JsonObject();
                c.addProperty("CustomerName", str(f, "CustomerName"));
                c.addProperty("DoNumber", str(f, "DoNumber"));
                c.addProperty("ReconciledFormDate", shown(str(f, "ReconciledFormDate"), "dd/MM/yyyy"));
                c.addProperty("ReconciledToDate", shown(str(f, "ReconciledToDate"), "dd/MM/yyyy"));
                c.addProperty("RefundAmount", str(f, "RefundAmount"));
                c.addProperty("RefundRequestID", str(f, "RefundRequestID"));
                c.addProperty("RefundResponse", str(f, "RefundResponse"));
                c.addProperty("RefundResponseDate", date(str(f, "RefundResponseDate"), "dd/MM/yyyy HH:mm"));
                c.addProperty("RequestDate", date(str(f, "RequestDate"), "dd/MM/yyyy HH:mm"));
                children.add(c);
            }
        }
        JsonObject r = result("001", children.isEmpty() ? "No refund requests found" : "Success");
        r.add("RefundRequest_List", groupBy(children, c -> str(c, "RequestDate").substring(0, 10), "RequestDate", "RefundRequestSortList"));
        return r;
    }

    /** The customer's invoices dated FromDate..ToDate, grouped by day. */
    private static JsonObject invoices(StubServer s, JsonObject req) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject i : newestFirst(s.rows("invoices", "Cust_ID", str(req, "CustomerID").trim()), "InvoiceDate")) {
            if (inRange(str(i, "InvoiceDate"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject c = copy(i, "BillAmount", "CreatedBy", "Cust_ID", "DO", "InvoiceID", "InvoiceNo", "LiftedQuantity", "Prod_ID", "TruckNo");
                c.addProperty("CreatedDate", date(str(i, "CreatedDate"), "dd/MM/yyyy HH:mm"));
                c.addProperty("InvoiceDate", date(str(i, "InvoiceDate"), "dd/MM/yyyy"));
                children.add(c);
            }
        }
        JsonObject r = result("001", children.isEmpty() ? "No invoices in the selected dates" : "Success");
        r.add("Invoicehistory", groupBy(children, c -> str(c, "InvoiceDate"), "InvoiceDate", "InvoiceHstList"));
        return r;
    }

    /** The customer's money receipts dated FromDate..ToDate, grouped by day. */
    private static JsonObject payments(StubServer s, JsonObject req) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject p : newestFirst(s.rows("payments", "SAPCode", str(req, "CustomerID").trim()), "MR_Date")) {
            if (inRange(str(p, "MR_Date"), str(req, "FromDate"), str(req, "ToDate"))) {
                JsonObject c = copy(p, "Amount", "CESS", "CGST", "DO_Number", "IGST", "IsActive", "MR_ID", "MR_Number", "SGST", "TotalTax", "upload_by");
                c.addProperty("MR_Date", date(str(p, "MR_Date"), "dd/MM/yyyy"));
                c.addProperty("upload_dt", date(str(p, "upload_dt"), "dd/MM/yyyy HH:mm"));
                children.add(c);
            }
        }
        JsonObject r = result("001", children.isEmpty() ? "No payments in the selected dates" : "Success");
        r.add("Paymenthistory", groupBy(children, c -> str(c, "MR_Date"), "PaymentDate", "PaymentHstList"));
        return r;
    }

    // ----- helpers -----

    private static JsonObject notification(JsonObject n) {
        JsonObject item = new JsonObject();
        item.addProperty("Message", str(n, "Message"));
        item.addProperty("NotificationDate", date(str(n, "NotificationDate"), "dd/MM/yyyy HH:mm"));
        return item;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String dateKey) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).reversed());
        return rows;
    }

    private static JsonObject copy(JsonObject row, String... keys) {
        JsonObject c = new JsonObject();
        for (String key : keys) {
            c.addProperty(key, str(row, key));
        }
        return c;
    }

    /** Copies Msg into Message, which the notification screens read. */
    private static JsonObject message(JsonObject r) {
        r.addProperty("Message", str(r, "Msg"));
        return r;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The refund's ReconciledDate (dd-MM-yyyy, or yyyy-MM-dd when the DO has none) stored as yyyy-MM-dd; other text kept. */
    private static String reconciled(String text) {
        for (String pattern : new String[] {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return text.trim();
    }

    /** A stored date in the pattern, or the text as stored when it is no date. */
    private static String shown(String stored, String pattern) {
        String d = date(stored, pattern);
        return d.isEmpty() ? stored : d;
    }
}
