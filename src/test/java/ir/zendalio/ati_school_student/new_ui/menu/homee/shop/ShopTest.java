package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Activity shop;

    @Before
    public void openShop() throws Exception {
        ShopRun.login("0012345678", "1234");
        shop = ShopRun.open(Shop.class, new Intent());
        AppHost.waitFor(() -> shop.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                && ((RecyclerView) shop.findViewById(R.id.list_category)).getAdapter() != null, 30);
    }

    @Test
    public void homeShowsTheSpecialOffersAndTheGroups() {
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.list_special)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) shop.findViewById(R.id.list_category)).getAdapter().getItemCount());
        ShopRun.waitShown(shop, "شلوار فرم");
        ShopRun.waitShown(shop, "کتاب کمک‌آموزشی");
    }

    @Test
    public void aGroupShowsItsProductsAndTheSearchNarrowsThem() throws Exception {
        shop.findViewById(R.id.txt_category_all).performClick();
        Activity groups = ShopRun.next(shop);
        RecyclerView list = groups.findViewById(R.id.list_products);
        AppHost.waitFor(() -> list.getChildCount() == 3, 10);
        ShopRun.tap(list.getChildAt(0));
        Activity products = ShopRun.next(groups);
        RecyclerView grid = products.findViewById(R.id.activity_products_recyclerView);
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 4, 30);
        ShopRun.waitShown(products, "خودکار آبی");
        ((EditText) products.findViewById(R.id.activity_products_edtSearch)).setText("مداد");
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 1, 10);
    }

    @Test
    public void showAllListsEveryOfferOfTheHome() throws Exception {
        shop.findViewById(R.id.txt_special_all).performClick();
        Activity all = ShopRun.next(shop);
        assertEquals(10, ((RecyclerView) all.findViewById(R.id.lst_specialAll)).getAdapter().getItemCount());
    }

    @Test
    public void aBannerOrdersItsItem() throws Exception {
        shop.findViewById(R.id.img_type2).performClick();
        Activity item = ShopRun.next(shop);
        assertEquals(GeneralActivityForTypes.class, item.getClass());
        ShopRun.waitShown(item, "مداد مشکی (بسته ۱۲ عددی)");
        item.findViewById(R.id.btn_positive).performClick();
        ShopRun.waitShown(item, "120,000");
        item.findViewById(R.id.cons_sabade_Kharid).performClick();
        ShopRun.waitShown(item, "خرید شما با موفقیت ثبت شد");
    }
}
