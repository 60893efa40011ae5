/*
 * Robolectric tests for the service screen's trip-cancel page and its SMS alert page, both found
 * through ServicTest.page. A day is picked in the date dialog, the two trip checkboxes are set and
 * sent, and a reopened screen must restore that choice for the same day. The SMS page rejects a
 * bad number, an empty field or too long a distance, and saves valid values to shared preferences.
 * pickDate sets the dialog's number wheels, which wheels gathers by walking the dialog's view
 * tree.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.servic;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.servic.ServicTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.cancle.Cancel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.map.Map;

@RunWith(RobolectricTestRunner.class)
public class TripAndAlertTest {

    @Test
    public void cancelsTheTripsOfAChosenDay() throws Exception {
        FragmentActivity bus = (FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot);
        View cancel = page(bus, Cancel.class);
        // Picking year 1403, month 9, day 5 must show 1403/09/05 in the label, zero-padded and in
        // Persian digits.
        pickDate(bus, cancel, 1403, 9, 5);
        assertEquals("۱۴۰۳/۰۹/۰۵", ((TextView) cancel.findViewById(R.id.txt_show_date)).getText().toString());
        ((CheckBox) cancel.findViewById(R.id.chk_goo)).setChecked(true);
        ((CheckBox) cancel.findViewById(R.id.txt_lastName)).setChecked(false);
        // The going box is checked and the box with id txt_lastName unchecked; sending must finish
        // the screen.
        cancel.findViewById(R.id.btn_ok).performClick();
        AppHost.waitFor(bus::isFinishing, 30);

        // The screen is reopened and the same day picked; the saved choice is loaded back, so
        // going becomes checked while the other box stays unchecked.
        FragmentActivity again = (FragmentActivity) HomeCard.tap(R.id.fragment_home_serviceRoot);
        View day = page(again, Cancel.class);
        pickDate(again, day, 1403, 9, 5);
        AppHost.waitFor(((CheckBox) day.findViewById(R.id.chk_goo))::isChecked, 30);
        assertFalse(((CheckBox) day.findViewById(R.id.txt_lastName)).isChecked());
    }

    @Test
    public void savesTheSmsAlertWhenTheBusIsNear() throws Exception {
        View sms = smsPage((FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot));
        // An 11-digit number and 500 metres get the success message and are saved under
        // sms_tel_alarm and send_sms_alarm_area.
        send(sms, "09121234567", "500", "اطلاعات با موفقیت ثبت شد");
        assertEquals("09121234567", MCS.mySharedPreferences(sms.getContext()).getString("sms_tel_alarm", ""));
        assertEquals("500", MCS.mySharedPreferences(sms.getContext()).getString("send_sms_alarm_area", ""));
    }

    @Test
    public void smsAlertChecksTheNumberAndTheDistance() throws Exception {
        View sms = smsPage((FragmentActivity) HomeCard.open(R.id.fragment_home_serviceRoot));
        // Three rejections, each awaited by its message: a 12-digit number, an empty number, and
        // 1001 metres, one above the 1000-metre limit the message states.
        send(sms, "091212345678", "500", "شماره همراه نامعتبر هست");
        send(sms, "", "500", "فیلدهای مشخص شده را کامل کنید");
        send(sms, "09121234567", "1001", "نباید فاصله بیشتر از 1000 متر باشد");
    }

    /**
     * Page 0 is selected and the looper idled so the Map fragment's view exists before page looks
     * it up.
     */
    private static View smsPage(FragmentActivity bus) {
        ((ViewPager) bus.findViewById(R.id.view_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        return page(bus, Map.class);
    }

    /**
     * Both fields are overwritten on each call, so several calls in one test never mix inputs; the
     * expected answer text is then awaited on the page.
     */
    private static void send(View sms, String mobile, String metres, String answer) {
        ((TextView) sms.findViewById(R.id.edit_number_sms_hoshdar)).setText(mobile);
        ((TextView) sms.findViewById(R.id.edit_metr_sms_hoshdar)).setText(metres);
        sms.findViewById(R.id.btn_ok).performClick();
        waitShown(sms, answer);
    }

    /** Chooses a day in the Persian date picker that the date button opens. */
    private static void pickDate(FragmentActivity bus, View cancel, int year, int month, int day) {
        // The picker is a platform DialogFragment, so it is looked up under the tag
        // Datepickerdialog in getFragmentManager rather than the support manager.
        cancel.findViewById(R.id.btn_show_date).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ((DialogFragment) bus.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), wheels);
        // Collected in view-tree order, the day wheel comes first, then month, then year; all
        // three are set before the positive button confirms.
        wheels.get(0).setValue(day);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(year);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects every NumberPicker under view depth-first in child order; a NumberPicker's own
     * children are not searched.
     */
    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
