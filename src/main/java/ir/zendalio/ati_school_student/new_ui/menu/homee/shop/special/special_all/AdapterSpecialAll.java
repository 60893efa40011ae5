/*
 * Binds ModelSpecial items into the grid of SpecialAll. It shows the same name, two prices and
 * image as AdapterSpecial, but the prices have no currency suffix. Picasso loads are fitted to the
 * view and show the no_pictuer drawable while loading and on error. A tap opens DialogAddProduct
 * through SpecialAll with request code 2. Any bind failure is caught, and the handler and runnable
 * fields turn repeated failures into a single toast.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.special_all;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.dialogAddToBuy.DialogAddProduct;
import ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special.ModelSpecial;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdapterSpecialAll extends RecyclerView.Adapter<AdapterSpecialAll.MyViewHolder>
{
    List<ModelSpecial> specials = new ArrayList<>();
    Context context;
    SpecialAll activity;
    MyViewHolder holder;
    /**
     * The handler and runnable stay null until the first failed bind and are shared across all
     * binds.
     */
    Handler handler;
    Runnable runnable;

    /**
     * SpecialAll is kept because the tap calls startActivityForResult on it.
     */
    public AdapterSpecialAll(Context context, List<ModelSpecial> specials, SpecialAll specialAll)
    {
        this.specials = specials;
        this.context = context;
        this.activity = specialAll;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_special_all,parent,false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        // Any failure while binding, such as a price that does not parse as an int, is caught so
        // one bad item does not stop the rest of the list. Views set before the failure keep their
        // new values, so the prices come last: a row still shows its own name, image and click.
        try
        {

            Random rand = new Random();
            // n is from 0 to 99 and is appended to the image URL as a query string, e.g.
            // "a.jpg?7".
            final int n = rand.nextInt(100);
            holder.txt_nameProduct.setText(specials.get(position).getNameProduct());

            final String path = specials.get(position).getImage();
            // An empty path sets the drawable directly with no network load, which also replaces
            // any image left in a recycled row.
            if (path.equals("")) {holder.img_product.setImageResource(R.drawable.no_pictuer);}
            else { Picasso.get().load(path+"?"+String.valueOf(n)).fit().noFade().error(R.drawable.no_pictuer).
                    placeholder(R.drawable.no_pictuer).into(holder.img_product,  new Callback()
                    {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onError(Exception e) {}
                    });
            }

            // Stores the position in the tag so the click reads the row's current position when it
            // fires.
            holder.cons_favorite_products.setTag(position);
            this.holder = holder;
            holder.cons_favorite_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int item = (int) view.getTag();
                    Intent intent = new Intent(context, DialogAddProduct.class);
                    intent.putExtra("name_product", specials.get(item).getNameProduct());
                    intent.putExtra("cost_product", specials.get(item).getCost());
                    intent.putExtra("fakCost_product", specials.get(item).getFakeCost());
                    intent.putExtra("thing__id_type", specials.get(item).getThing__id());
                    // The result goes to SpecialAll.onActivityResult, which checks only the
                    // resultCode.
                    activity.startActivityForResult(intent, 2);
                }
            });
            // "12,000" loses its comma, parses to 12000 and is shown as "12,000". A value above
            // 2,147,483,647 or with other characters throws and ends in the catch below.
            final int costInt = Integer.parseInt(specials.get(position).getFakeCost().replaceAll(",", ""));
            final String fakeCost = String.format("%,d", costInt);
            final int costIntNew = Integer.parseInt(specials.get(position).getCost().replaceAll(",", ""));
            final String costNew = String.format("%,d", costIntNew);
            holder.txt_Cost_product.setText(costNew);
            holder.txt_FakeCost_product.setText(fakeCost);
        }
        catch (Exception e)
        {
            // show a single delayed error toast even if several items fail
            if (runnable != null) handler.removeCallbacks(runnable);
            // Handler() with no argument uses the current thread's looper, which is the main
            // thread during a bind, so the toast is shown there.
            handler = new Handler();
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, context.getString(R.string.messageCatch_adapter), Toast.LENGTH_SHORT).show();
                }
            };
            // The delay is 2000 ms.
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    public int getItemCount()
    {
        return specials.size();
    }

    /**
     * The row layout uses the same view ids as item_special, so the lookups match that layout's
     * names.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_product;
        public ConstraintLayout cons_favorite_products;
        TextView txt_nameProduct;
        TextView txt_Cost_product;
        TextView txt_FakeCost_product;


        MyViewHolder(View itemView)
        {
            super(itemView);
            img_product = itemView.findViewById(R.id.img_product_special);
            cons_favorite_products = itemView.findViewById(R.id.cons_favorite_products);
            txt_nameProduct = itemView.findViewById(R.id.txt_nameProduct_special);
            txt_Cost_product = itemView.findViewById(R.id.txt_Cost_special);
            txt_FakeCost_product = itemView.findViewById(R.id.txt_FakeCost_special);
        }
    }
}
