/*
 * Drives the purchase of a subscription-only issue of Valley Weekly from the kiosk chooser, then
 * checks the issue page's price label and the purchases stored in the app's database. One
 * ContentServer serves the whole class, and after each test the billing inventory is cleared, so
 * every test starts with nothing owned. The first test buys through the dialog and sees the
 * purchase fail. The other two mark the subscription as owned before the issue pages open, then
 * check whether the server's verification unlocks the issue.
 */
package com.galdaro.visor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.PaidStore;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Buying an issue of Valley Weekly, which is sold by subscription. The store
 * stand-in answers unpaid; only these tests set it to paid, to see what a purchase unlocks once
 * the content server verifies it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {

    /**
     * The subscription's product id: it filters the stored purchases, it is the item owned in the
     * inventory, and it forms part of the failure message.
     */
    private static final String SKU = "demo.valley.month";
    /**
     * Compared exactly, leading space included, with the price label of a locked issue.
     */
    private static final String LOCKED = " Solo por suscripción";
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void unpaid() throws Exception {
        // Clears what the inventory from queryInventoryAsync owns; as an @After step it runs even
        // when a test fails, so an owned subscription does not carry into the next test.
        PaidStore.clear(VisorBillingService.getInstance().queryInventoryAsync());
    }

    @Test
    public void aPaidIssueOpensTheBuyDialogAndItsPurchaseEndsUnpaid() throws Exception {
        FragmentActivity main = openValley();
        assertTrue(Screens.settle(() -> shows(main, LOCKED), 5000));
        main.findViewById(R.id.single_cover).performClick();
        // The buy dialog is found by its fragment tag; its decor view is then read for its texts
        // and its product list.
        assertTrue(Screens.settle(() -> main.getSupportFragmentManager().findFragmentByTag("DialogBillingFragment") != null, 5000));
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogBillingFragment")).getDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).containsAll(List.of("Log in", "Buy")));

        ListView items = dialog.findViewById(R.id.billingListView);
        // Only the one subscription is offered; clicking its row at position 0 starts the
        // purchase.
        assertEquals(1, items.getCount());
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(Screens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("The purchase of " + SKU + " could not be completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed purchase the buy dialog is gone, the issue stays locked and nothing is
        // stored.
        assertFalse(dialog.isShown());
        assertEquals(LOCKED, price(main));
        assertTrue(purchases().isEmpty());
    }

    @Test
    public void aSubscriptionThatTheServerVerifiesUnlocksTheIssue() throws Exception {
        FragmentActivity main = start();
        // Owned before openValley, so the issue pages load with the subscription already in the
        // inventory; the purchase JSON names the same product id as SKU.
        PaidStore.own(VisorBillingService.getInstance().queryInventoryAsync(), SKU, "20240406",
                "{\"productId\":\"" + SKU + "\",\"purchaseState\":0}");
        openValley(main);
        assertTrue(Screens.settle(() -> "Purchased.".equals(price(main)), 10000));
        assertTrue(purchases().get(0).isVerified());
    }

    @Test
    public void aSubscriptionThatTheServerRefusesUnlocksNothing() throws Exception {
        FragmentActivity main = start();
        // Here the purchase JSON names a product id other than the owned SKU, and the test expects
        // the server to refuse it.
        PaidStore.own(VisorBillingService.getInstance().queryInventoryAsync(), SKU, "20240406",
                "{\"productId\":\"demo.valley.expired\",\"purchaseState\":0}");
        openValley(main);
        // Waits until the refused purchase is stored while the label is still locked, then lets
        // 500 ms more pass so that a late change of label would be caught.
        assertTrue(Screens.settle(() -> !purchases().isEmpty() && LOCKED.equals(price(main)), 10000));
        Screens.settle(() -> false, 500);
        assertFalse(purchases().get(0).isVerified());
        assertEquals(LOCKED, price(main));
    }

    /**
     * Opens the app against the server's root, not the account site, and waits until the chooser
     * shows Valley Weekly.
     */
    private static FragmentActivity start() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url), 15000));
        assertTrue(Screens.settle(() -> shows(main, "Valley Weekly"), 10000));
        return main;
    }

    private static FragmentActivity openValley() throws Exception {
        FragmentActivity main = start();
        openValley(main);
        return main;
    }

    private static void openValley(FragmentActivity main) throws InterruptedException {
        // The right-hand cover in the chooser opens Valley Weekly's issue pages; waiting for the
        // issue's title makes sure the pager is there.
        main.findViewById(R.id.handsetkiosk_fragment_right_cover).performClick();
        assertTrue(Screens.settle(() -> shows(main, "Week of 6 April North"), 10000));
    }

    /** The stored purchases of the subscription. */
    private static List<DBWrapper.BillingPurchase> purchases() {
        List<DBWrapper.BillingPurchase> purchases = DBWrapper.selectPurchased(SKU, null);
        // selectPurchased can return null, so callers always get a list and can use isEmpty and
        // get without a null check.
        return purchases != null ? purchases : List.of();
    }

    /** The price label of the first issue's page. */
    private static String price(FragmentActivity main) {
        View page = main.findViewById(R.id.single_cover);
        // findViewById searches a view and its descendants, so the walk climbs the parents of the
        // cover until it reaches the page that holds the price label.
        while (page.findViewById(R.id.single_price) == null) {
            page = (View) page.getParent();
        }
        return ((TextView) page.findViewById(R.id.single_price)).getText().toString();
    }

    private static boolean shows(FragmentActivity activity, String text) {
        return Screens.texts(activity).contains(text);
    }
}
