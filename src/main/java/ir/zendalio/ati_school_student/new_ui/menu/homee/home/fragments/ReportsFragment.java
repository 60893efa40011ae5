/*
 * Empty fragment with no view of its own; it adds nothing to the base Fragment.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home.fragments;

import androidx.fragment.app.Fragment;

public class ReportsFragment extends Fragment {

}
