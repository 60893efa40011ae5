/*
 * Covers the shop's home screen and where it leads: its special offers and product groups, a
 * group's products and the search over them, the full list of offers, and a banner's item page
 * through to ordering. openShop logs in and opens the home before each test, then waits for the
 * page and its group list to load so the tests can read counts straight away. One test gives the
 * full offers list thirty offers of its own, so that it reaches a row the list has reused.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.special_all.SpecialAll;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Set again before each test by openShop.
     */
    private Activity shop;

    @Before
    public void openShop() throws Exception {
        ShopRun.login("0012345678", "1234");
        shop = ShopRun.open(Shop.class, new Intent());
        // The tests read both lists straight away, so setup waits until the scroll view is visible
        // and the group list has an adapter.
        AppHost.waitFor(() -> shop.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                && ((RecyclerView) shop.findViewById(R.id.list_category)).getAdapter() != null, 30);
    }

    @Test
    public void homeShowsTheSpecialOffersAndTheGroups() {
        // The home is expected to show 2 special offers and 3 groups, and the two names below must
        // appear on it.
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.list_special)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) shop.findViewById(R.id.list_category)).getAdapter().getItemCount());
        ShopRun.waitShown(shop, "شلوار فرم");
        ShopRun.waitShown(shop, "کتاب کمک‌آموزشی");
    }

    @Test
    public void aGroupShowsItsProductsAndTheSearchNarrowsThem() throws Exception {
        // The "all groups" link opens the list of groups.
        shop.findViewById(R.id.txt_category_all).performClick();
        Activity groups = ShopRun.next(shop);
        RecyclerView list = groups.findViewById(R.id.list_products);
        AppHost.waitFor(() -> list.getChildCount() == 3, 10);
        // The group rows open through the list's touch listener, so ShopRun.tap sends a down and
        // up gesture instead of calling performClick.
        ShopRun.tap(list.getChildAt(0));
        Activity products = ShopRun.next(groups);
        RecyclerView grid = products.findViewById(R.id.activity_products_recyclerView);
        // The first group is expected to hold four products.
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 4, 30);
        ShopRun.waitShown(products, "خودکار آبی");
        ((EditText) products.findViewById(R.id.activity_products_edtSearch)).setText("مداد");
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 1, 10);
    }

    @Test
    public void showAllListsEveryOfferOfTheHome() throws Exception {
        shop.findViewById(R.id.txt_special_all).performClick();
        Activity all = ShopRun.next(shop);
        // The screen started from "show all" must hold 10 offers.
        assertEquals(10, ((RecyclerView) all.findViewById(R.id.lst_specialAll)).getAdapter().getItemCount());
    }

    /** An offer whose price is not a number still shows and opens itself on a row that showed another. */
    @Test
    public void anOfferWithAWordForAPriceShowsAndOpensItselfOnAReusedRow() throws Exception {
        // Thirty offers are enough to put position 29 beyond the first screen, so its row has
        // already shown another offer; only the last one has a word in place of its price.
        JSONArray offers = new JSONArray();
        for (int i = 1; i <= 30; i++) {
            offers.put(new JSONObject().put("image", "").put("name", "کالای " + i).put("price", i == 30 ? "توافقی" : "1000")
                    .put("consumer_price", "1200").put("thing__id", String.valueOf(i)));
        }
        Activity all = ShopRun.open(SpecialAll.class, new Intent().putExtra("jsonArray", offers.toString()));
        RecyclerView list = all.findViewById(R.id.lst_specialAll);
        // Scrolling only queues layout work, and idling the main looper binds position 29 so that
        // findViewHolderForAdapterPosition can find it.
        list.scrollToPosition(29);
        ShadowLooper.idleMainLooper();

        View row = list.findViewHolderForAdapterPosition(29).itemView;
        assertEquals("کالای 30", ((TextView) row.findViewById(R.id.txt_nameProduct_special)).getText().toString());
        row.findViewById(R.id.cons_favorite_products).performClick();
        // The started screen must carry this row's own offer, not the one the row showed before.
        assertEquals("کالای 30", shadowOf(all).getNextStartedActivity().getStringExtra("name_product"));
    }

    @Test
    public void aBannerOrdersItsItem() throws Exception {
        // The second banner image opens its item page, which must be GeneralActivityForTypes.
        shop.findViewById(R.id.img_type2).performClick();
        Activity item = ShopRun.next(shop);
        assertEquals(GeneralActivityForTypes.class, item.getClass());
        ShopRun.waitShown(item, "مداد مشکی (بسته ۱۲ عددی)");
        // After one tap on plus, the page must show 120,000 as its total.
        item.findViewById(R.id.btn_positive).performClick();
        ShopRun.waitShown(item, "120,000");
        item.findViewById(R.id.cons_sabade_Kharid).performClick();
        // The order's success message appears on the item page itself.
        ShopRun.waitShown(item, "خرید شما با موفقیت ثبت شد");
    }
}
