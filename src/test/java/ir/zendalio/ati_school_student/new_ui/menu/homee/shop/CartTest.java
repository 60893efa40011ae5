/*
 * Checks the cart, checkout, payment and invoice-history screens, logging in as one of two
 * students: one has items in the cart and an invoice, the other has an empty cart and no invoices.
 * Tests move between screens through ShopRun.next, which starts whatever the current screen
 * launched. Where a step must be refused, the test asserts that no screen was started. The payment
 * test plays the web view's part itself: it fetches the gateway URL without following redirects
 * and passes the Location it gets to the page's web view client.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.DialogKharidNahaee.KharidNahaee;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.WebViewPeyment.WebViewPeyment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor.Factor;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid.SabadeKharid;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Test
    public void theCartListsItsItemsDeletesOneAndGoesToCheckout() throws Exception {
        // Each test logs in itself because the tests use different accounts.
        ShopRun.login("0012345678", "1234");
        SabadeKharid cart = (SabadeKharid) ShopRun.open(SabadeKharid.class, new Intent());
        ListView list = cart.findViewById(R.id.lst_sabadeKharid);
        // At least two rows are needed so that one can be deleted and the cart can still be
        // checked out.
        AppHost.waitFor(() -> list.getChildCount() >= 2, 30);
        // The size and the first row's store_detail id are read before deleting, so the wait below
        // can expect one row fewer, e.g. 3 rows become 2.
        int items = cart.list_kharid.size();
        String first = cart.list_kharid.get(0).getStore_detail__id();
        list.getChildAt(0).findViewById(R.id.txt_delete).performClick();
        AppHost.waitFor(() -> cart.list_kharid.size() == items - 1, 30);
        // The deleted id must be gone from the model list, not only from the screen.
        assertTrue(cart.list_kharid.stream().noneMatch(row -> row.getStore_detail__id().equals(first)));
        cart.findViewById(R.id.cons_sabade_Kharid).performClick();
        // With items left in the cart, its button opens the checkout screen.
        assertEquals(KharidNahaee.class, ShopRun.next(cart).getClass());
    }

    @Test
    public void anEmptyCartAndNoInvoicesShowTheirMessages() throws Exception {
        // This account has nothing in its cart and no invoices.
        ShopRun.login("0012345679", "5678");
        Activity cart = ShopRun.open(SabadeKharid.class, new Intent());
        // The empty-list view becomes visible once the empty result has loaded, so only then is
        // the button pressed.
        AppHost.waitFor(() -> cart.findViewById(R.id.no_data_listkharid).getVisibility() == View.VISIBLE, 30);
        cart.findViewById(R.id.cons_sabade_Kharid).performClick();
        ShopRun.waitShown(cart, "لیست خرید خالی میباشد");
        // An empty cart must not start checkout.
        assertNull(shadowOf(cart).getNextStartedActivity());
        // The invoice history for the same account shows its no-invoice message instead of a list.
        ShopRun.waitShown(ShopRun.open(Factor.class, new Intent()), "فاکتوری برای نمایش وجود ندارد.");
    }

    @Test
    public void checkoutNeedsBothAddressAndPostalCode() throws Exception {
        ShopRun.login("0012345678", "1234");
        Activity checkout = ShopRun.open(KharidNahaee.class, new Intent());
        ((EditText) checkout.findViewById(R.id.edit_address_kharidNahaee)).setText("");
        // With the address empty, the address message comes first; the postal code is only
        // reported once an address is filled, so the checks run address first and then postal
        // code.
        checkout.findViewById(R.id.cons_sabade_Kharid).performClick();
        ShopRun.waitShown(checkout, "لطفا ادرس را وارد کنید");
        ((EditText) checkout.findViewById(R.id.edit_address_kharidNahaee)).setText("تهران، خیابان آزادی، پلاک ۱۰");
        checkout.findViewById(R.id.cons_sabade_Kharid).performClick();
        ShopRun.waitShown(checkout, "لطفا کدپستی را وارد کنید");
        // Neither refusal may start the payment screen.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void checkoutSendsTheAddressThenOpensPayment() throws Exception {
        ShopRun.login("0012345678", "1234");
        Activity checkout = ShopRun.open(KharidNahaee.class, new Intent());
        ((EditText) checkout.findViewById(R.id.edit_address_kharidNahaee)).setText("تهران، خیابان آزادی، پلاک ۱۰");
        ((EditText) checkout.findViewById(R.id.edit_CodePosti)).setText("1345678912");
        checkout.findViewById(R.id.cons_sabade_Kharid).performClick();
        // With both fields filled, checkout starts the payment page and finishes itself.
        assertEquals(WebViewPeyment.class, ShopRun.next(checkout).getClass());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void thePaymentPageEndsUnpaid() throws Exception {
        ShopRun.login("0012345678", "1234");
        Activity payment = ShopRun.open(WebViewPeyment.class, new Intent());
        WebView page = payment.findViewById(R.id.webview_);
        // The page is loaded with customer__id=5012 as its last query parameter.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("customer__id=5012"));
        // The web view's part: it asks the gateway for the page and is sent on to where it ends.
        HttpURLConnection gateway = (HttpURLConnection) new URL(url).openConnection();
        // With redirects turned off, the gateway's Location header can be read and handed to the
        // web view client, as the page itself would navigate.
        gateway.setInstanceFollowRedirects(false);
        // getHeaderField sends the request implicitly, and it returns null if the response has no
        // Location header.
        String end = gateway.getHeaderField("Location");
        // Given the end URL, the client must finish the payment screen with result code 10405.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, end);
        assertTrue(payment.isFinishing());
        assertEquals(10405, shadowOf(payment).getResultCode());
    }

    @Test
    public void theInvoiceHistoryListsEachInvoiceWithItsItems() throws Exception {
        ShopRun.login("0012345678", "1234");
        Activity history = ShopRun.open(Factor.class, new Intent());
        ExpandableListView list = history.findViewById(R.id.lstFactor);
        // Waiting for the adapter to be set marks when the invoices can be counted.
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null, 30);
        ExpandableListAdapter invoices = list.getExpandableListAdapter();
        // One invoice with two items is expected, and the text 2001 must appear among the views.
        assertEquals(1, invoices.getGroupCount());
        assertEquals(2, invoices.getChildrenCount(0));
        ShopRun.waitShown(history, "2001");
    }
}
