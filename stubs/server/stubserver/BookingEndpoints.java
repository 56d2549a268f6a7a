/*
 * Stand-in for the booking web service's picker, dashboard and booking endpoints (locations and
 * sources, product list and price, product and institutional dashboards, unread count, truck /
 * driver / capacity lists, send booking, booking status, SMS resend, truck and PIN update, query
 * to MJ on a rejected booking, add-back status). Part of the stand-in server, see StubServer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.date;
import static stubserver.StubServer.groupBy;
import static stubserver.StubServer.now;
import static stubserver.StubServer.result;
import static stubserver.StubServer.str;

final class BookingEndpoints {

    /** The keys of a booking row in the booking status list, in the order the app reads them. */
    private static final String[] STATUS_ROW = {
        "BookingConfirmationID", "BookingID", "BookingStatus", "DONumber", "Quantity", "Reason", "ReceiptNo",
        "TruckNo", "Driving_LicenseNo", "Flag", "BookPinNo"
    };

    /** ReceiptNo = this prefix (12 chars) + the 6-digit booking number. */
    private static final String RECEIPT_PREFIX = "ELVRCPT-2425";

    private BookingEndpoints() {
    }

    static void register(StubServer s) {
        s.register("ELVATIXAppSourceLocation", "ELVATIXSourceLocationResult", req -> sourceLocation(s, req));
        s.register("ELVATIXAppProdList", "ELVATIXProdListResult", req -> productList(s, req));
        s.register("ELVATIXAppProdPrice", "ELVATIXProdPriceResult", req -> productPrice(s, req));
        s.register("ELVATIXAppDashBoard", "ELVATIXDashBoardResult", req -> dashboard(s, req));
        s.register("ELVATIXAppDashBoardFooter", "ELVATIXDashBoardFooterResult", req -> dashboardFooter(s, req));
        s.register("ELVATIXAppGetUnReadNotificationCount", "ELVATIXAppGetUnReadNotificationCountResult", req -> unreadCount(s, req));
        s.register("ELVATIXAppCatStatTruc", "ELVATIXCatStatTrucResult", req -> catStatTruck(s, req));
        s.register("ELVATIXAppOutStationCatStatTruc", "OutStationELVATIXCatStatTrucResult", req -> outstationTrucks(s, req));
        s.register("ELVATIXAppSendBooking", "ELVATIXSendBookingResult", req -> sendBooking(s, req));
        s.register("ELVATIXAppBookingStatus", "ELVATIXBookingStatusResult", req -> bookingStatus(s, req));
        s.register("ELVATIXResendSmsRequest", "ELVATIXResendSmsRequestResult", req -> resendSms(s, req));
        s.register("ELVATIXAppUpdateTruck", "ELVATIXUpdateTruckResult", req -> updateTruck(s, req));
        s.register("ELVATIXAppContactLink", "ELVATIXContactLinkResult", req -> contactLink(s, req));
        s.register("ELVATIXAppUpdateBookPin", "ELVATIXUpdateBookPinResult", req -> updatePin(s, req));
        s.register("ELVATIXAppAddBack", "ELVATIXAddBackResult", req -> addBack(s, req));
    }

    // ----- location, source, product, price -----

    /** All locations and all sources (the app does not filter sources by location). */
    private static JsonObject sourceLocation(StubServer s, JsonObject req) {
        if (s.customerBySap(str(req, "SAPCode")) == null) {
            return result("002", "No customer found for SAP code " + str(req, "SAPCode"));
        }
        JsonObject r = result("001", "Success");
        r.add("LocationList", s.table("locations").deepCopy());
        r.add("SourceList", s.table("sources").deepCopy());
        return r;
    }

    /** The products priced at the location and source, in the order of the price table. */
    private static JsonObject productList(StubServer s, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonObject price : prices(s, str(req, "LocationID"), str(req, "SourceID"), "")) {
            JsonObject p = row(s, "products", "ProductID", str(price, "ProductID"));
            if (p != null) {
                list.add(p.deepCopy());
            }
        }
        JsonObject r = result("001", "Success");
        r.add("Product_List", list);
        return r;
    }

    /** The price row; DO_Y_N tells whether the customer holds a delivery order for the choice. */
    private static JsonObject productPrice(StubServer s, JsonObject req) {
        List<JsonObject> found = prices(s, str(req, "LocationID"), str(req, "SourceID"), str(req, "ProductID"));
        if (found.isEmpty()) {
            return result("002", "No price is available for the selected product");
        }
        JsonObject price = found.get(0);
        JsonObject list = new JsonObject();
        boolean hasDo = !deliveryOrders(s, str(req, "CustID"), req).isEmpty();
        list.addProperty("DO_Y_N", hasDo ? "Yes" : "No");
        for (String key : new String[] {"Rate", "GST_Y_N", "GST", "CESS", "TotalAmount", "ED", "TaxPercent"}) {
            list.addProperty(key, str(price, key));
        }
        JsonObject r = result("001", "Success");
        r.add("ProductPrice_List", list);
        return r;
    }

    // ----- dashboards and unread count -----

    /** The customer's delivery order for the chosen product/location/source (empty ones match any). */
    private static JsonObject dashboard(StubServer s, JsonObject req) {
        List<JsonObject> dos = deliveryOrders(s, str(req, "SAPCode"), req);
        if (dos.isEmpty()) {
            return result("002", "No delivery order found for the selected location, source and product");
        }
        return summary(dos.get(0));
    }

    /** The same summary plus one DashboardList row per matching delivery order (institutional). */
    private static JsonObject dashboardFooter(StubServer s, JsonObject req) {
        List<JsonObject> dos = deliveryOrders(s, str(req, "SAPCode"), req);
        if (dos.isEmpty()) {
            JsonObject r = result("002", "No delivery order found for this customer");
            r.add("DashboardList", new JsonArray());
            return r;
        }
        JsonObject r = summary(dos.get(0));
        JsonArray list = new JsonArray();
        for (JsonObject d : dos) {
            JsonObject item = new JsonObject();
            item.addProperty("BalanceQty", str(d, "BalanceQty"));
            item.addProperty("DONumber", str(d, "DONumber"));
            item.addProperty("MTDSalesQty", str(d, "MTDSalesQty"));
            item.addProperty("OnDateSalesQty", str(d, "OnDateSalesQty"));
            item.addProperty("YTDSalesQty", str(d, "YTDSalesQty"));
            item.addProperty("ProductName", str(row(s, "products", "ProductID", str(d, "ProductID")), "ProductName"));
            item.addProperty("BasePrice", str(d, "Rate"));
            item.addProperty("DoValidity", date(str(d, "DoValidity"), "dd/MM/yyyy"));
            list.add(item);
        }
        r.add("DashboardList", list);
        return r;
    }

    private static JsonObject summary(JsonObject d) {
        JsonObject r = result("001", "Success");
        for (String key : new String[] {"Balance", "DONumber", "DocValid", "Quantity", "Rate"}) {
            r.addProperty(key, str(d, key));
        }
        String reconciled = str(d, "ReconciledDate");
        if (reconciled.isEmpty()) {
            r.add("ReconciledDate", JsonNull.INSTANCE);
        } else {
            r.addProperty("ReconciledDate", date(reconciled, "dd/MM/yyyy"));
        }
        r.addProperty("LicenseNo", str(d, "LicenseNo"));
        r.addProperty("LicenseValidity", date(str(d, "LicenseValidity"), "dd/MM/yyyy"));
        for (String key : new String[] {"PermitLimit", "LicenseApplicable", "LimitApplicable", "IsReverseCamAvailableNo", "BookingWindowStatus"}) {
            r.addProperty(key, str(d, key));
        }
        return r;
    }

    private static JsonObject unreadCount(StubServer s, JsonObject req) {
        int unread = 0;
        for (JsonObject n : s.rows("notifications", "SAPCode", str(req, "Customer_Id").trim())) {
            if (str(n, "IsRead").equals("0")) {
                unread++;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("UnRead", String.valueOf(unread));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject r = result("001", "Success");
        r.add("notificationList", list);
        return r;
    }

    // ----- truck, driver, capacity, state, category lists -----

    private static JsonObject catStatTruck(StubServer s, JsonObject req) {
        String sap = str(req, "SAPCode").trim();
        if (s.customerBySap(sap) == null) {
            return result("002", "No customer found for SAP code " + sap);
        }
        JsonObject r = result("001", "Success");
        List<String> customers = new ArrayList<>();
        customers.add(sap);
        addTrucksAndDrivers(s, r, customers);
        r.add("CapacityList", s.table("capacities").deepCopy());
        r.add("StateList", s.table("states").deepCopy());
        r.add("CategoryList", s.table("categories").deepCopy());
        return r;
    }

    /** The app posts no body here, so this answers the trucks and drivers of all outstation customers. */
    private static JsonObject outstationTrucks(StubServer s, JsonObject req) {
        List<String> customers = new ArrayList<>();
        for (JsonElement e : s.table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "LocationName").equals("Local")) {
                customers.add(str(c, "tisco_sap_code"));
            }
        }
        JsonObject r = result("001", "Success");
        addTrucksAndDrivers(s, r, customers);
        return r;
    }

    private static void addTrucksAndDrivers(StubServer s, JsonObject r, List<String> customers) {
        JsonArray trucks = new JsonArray();
        JsonArray drivers = new JsonArray();
        for (String sap : customers) {
            for (JsonObject t : s.rows("trucks", "SAPCode", sap)) {
                JsonObject item = new JsonObject();
                item.addProperty("Id", str(t, "Id"));
                item.addProperty("TruckNo", str(t, "TruckNo"));
                trucks.add(item);
            }
            for (JsonObject d : s.rows("drivers", "SAPCode", sap)) {
                JsonObject item = new JsonObject();
                item.addProperty("DriverLicenscid", str(d, "DriverLicenscid"));
                item.addProperty("Driving_LicenseNo", str(d, "Driving_LicenseNo"));
                drivers.add(item);
            }
        }
        r.add("TruckList", trucks);
        r.add("DriverList", drivers);
    }

    // ----- bookings -----

    /** Adds a Pending booking on the delivery order; the reply carries its new ReceiptNo. */
    private static JsonObject sendBooking(StubServer s, JsonObject req) {
        JsonObject d = row(s, "deliveryOrders", "DONumber", str(req, "DONumber").trim());
        if (d == null) {
            return message(result("002", "Invalid DO number"));
        }
        String mobile = str(req, "MobileNo").trim();
        if (mobile.length() == 12 && mobile.startsWith("91")) {
            mobile = mobile.substring(2);
        }
        if (s.customer(mobile, str(d, "SAPCode")) == null) {
            return message(result("002", "Mobile number is not registered for DO " + str(d, "DONumber")));
        }
        if (!str(d, "BookingWindowStatus").equalsIgnoreCase("Open")) {
            return message(result("002", "Booking window is closed"));
        }
        if (str(d, "DocValid").equalsIgnoreCase("NO")) {
            return message(result("002", "DO is not valid for booking"));
        }
        String truck = str(req, "TruckNo").trim();
        if (truck.isEmpty() || truck.equals("N") || str(req, "Quantity").trim().isEmpty() || str(req, "BookPinNo").trim().isEmpty()) {
            return message(result("002", "Truck number, capacity and PIN are required"));
        }
        String receipt;
        do {
            receipt = RECEIPT_PREFIX + String.format("%06d", s.next("BookingNo"));
        } while (row(s, "bookings", "ReceiptNo", receipt) != null);
        String bookingId;
        do {
            bookingId = String.valueOf(s.next("BookingID"));
        } while (row(s, "bookings", "BookingID", bookingId) != null);
        JsonObject b = new JsonObject();
        b.addProperty("BookingID", bookingId);
        b.addProperty("ReceiptNo", receipt);
        b.addProperty("BookingConfirmationID", "");
        b.addProperty("SAPCode", str(d, "SAPCode"));
        b.addProperty("DONumber", str(d, "DONumber"));
        b.addProperty("ProductID", str(d, "ProductID"));
        b.addProperty("SourceID", str(d, "SourceID"));
        b.addProperty("LocationID", str(d, "LocationID"));
        b.addProperty("BookingDate", now());
        b.addProperty("ConfirmedTime", "");
        b.addProperty("Quantity", str(req, "Quantity").trim());
        b.addProperty("TruckNo", truck);
        b.addProperty("Driving_LicenseNo", str(req, "Driving_LicenseNo").trim());
        b.addProperty("BookPinNo", str(req, "BookPinNo").trim());
        b.addProperty("BookingStatus", "Pending");
        b.addProperty("Reason", "");
        b.addProperty("Flag", "0");
        b.addProperty("AddBackStatus", "");
        b.addProperty("CategoryID", str(req, "CategoryId"));
        b.addProperty("StateID", str(req, "StateId"));
        b.addProperty("IsReverseCamAvailable", str(req, "IsReverseCamAvailable"));
        b.add("Tracking", JsonNull.INSTANCE);
        s.table("bookings").add(b);
        JsonObject r = message(result("001", "Success"));
        r.addProperty("ReceiptNo", receipt);
        return r;
    }

    /** The customer's bookings for the chosen product/location/source, grouped by day, newest first. */
    private static JsonObject bookingStatus(StubServer s, JsonObject req) {
        String sap = str(req, "SAPCode").trim();
        if (s.customerBySap(sap) == null) {
            return result("002", "No customer found for SAP code " + sap);
        }
        List<JsonObject> bookings = new ArrayList<>();
        for (JsonObject b : s.rows("bookings", "SAPCode", sap)) {
            if (matches(b, "ProductID", req) && matches(b, "LocationID", req) && matches(b, "SourceID", req)) {
                bookings.add(b);
            }
        }
        bookings.sort(Comparator.comparing((JsonObject b) -> str(b, "BookingDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : bookings) {
            JsonObject item = new JsonObject();
            item.addProperty("BookingDate", date(str(b, "BookingDate"), "dd/MM/yyyy"));
            for (String key : STATUS_ROW) {
                item.addProperty(key, str(b, key));
            }
            rows.add(item);
        }
        JsonObject r = result("001", "Success");
        r.add("StatusList", groupBy(rows, row -> str(row, "BookingDate"), "BookingDate", "BookingDetailsList"));
        return r;
    }

    /** "Sends" the confirmation SMS of an approved booking again (printed on the console). */
    private static JsonObject resendSms(StubServer s, JsonObject req) {
        JsonObject b = row(s, "bookings", "BookingConfirmationID", str(req, "BkdId").trim());
        if (b == null || str(req, "BkdId").trim().isEmpty() || !str(b, "SAPCode").equals(str(req, "Custid").trim())) {
            return message(result("002", "No booking found with confirmation number " + str(req, "BkdId")));
        }
        if (!str(b, "BookingStatus").equals("Approved")) {
            return message(result("002", "Only an approved booking has a confirmation SMS"));
        }
        JsonObject c = s.customerBySap(str(b, "SAPCode"));
        System.out.println("[stub-server] SMS to " + str(c, "cust_mobile1") + ": Booking " + str(b, "BookingConfirmationID")
                + " confirmed for truck " + str(b, "TruckNo") + ", " + str(b, "Quantity") + " MT. Booking PIN " + str(b, "BookPinNo")
                + "-ELVATIX.");
        return message(result("001", "SMS sent again to your registered mobile number"));
    }

    /** Puts the truck on an approved booking whose truck is still "Pending" (found by confirmation number). */
    private static JsonObject updateTruck(StubServer s, JsonObject req) {
        String confirmation = str(req, "BookingID").trim();
        JsonObject b = confirmation.isEmpty() ? null : row(s, "bookings", "BookingConfirmationID", confirmation);
        JsonObject c = b == null ? null : s.customerBySap(str(b, "SAPCode"));
        if (b == null || !str(c, "cust_mobile1").equals(str(req, "MobileNo").trim())) {
            return message(result("002", "No booking found with confirmation number " + confirmation));
        }
        if (!str(b, "BookingStatus").equals("Approved") || !str(b, "TruckNo").equals("Pending")) {
            return message(result("002", "The truck of this booking has already been entered"));
        }
        String truck = str(req, "TruckNo").trim();
        if (truck.isEmpty()) {
            return message(result("002", "Please enter the truck number"));
        }
        b.addProperty("TruckNo", truck);
        return message(result("001", "Success"));
    }

    /** A query to MJ on a rejected booking: kept as a query of the customer; the booking's Flag becomes "1". */
    private static JsonObject contactLink(StubServer s, JsonObject req) {
        String sap = str(req, "SAPCode").trim();
        JsonObject b = row(s, "bookings", "ReceiptNo", str(req, "ReceiptNumber").trim());
        if (b == null || !str(b, "SAPCode").equals(sap)) {
            return message(result("002", "No booking found with receipt number " + str(req, "ReceiptNumber")));
        }
        if (!str(b, "BookingStatus").equals("Rejected") || !str(b, "Flag").equals("0")) {
            return message(result("002", "A query has already been sent for this booking"));
        }
        if (str(req, "Query").trim().isEmpty()) {
            return message(result("002", "Please enter your query"));
        }
        JsonObject q = new JsonObject();
        q.addProperty("Receipt_Number", String.format("GQ%06d", s.next("Query")));
        q.addProperty("CustomerID", sap);
        q.addProperty("ContactQuery", str(req, "Query"));
        q.addProperty("Response", "");
        q.addProperty("CreatedDate", now());
        q.addProperty("ResponseDateTime", "");
        q.addProperty("DONumber", str(b, "DONumber"));
        q.addProperty("BookingReceiptNo", str(b, "ReceiptNo"));
        s.table("queries").add(q);
        b.addProperty("Flag", "1");
        return message(result("001", "Your query has been sent to MJ"));
    }

    /** "099" = PIN changed, "091" = the booking cannot take a new PIN. */
    private static JsonObject updatePin(StubServer s, JsonObject req) {
        String id = str(req, "BookingID").trim();
        JsonObject b = id.isEmpty() ? null : row(s, "bookings", "BookingID", id);
        if (b == null) {
            return message(result("091", "No booking found with booking id " + id));
        }
        String status = str(b, "BookingStatus");
        if (status.equals("Rejected") || status.toLowerCase().contains("cancel")) {
            return message(result("091", "The PIN of a " + status.toLowerCase() + " booking cannot be changed"));
        }
        String pin = str(req, "BookPinNo").trim();
        if (pin.isEmpty()) {
            return message(result("002", "Please enter the new PIN"));
        }
        b.addProperty("BookPinNo", pin);
        return message(result("099", "Booking PIN updated successfully"));
    }

    /** The add-back status of a booking, found by confirmation number (or booking id); "" = none. */
    private static JsonObject addBack(StubServer s, JsonObject req) {
        String no = str(req, "BookingID").trim();
        JsonObject b = no.isEmpty() ? null : row(s, "bookings", "BookingConfirmationID", no);
        if (b == null && !no.isEmpty()) {
            b = row(s, "bookings", "BookingID", no);
        }
        if (b == null) {
            return message(result("002", "No booking found with confirmation number " + no));
        }
        JsonObject r = result("001", "Success");
        r.addProperty("Message", str(b, "AddBackStatus"));
        return r;
    }

    // ----- helpers -----

    private static List<JsonObject> prices(StubServer s, String location, String source, String product) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.rows("prices", "LocationID", location)) {
            if (str(p, "SourceID").equals(source) && (product.isEmpty() || str(p, "ProductID").equals(product))) {
                out.add(p);
            }
        }
        return out;
    }

    /** The customer's delivery orders for the request's ProductID, LocationID and SourceID (empty = any). */
    private static List<JsonObject> deliveryOrders(StubServer s, String sap, JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : s.rows("deliveryOrders", "SAPCode", sap.trim())) {
            if (matches(d, "ProductID", req) && matches(d, "LocationID", req) && matches(d, "SourceID", req)) {
                out.add(d);
            }
        }
        return out;
    }

    /** True when the request's value for the key is empty or equals the row's. */
    private static boolean matches(JsonObject row, String key, JsonObject req) {
        String want = str(req, key).trim();
        return want.isEmpty() || want.equals(str(row, key));
    }

    private static JsonObject row(StubServer s, String table, String key, String value) {
        List<JsonObject> rows = s.rows(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Copies Msg into Message, which these callers read as well. */
    private static JsonObject message(JsonObject r) {
        r.addProperty("Message", str(r, "Msg"));
        return r;
    }
}
