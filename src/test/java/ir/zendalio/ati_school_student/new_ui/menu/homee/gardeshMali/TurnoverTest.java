/*
 * Opens the turnover screen from its home card and checks the debts list, the total of chosen
 * debts in the text switcher, and the last-transactions screen. It checks the pay flow for one
 * debt or for the total, and that the payment callback deep link lands on the confirm-pay screen
 * with the failure message. The total() helper reads whichever switcher child is currently shown.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities.ConfirmPayActivity;

/**
 * The tall screen qualifier keeps enough rows attached as children, with real sizes, for
 * getChildAt(2) and the pay-button size check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TurnoverTest {

    @Test
    public void showsTheDebtsAndTotalsTheChosenOnes() throws Exception {
        Activity turnover = HomeCard.open(R.id.fragment_home_turnoverRoot);
        RecyclerView list = turnover.findViewById(R.id.activity_turnover_recyclerView);
        waitShown(list, "|شهریه|15,000,000|بدهکار|");
        waitShown(list, "|کتاب و لوازم|2,500,000|بدهکار|");
        // With nothing chosen, the total is every debt shown: 15,000,000 + 2,500,000 = 17,500,000.
        assertEquals("17,500,000", total(turnover));

        // A long press starts selection with only the pressed debt, so the total drops to that
        // row's 2,500,000.
        list.getChildAt(2).performLongClick();
        assertEquals("2,500,000", total(turnover));
        // Checking row 0 adds its 15,000,000, giving 17,500,000, and unchecking it takes it off
        // again.
        list.getChildAt(0).findViewById(R.id.payment_item_chbSelect).performClick();
        assertEquals("17,500,000", total(turnover));
        list.getChildAt(0).findViewById(R.id.payment_item_chbSelect).performClick();
        assertEquals("2,500,000", total(turnover));

        // Back first leaves selection mode, restoring the full total, instead of closing the
        // screen.
        turnover.onBackPressed();
        assertEquals("17,500,000", total(turnover));
        assertFalse(turnover.isFinishing());
    }

    @Test
    public void showsTheLastTransactions() throws Exception {
        Activity turnover = HomeCard.open(R.id.fragment_home_turnoverRoot);
        ((Toolbar) turnover.findViewById(R.id.activity_turnover_toolbar)).getMenu().performIdentifierAction(R.id.action_show_last_turnover, 0);
        Activity last = HomeCard.next(turnover).get();
        RecyclerView list = last.findViewById(R.id.activity_last_ten_turnover_recyclerView);

        waitShown(list, "کتاب‌های کمک‌آموزشی|1403/07/10|شماره سند:|1005|بدهکار|2500000|");
        // The list holds exactly five transactions.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void payingOneDebtOrTheTotalSaysThereIsNoGateway() throws Exception {
        Activity turnover = HomeCard.open(R.id.fragment_home_turnoverRoot);
        RecyclerView list = turnover.findViewById(R.id.activity_turnover_recyclerView);
        waitShown(list, "|کتاب و لوازم|2,500,000|");

        View payOne = list.getChildAt(2).findViewById(R.id.payment_item_btnPay);
        // The button must be laid out with a non-zero size, not merely present, for the tap below
        // to mean anything.
        assertTrue(payOne.isShown() && payOne.getWidth() > 0 && payOne.getHeight() > 0);
        assertEquals("پرداخت|", HomeCard.shown(payOne));
        payOne.performClick();
        Activity pay = HomeCard.next(turnover).get();
        EditText amount = pay.findViewById(R.id.fragment_confirm_pay_edtPayingAmount);
        // The amount field starts with the debt's raw amount, and its description starts with the
        // debt's title.
        assertEquals("2500000", amount.getText().toString());
        assertEquals("کتاب و لوازم", ((TextView) pay.findViewById(R.id.fragment_confirm_pay_edtPaymentDescription)).getText().toString());
        amount.setText("1234567");
        // Typed amounts are reformatted with thousands separators, and Persian digits are turned
        // into Latin ones, so ۲۵۰۰۰۰۰ reads 2,500,000.
        assertEquals("1,234,567", amount.getText().toString());
        amount.setText("۲۵۰۰۰۰۰");
        assertEquals("2,500,000", amount.getText().toString());
        pay.findViewById(R.id.fragment_confirm_pay_btnPay).performClick();
        // No payment gateway is set up for this user, so confirming only shows the toast.
        assertEquals("در حال حاضر درگاه پرداختی برای شما تعریف نشده است", ShadowToast.getTextOfLatestToast());

        turnover.findViewById(R.id.activity_turnover_btnPay).performClick();
        Intent all = HomeCard.started(turnover);
        // The total button passes the formatted total of all debts to the screen it starts.
        assertEquals("17,500,000", all.getStringExtra("payment_amount"));
    }

    @Test
    public void theGatewaysCallbackShowsThePaymentFailed() throws Exception {
        // The callback carries Authority and Status=OK, yet the test expects the failure message
        // for it.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("atischoolstudent://payment?Authority=000000000000000000000000000000012345&Status=OK"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The component is resolved through the package manager, so the manifest's intent filter
        // decides which activity handles the link.
        Activity result = AppHost.start(callback.setComponent(AppHost.prepare().getPackageManager().resolveActivity(callback, 0)
                .activityInfo.getComponentName())).get();

        assertEquals(ConfirmPayActivity.class, result.getClass());
        waitShown(result.findViewById(R.id.activity_confirm_pay_fragmentHost), result.getString(R.string.payment_failed_message));
    }

    /** The total the switcher shows. */
    private static String total(Activity turnover) {
        // A TextSwitcher keeps two children, and only getCurrentView() holds the text on screen.
        return ((TextView) ((TextSwitcher) turnover.findViewById(R.id.activity_turnover_txtTotalCostSwitcher)).getCurrentView()).getText().toString();
    }
}
