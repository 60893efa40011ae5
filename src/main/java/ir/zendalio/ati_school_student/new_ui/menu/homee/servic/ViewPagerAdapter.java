package ir.zendalio.ati_school_student.new_ui.menu.homee.servic;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.cancle.Cancel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.map.Map;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.fragments.temp.Temp;

/**
 * The pages of the school service screen, in the order of its tabs: the SMS alert (Map), cancelling
 * a trip (Cancel) and the driver's information (Temp).
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final int mTabCount;

    public ViewPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Map();
            case 1:
                return new Cancel();
            default:
                return new Temp();
        }
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
