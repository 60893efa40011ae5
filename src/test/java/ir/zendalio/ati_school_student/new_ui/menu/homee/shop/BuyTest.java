/*
 * Drives the shop's buying screens under Robolectric after a login as one student. One test adds a
 * product from its group's grid and checks that it appears in the cart. The others check two rules
 * on both the add-to-cart dialog and a banner item's page: a negative count is refused, and a
 * price with grouping commas still totals. Each step goes through ShopRun, which starts a screen
 * from an intent and waits until what it shows appears, so clicks only happen after the screen's
 * data has loaded.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category.Products;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.dialogAddToBuy.DialogAddProduct;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid.SabadeKharid;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * Runs before each test, so every screen opens with the same student's session.
     */
    @Before
    public void login() throws Exception {
        ShopRun.login("0012345678", "1234");
    }

    @Test
    public void aProductAddedFromItsGroupLandsInTheCart() throws Exception {
        // The "thing__id" extra picks the product group whose grid is loaded, and this test
        // expects four products in group "1".
        Activity products = ShopRun.open(Products.class, new Intent().putExtra("thing__id", "1"));
        RecyclerView grid = products.findViewById(R.id.activity_products_recyclerView);
        // Waiting for the rows to be laid out means index 0 exists before it is clicked.
        AppHost.waitFor(() -> grid.getChildCount() == 4, 30);
        // Clicking the first product's card starts the add-to-cart dialog, which next() waits for
        // and then starts.
        grid.getChildAt(0).findViewById(R.id.cons_favorite_products).performClick();
        Activity dialog = ShopRun.next(products);
        dialog.findViewById(R.id.btn_positive).performClick();
        dialog.findViewById(R.id.btn_positive).performClick();
        // waitShown matches a text view's whole text, so the total must read exactly 90,000 after
        // the two taps on plus.
        ShopRun.waitShown(dialog, "90,000");
        dialog.findViewById(R.id.cons_sabade_Kharid).performClick();
        // The dialog closes once the order is placed, and its result code and "response" extra are
        // checked next.
        AppHost.waitFor(dialog::isFinishing, 30);
        assertEquals(444, shadowOf(dialog).getResultCode());
        assertEquals("خرید شما با موفقیت ثبت شد", shadowOf(dialog).getResultIntent().getStringExtra("response"));
        // A freshly opened cart must list a row with the product's name, which shows the order was
        // kept and not only displayed.
        SabadeKharid cart = (SabadeKharid) ShopRun.open(SabadeKharid.class, new Intent());
        AppHost.waitFor(() -> cart.list_kharid.stream().anyMatch(row -> row.getName().equals("دفتر ۱۰۰ برگ")), 30);
    }

    /** The add-to-cart dialog of a product and the page of a banner's item, both at this price. */
    private static Activity[] productScreens(String price, String fakePrice) throws Exception {
        // Both screens get the same price pair, so one loop in each test checks the same rule on
        // both.
        Activity dialog = ShopRun.open(DialogAddProduct.class, new Intent().putExtra("name_product", "دفتر ۱۰۰ برگ")
                .putExtra("cost_product", price).putExtra("fakCost_product", fakePrice).putExtra("thing__id_type", "11"));
        // The banner page reads its extras under different keys and also takes image_type, here
        // empty.
        Activity item = ShopRun.open(GeneralActivityForTypes.class, new Intent().putExtra("name_type", "خودکار آبی")
                .putExtra("price_type", price).putExtra("consumer_price_type", fakePrice).putExtra("thing__id_type", "16")
                .putExtra("image_type", ""));
        return new Activity[]{dialog, item};
    }

    @Test
    public void aCountBelowOneIsRefused() throws Exception {
        // Each screen has -1 typed straight into its count field, which skips the plus and minus
        // buttons, and the cart button must answer with the refusal message.
        for (Activity screen : productScreens("45000", "50000")) {
            ((EditText) screen.findViewById(R.id.edit_tedad)).setText("-1");
            screen.findViewById(R.id.cons_sabade_Kharid).performClick();
            ShopRun.waitShown(screen, "تعداد کالا نباید از صفر کمتر باشد");
        }
    }

    @Test
    public void aPriceWithGroupingCommasCountsUp() throws Exception {
        // Prices arrive as "45,000" and "50,000", and two taps on plus must still show 2 × 45,000
        // = 90,000 on both screens.
        for (Activity screen : productScreens("45,000", "50,000")) {
            screen.findViewById(R.id.btn_positive).performClick();
            screen.findViewById(R.id.btn_positive).performClick();
            ShopRun.waitShown(screen, "90,000");
        }
    }
}
