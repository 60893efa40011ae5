/*
 * Shows a list of ModelSpecial items as RecyclerView rows for the Shop screen. Each bind formats
 * both price strings with thousands separators and the "تومان" suffix, and loads the image with
 * Picasso. Each bind also wires a tap that opens DialogAddProduct through the Shop activity with
 * request code 3. The list passed to the constructor is used directly, so the caller's later
 * changes to it show up on the next bind.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.Shop;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.dialogAddToBuy.DialogAddProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdapterSpecial extends RecyclerView.Adapter<AdapterSpecial.MyViewHolder>
{

    /**
     * This starting ArrayList is replaced by the constructor's list.
     */
    List<ModelSpecial> specials = new ArrayList<>();
    Context context;
    Shop activity;
    /**
     * Overwritten on every bind, so it holds the most recently bound holder.
     */
    MyViewHolder holder;


    public AdapterSpecial(Context context, List<ModelSpecial> specials, Shop shop)
    {
           // The Shop reference is needed because the tap handler calls startActivityForResult on
           // it, not on the context.
           this.specials = specials;
           this.context = context;
           this.activity = shop;
    }

    // inflate layout
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special,parent,false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {

        // n is from 0 to 99 and is appended as a query string, so path "a.jpg" may load as
        // "a.jpg?42" and get a different URL on each bind.
        Random rand = new Random();
        final int n = rand.nextInt(100);
        // Commas are stripped before parsing, so "1,250,000" becomes 1250000, and %,d formats it
        // back with separators of the default locale. A value that is not an int throws
        // NumberFormatException out of the bind, since nothing here catches it.
        final int costInt = Integer.parseInt(specials.get(position).getFakeCost().replaceAll(",",""));
        final String fakeCost = String.format("%,d", costInt);
        final int costIntNew = Integer.parseInt(specials.get(position).getCost().replaceAll(",",""));
        final String costNew = String.format("%,d", costIntNew);
        holder.txt_nameProduct_special.setText(specials.get(position).getNameProduct());
        holder.txt_FakeCost_special.setText(fakeCost + " تومان");
        holder.txt_Cost_special.setText(costNew+" تومان");

        final String path = specials.get(position).getImage();
        // An empty path starts no load and leaves the image view as it is.
        if (!path.equals(""))
        {
            // Both callback methods are empty, so a failed load changes nothing in the row.
            Picasso.get().load(path+"?"+String.valueOf(n)).into(holder.img_product_special,  new Callback()
            {
                @Override
                public void onSuccess() {}
                @Override
                public void onError(Exception e) {}

            });
        }

        this.holder = holder;
        // The position is stored in the tag and read back on click, and it is reset on every bind,
        // so a recycled row opens its current item.
        holder.cons_favorite_products.setTag(position);
        holder.cons_favorite_products.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int item = (int) view.getTag();
                Intent intent = new Intent(context, DialogAddProduct.class);
                // The raw price strings from the model go into the intent, not the formatted ones.
                intent.putExtra("name_product", specials.get(item).getNameProduct());
                intent.putExtra("cost_product", specials.get(item).getCost());
                intent.putExtra("thing__id_type", specials.get(item).getThing__id());
                intent.putExtra("fakCost_product", specials.get(item).getFakeCost());
                // The result returns to the Shop activity under request code 3.
                activity.startActivityForResult(intent,3);

            }
        });

    }

    @Override
    public int getItemCount()
    {
        return specials.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_nameProduct_special;
        TextView txt_Cost_special;
        TextView txt_FakeCost_special;
        ImageView img_product_special;
        ConstraintLayout cons_favorite_products;

        MyViewHolder(View itemView)
        {
            super(itemView);

            txt_nameProduct_special = itemView.findViewById(R.id.txt_nameProduct_special);
            txt_Cost_special = itemView.findViewById(R.id.txt_Cost_special);
            txt_FakeCost_special = itemView.findViewById(R.id.txt_FakeCost_special);
            img_product_special = itemView.findViewById(R.id.img_product_special);
            cons_favorite_products = itemView.findViewById(R.id.cons_favorite_products);

        }
    }
}
