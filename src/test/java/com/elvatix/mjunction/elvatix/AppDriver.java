package com.elvatix.mjunction.elvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.ServerLinks;
import support.StaticVariables;

/**
 * Drives the app under Robolectric as a user would, against a fresh stand-in server.
 */
public class AppDriver {

    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        ServerLinks.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper, its clock and the background requests until the value is there. */
    public static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the screen did not get there in time");
    }

    /** Starts the activity that the app asked for last, which must be of the expected class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Skips the permission request, which is no screen of the app.
            return started != null && started.getComponent() != null ? started : null;
        });
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        return waitFor(() -> {
            @SuppressWarnings("unchecked")
            T fragment = (T) activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed() ? fragment : null;
        });
    }

    /** Signs in on the login screen by OTP, as a user would, and returns the main screen. */
    public static MainActivity signIn(StubServer server, String mobile, String sapCode, String firstScreenTag) {
        return signIn(server, Robolectric.buildActivity(MainActivity.class).setup(), mobile, sapCode, firstScreenTag);
    }

    /** The same, on an activity whose controller can then turn the phone. */
    public static MainActivity signIn(StubServer server, ActivityController<MainActivity> controller, String mobile, String sapCode,
            String firstScreenTag) {
        MainActivity activity = controller.get();
        View login = fragment(activity, StaticVariables.LoginFragment).getView();
        type(login, R.id.et_mobile_no, mobile);
        type(login, R.id.et_cust_id, sapCode);
        click(login, R.id.iv_generate);
        waitFor(() -> login.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        type(login, R.id.et_otp, server.lastOtp(mobile, sapCode));
        click(login, R.id.iv_submit);
        fragment(activity, firstScreenTag);
        return activity;
    }

    /** The date that many days from today, as the screens show it (dd/MM/yyyy). */
    public static String shownDate(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // A user waits for the screen's requests to end (and can't tap past their progress dialogs).
        waitFor(AppDriver::requestsEnded);
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    static boolean requestsEnded() {
        return requestsIdle() && noWaitDialogShows();
    }

    /** No request runs or waits, and the main looper has handled every reply. */
    static boolean requestsIdle() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    static boolean noWaitDialogShows() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /**
     * Starts a request and leaves the screen while it runs, as a user would: back cancels the
     * progress dialog, then this view of the activity is tapped (or, with 0, back pressed again).
     * The server holds its reply until the screen has gone, so the reply reaches a screen no longer
     * shown.
     */
    public static void leaveDuringRequest(StubServer server, Activity activity, Runnable request, int id) {
        synchronized (server) {
            request.run();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            progress.cancel();
            if (id == 0) {
                activity.onBackPressed();
            } else {
                activity.findViewById(id).performClick();
            }
            activity.getFragmentManager().executePendingTransactions();
            // The screen's exit animation ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        waitFor(AppDriver::requestsEnded);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert on show, waiting for the request before it to end. */
    public static String alert() {
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tv_msg) != null ? latest : null;
        });
        String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        View ok = dialog.findViewById(R.id.tv_Ok);
        if (ok != null) {
            ok.performClick();
        }
        return message;
    }

    /** Taps the date field and sets the date in the DatePickerDialog it opens, as a user would. */
    public static void pickDate(View root, int field, LocalDate date) {
        click(root, field);
        DatePickerDialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the button on through its handler, so the app's listener runs on idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The refusals of the history screens that take up to seven days between two dates (tv_from_date,
     * tv_to_date, tv_submit): no dates, one date only, from after to, more than seven days.
     */
    public static void refusesMissingReversedAndLongRanges(Activity activity, View screen) {
        LocalDate today = LocalDate.now();
        click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_date), alert());
        pickDate(screen, R.id.tv_to_date, today.minusDays(2));
        click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_from_date), alert());
        pickDate(screen, R.id.tv_from_date, today.minusDays(1));
        click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_from_date_greater_than_to_date), alert());
        pickDate(screen, R.id.tv_from_date, today.minusDays(10));
        click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_date_rate_exceed_7_days), alert());

        click(activity.getWindow().getDecorView(), R.id.iv_refresh);
        pickDate(screen, R.id.tv_from_date, today.minusDays(3));
        click(screen, R.id.tv_submit);
        assertEquals(activity.getString(R.string.text_select_to_date), alert());
    }

    /** The texts of the views with these ids in one row, joined by spaces. */
    public static String row(View row, int... ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            joined.append(joined.length() == 0 ? "" : " ").append(text(row, id));
        }
        return joined.toString();
    }

    /** The rows laid out in the list once it is on show, each as row(child, ids). */
    public static List<String> rows(View screen, int listId, int... ids) {
        ViewGroup list = waitFor(() -> {
            ViewGroup shown = screen.findViewById(listId);
            return shown.getVisibility() == View.VISIBLE && shown.getChildCount() > 0 ? shown : null;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i), ids));
        }
        return rows;
    }

    /**
     * The groups of the expandable list once it is on show, as its adapter draws them: the group
     * row's date (tv_date), then each child as row(child, ids), e.g. "16/12/2026: a 1; b 2".
     */
    public static List<String> groups(View screen, int listId, int... ids) {
        ExpandableListView list = waitFor(() -> {
            ExpandableListView shown = screen.findViewById(listId);
            return shown.getVisibility() == View.VISIBLE && shown.getExpandableListAdapter() != null ? shown : null;
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder group = new StringBuilder(text(adapter.getGroupView(g, true, null, list), R.id.tv_date));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                group.append(c == 0 ? ": " : "; ").append(row(adapter.getChildView(g, c, false, null, list), ids));
            }
            groups.add(group.toString());
        }
        return groups;
    }

    /** The message of the yes/no question on show (alert_dialog_two_button), answered yes. */
    public static String confirm() {
        return answer(R.id.tv_yes);
    }

    /** The message of the yes/no question on show, answered with this button (tv_yes or tv_no). */
    public static String answer(int button) {
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tv_yes) != null ? latest : null;
        });
        String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return message;
    }

    /** Picks the row showing this text in the pick-list dialog (ListDialog) on show. */
    public static void pick(Activity activity, String text) {
        View row = waitFor(() -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(StaticVariables.ListDialog);
            if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                return null;
            }
            return findRow((ListView) dialog.getDialog().findViewById(R.id.lv_list), R.id.tv_item, text);
        });
        row.performClick();
    }

    /** The row on screen of a list whose view with this id shows the text, or null. */
    public static View findRow(ViewGroup list, int id, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Chooses location, source and product (opening the product screen if need be); returns the loaded dashboard. */
    public static View chooseProduct(Activity activity, String location, String source, String product) {
        if (activity.getFragmentManager().findFragmentByTag(StaticVariables.SelectLocationProductFragment) == null) {
            click(activity.getWindow().getDecorView(), R.id.iv_location);
        }
        View screen = fragment(activity, StaticVariables.SelectLocationProductFragment).getView();
        click(screen, R.id.et_location);
        pick(activity, location);
        click(screen, R.id.et_source);
        pick(activity, source);
        click(screen, R.id.et_product);
        pick(activity, product);
        waitFor(() -> screen.findViewById(R.id.ll_product_price).getVisibility() == View.VISIBLE);
        click(screen, R.id.iv_procced);
        View dashboard = fragment(activity, StaticVariables.DashboardFragment).getView();
        waitFor(() -> !text(dashboard, R.id.tv_do_no).isEmpty());
        return dashboard;
    }
}
