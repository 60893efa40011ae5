/*
 * Adapts the invoice history for an ExpandableListView. Each group is an invoice header showing
 * date, number and status, and its children are that invoice's line items, kept in a map keyed by
 * the header object. Counts and lookups go first to the header list by position and then to the
 * map, so every header in the list needs a map entry. Group and child views are reused when the
 * list supplies a convertView, and each bind overwrites every field. Child rows format both costs
 * with grouping separators and load the product image with Picasso.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdapterFactor extends BaseExpandableListAdapter {
    private Context _context;
    private List<List_Expandab_Student_Header_Search1> _listDataHeader;
    private HashMap<List_Expandab_Student_Header_Search1, List<List_Expandab_Student_Child_Search1>> _listDataChild;

    public AdapterFactor(Context context, List<List_Expandab_Student_Header_Search1> listDataHeader, HashMap<List_Expandab_Student_Header_Search1, List<List_Expandab_Student_Child_Search1>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The map is keyed by the same instances held in the header list; the header class defines
        // no equals or hashCode, so this lookup matches by object identity.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        List_Expandab_Student_Header_Search1 headerTitle = (List_Expandab_Student_Header_Search1) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_header_factor, null);
        }
        TextView txt_date = convertView.findViewById(R.id.txt_date);
        TextView txt_factorNo = convertView.findViewById(R.id.txt_factorNo);
        TextView txt_status = convertView.findViewById(R.id.txt_status);

        txt_date.setText(headerTitle.dateHeader);
        txt_factorNo.setText(headerTitle.factor_no);
        txt_status.setText(headerTitle.status);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final List_Expandab_Student_Child_Search1 child = (List_Expandab_Student_Child_Search1) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_child_factor, null);
        }

        ImageView image = convertView.findViewById(R.id.image);
        TextView txt_name = convertView.findViewById(R.id.txt_name);
        TextView txt_group_name = convertView.findViewById(R.id.txt_group_name);
        TextView txt_amount = convertView.findViewById(R.id.txt_amount);
        TextView txt_total_cost = convertView.findViewById(R.id.txt_total_cost);
        TextView txt_costNahaee = convertView.findViewById(R.id.txt_costNahaee);

        // Costs arrive as strings that may hold commas; they are stripped and regrouped, and a
        // currency word is appended, so "350000" shows as "350,000" followed by that word.
        String formattedFinalCost = String.format("%,d", Integer.parseInt(child.txt_costNahaee.replaceAll(",", "")));
        String formattedTotalCost = String.format("%,d", Integer.parseInt(child.txt_total_cost.replaceAll(",", "")));

        txt_name.setText(child.txt_name);
        txt_group_name.setText(child.txt_group_name);
        txt_amount.setText(child.txt_amount);
        txt_total_cost.setText(formattedTotalCost + " تومان");
        txt_costNahaee.setText(formattedFinalCost + " تومان");

        // random query parameter bypasses cached images
        int i = new Random().nextInt(100);
        String url = child.image;

        // An empty URL shows the local no-picture drawable and makes no network request.
        if (url.equals("")) {
            image.setImageResource(R.drawable.no_pictuer);
        } else {
            // fit sizes the image to the ImageView; the no-picture drawable is shown while loading
            // and also on failure, and the callback takes no further action.
            Picasso.get()
                    .load(url + "?" + String.valueOf(i))
                    .fit()
                    .noFade()
                    .error(R.drawable.no_pictuer)
                    .placeholder(R.drawable.no_pictuer)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        return convertView;

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected.
        return false;
    }
}
