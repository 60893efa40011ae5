/*
 * Supplies server names to a spinner. The closed spinner shows the simple_spinner_view_layout as
 * inflated, with no item text bound. Each drop-down row shows the server string at its position.
 * Both methods reuse a recycled view when one is given and inflate only when it is null.
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.zendalio.ati_school_student.R;

public class ServerSpinnerAdapter extends ArrayAdapter<String> {

    public ServerSpinnerAdapter(Context context, String[] servers) {
        // The layout id 0 passed to the base class goes unused, because both view methods inflate
        // their own layouts.
        super(context, 0, servers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_spinner_view_layout, parent, false);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_server_spinner_adapter, parent, false);
        }

        TextView txtName = convertView.findViewById(R.id.item_select_server_textview);

        String server = getItem(position);

        txtName.setText(server);

        return convertView;
    }
}
