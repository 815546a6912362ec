/*
 * Supplies a sticky-header list of menu items grouped by chef. Each row shows one item with plus
 * and minus controls that edit the cart kept on the owning ChefsMenuActivity: its orders map keyed
 * by item id, its totalPrice and its totalPriceTextView. Each header shows the chef of the item at
 * that position. getHeaderId groups rows by numeric chef id, so items from the same chef must sit
 * next to each other to share one header. Row and header views are recycled through view-holder
 * tags, so every bind resets images, texts, visibility and click listeners for the current item.
 */
package com.garrelin.android.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.activities.ChefsMenuActivity;
import com.garrelin.android.models.Chef;
import com.garrelin.android.models.Item;
import com.garrelin.android.models.Order;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChefsMenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private ChefsMenuActivity activity;
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is stored by reference, so changes made to it elsewhere show up on the
     * next notify or redraw.
     */
    private ArrayList<Item> items;

    public ChefsMenuAdapter(ChefsMenuActivity activity, ArrayList<Item> items) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Item.hashCode, so two items whose hashes are equal share an id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RowViewHolder rowViewHolder;
        // Views are inflated once and their children are looked up once; a recycled view gets its
        // cached holder back from its tag.
        if (view == null) {
            rowViewHolder = new RowViewHolder();
            view = layoutInflater.inflate(R.layout.chefs_menu_row_layout, viewGroup, false);

            rowViewHolder.itemImageView = (ImageView) view.findViewById(R.id.item_image_view);
            rowViewHolder.itemNameTextView = (TextView) view.findViewById(R.id.item_name_text_view);
            rowViewHolder.rupeeImageView = (ImageView) view.findViewById(R.id.rupee_image_view);
            rowViewHolder.priceTextView = (TextView) view.findViewById(R.id.price_text_view);
            rowViewHolder.minusImageView = (ImageView) view.findViewById(R.id.minus_image_view);
            rowViewHolder.plusImageView = (ImageView) view.findViewById(R.id.plus_image_view);
            rowViewHolder.quantityTextView = (TextView) view.findViewById(R.id.quantity_text_view);
            rowViewHolder.itemDescriptionTextView = (TextView) view.findViewById(R.id.item_description_text_view);

            view.setTag(rowViewHolder);
        } else {
            rowViewHolder = (RowViewHolder) view.getTag();
        }

        final Item currentItem = items.get(position);

        // If an item has no image URL, any pending load for this recycled view is cancelled first,
        // so an earlier row's picture cannot arrive late, and then the old drawable is cleared.
        if (!TextUtils.isEmpty(currentItem.getImageUrl())) {
            Picasso.with(activity).load(currentItem.getImageUrl()).fit().into(rowViewHolder.itemImageView);
        } else {
            Picasso.with(activity).cancelRequest(rowViewHolder.itemImageView);
            rowViewHolder.itemImageView.setImageDrawable(null);
        }

        rowViewHolder.itemNameTextView.setText(currentItem.getName());

        rowViewHolder.priceTextView.setText(currentItem.getPrice());

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/arial.ttf");
        rowViewHolder.quantityTextView.setTypeface(typeface);
        rowViewHolder.priceTextView.setTypeface(typeface);

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/arial-bold.ttf");
        rowViewHolder.itemNameTextView.setTypeface(typeface);

        // An item already in the cart shows its ordered quantity. Otherwise the stock string
        // decides: "0" or a negative number shows SOLD OUT and hides both buttons, while "3", for
        // example, shows 0 with both buttons visible.
        if (activity.orders.containsKey(currentItem.getId())) {
            Order currentOrder = activity.orders.get(currentItem.getId());
            rowViewHolder.quantityTextView.setText(String.valueOf(currentOrder.getQuantity()));
            rowViewHolder.plusImageView.setVisibility(View.VISIBLE);
            rowViewHolder.minusImageView.setVisibility(View.VISIBLE);
        } else {
            if (Integer.parseInt(currentItem.getQuantity()) <= 0) {
                rowViewHolder.plusImageView.setVisibility(View.GONE);
                rowViewHolder.minusImageView.setVisibility(View.GONE);
                rowViewHolder.quantityTextView.setText("SOLD OUT");
            } else {
                rowViewHolder.quantityTextView.setText("0");
                rowViewHolder.plusImageView.setVisibility(View.VISIBLE);
                rowViewHolder.minusImageView.setVisibility(View.VISIBLE);
            }
        }

        // A final copy lets the listeners below reach this row's views; the listeners are attached
        // again on every bind, so a recycled row always acts on its current item.
        final RowViewHolder holder = rowViewHolder;

        // A plus tap refuses the add when the ordered count, written as text, equals the stock
        // string (stock "3" with 3 ordered shows the toast), or when an item not yet in the cart
        // has stock "0". Otherwise it adds one unit, creating a one-unit Order from the item's
        // price, chef, id and name if none exists. The order's price is the unit price, so each
        // tap raises the total by that amount: with a price of 120, going from 2 to 3 units adds
        // 120.
        rowViewHolder.plusImageView.setOnClickListener(new View.OnClickListener() {
            Order order;

            @Override
            public void onClick(View view) {
                if (activity.orders.containsKey(currentItem.getId())) {
                    order = activity.orders.get(currentItem.getId());

                    if (String.valueOf(order.getQuantity()).equalsIgnoreCase(currentItem.getQuantity())) {
                        Toast.makeText(activity, "That's all we are left with!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    order.setQuantity(order.getQuantity() + 1);
                    activity.orders.put(currentItem.getId(), order);
                } else {
                    if (currentItem.getQuantity().equalsIgnoreCase("0")) {
                        Toast.makeText(activity, "That's all we are left with!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    order = new Order();
                    order.setPrice(Integer.valueOf(currentItem.getPrice()));
                    order.setChefId(currentItem.getChefId());
                    order.setItemId(currentItem.getId());
                    order.setName(currentItem.getName());
                    order.setQuantity(1);

                    activity.orders.put(currentItem.getId(), order);
                }

                // The total is updated by the unit price and never recomputed, so it stays correct
                // only while every change goes through these handlers.
                activity.totalPrice = activity.totalPrice + order.getPrice();

                activity.totalPriceTextView.setText(String.valueOf(activity.totalPrice));

                holder.quantityTextView.setText(String.valueOf(order.getQuantity()));

                activity.checkIfMultipleChefs();
            }
        });

        rowViewHolder.minusImageView.setOnClickListener(new View.OnClickListener() {
            Order order;

            @Override
            public void onClick(View view) {
                // A minus tap does nothing while the label reads "0". An entry with one unit is
                // removed from orders and the label is reset to 0; a larger entry loses one unit.
                // In both cases the total drops by one unit price: 3 × 120 = 360 becomes 240.
                if (holder.quantityTextView.getText().equals("0"))
                    return;

                if (activity.orders.containsKey(currentItem.getId())) {
                    order = activity.orders.get(currentItem.getId());

                    if (order.getQuantity() == 1) {
                        activity.orders.remove(currentItem.getId());
                        holder.quantityTextView.setText(String.valueOf(0));

                        activity.totalPrice = activity.totalPrice - order.getPrice();

                        activity.totalPriceTextView.setText(String.valueOf(activity.totalPrice));
                    } else {
                        order.setQuantity(order.getQuantity() - 1);
                        activity.orders.put(currentItem.getId(), order);
                        holder.quantityTextView.setText(String.valueOf(order.getQuantity()));

                        activity.totalPrice = activity.totalPrice - order.getPrice();

                        activity.totalPriceTextView.setText(String.valueOf(activity.totalPrice));
                    }
                } else {
                    // The row shows a count the cart no longer holds: nothing to take away.
                    holder.quantityTextView.setText(String.valueOf(0));
                }
            }
        });

        // Tapping the image shows the item description over the row, and tapping the description
        // hides it again.
        rowViewHolder.itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemDescriptionTextView.setText(currentItem.getDescription());
                holder.itemDescriptionTextView.setVisibility(View.VISIBLE);
            }
        });

        rowViewHolder.itemDescriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemDescriptionTextView.setVisibility(View.GONE);
            }
        });

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/arial-italic.ttf");
        rowViewHolder.itemDescriptionTextView.setTypeface(typeface);

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (view == null) {
            headerViewHolder = new HeaderViewHolder();
            view = layoutInflater.inflate(R.layout.chefs_menu_header_layout, viewGroup, false);
            headerViewHolder.chefImageView = (ImageView) view.findViewById(R.id.chef_image_view);
            headerViewHolder.chefNameTextView = (TextView) view.findViewById(R.id.chef_name_text_view);
            headerViewHolder.chefDescriptionTextView = (TextView) view.findViewById(R.id.chef_description_text_view);
            headerViewHolder.specialityTextView = (TextView) view.findViewById(R.id.speciality_text_view);
            headerViewHolder.specialityDescriptionTextView = (TextView) view.findViewById(R.id.speciality_description_text_view);

            view.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) view.getTag();
        }

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/arial.ttf");
        headerViewHolder.chefNameTextView.setTypeface(typeface);
        headerViewHolder.chefDescriptionTextView.setTypeface(typeface);
        headerViewHolder.specialityTextView.setTypeface(typeface);

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/arial-italic.ttf");
        headerViewHolder.specialityDescriptionTextView.setTypeface(typeface);

        Chef currentChef = items.get(position).getChef();

        if (!TextUtils.isEmpty(currentChef.getImage())) {
            Picasso.with(activity).load(currentChef.getImage()).fit().into(headerViewHolder.chefImageView);
        } else {
            Picasso.with(activity).cancelRequest(headerViewHolder.chefImageView);
            headerViewHolder.chefImageView.setImageDrawable(null);
        }

        headerViewHolder.chefNameTextView.setText(currentChef.getName());

        headerViewHolder.chefDescriptionTextView.setText(currentChef.getDescription());

        // Specialities are joined with commas and no spaces, so ["Thai", "Curry"] builds
        // "Thai,Curry," and ends as "Thai,Curry"; an empty list leaves "" and skips the trim.
        List<String> specialities = currentChef.getSpeciality();
        String specialityString = "";
        for (String speciality : specialities) {
            specialityString = specialityString + speciality + ",";
        }

        // drop the trailing comma
        if (specialityString.length() > 0) {
            specialityString = specialityString.substring(0, specialityString.length() - 1);
        }

        headerViewHolder.specialityDescriptionTextView.setText(specialityString);

        // The chef's name is set but its view is always hidden, so a header shows only the image,
        // the description and the specialities.
        headerViewHolder.chefNameTextView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The chef id string is parsed as a long, so "12" gives header id 12; a chef id that is
        // not a number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(items.get(position).getChefId());
    }

    /**
     * Caches the child views of a recycled row so that binding skips repeated findViewById calls.
     */
    class RowViewHolder {
        ImageView itemImageView;
        TextView itemNameTextView;
        ImageView rupeeImageView;
        TextView priceTextView;
        ImageView minusImageView;
        ImageView plusImageView;
        TextView quantityTextView;
        TextView itemDescriptionTextView;
    }

    /**
     * Caches the child views of a recycled chef header in the same way.
     */
    class HeaderViewHolder {
        ImageView chefImageView;
        TextView chefNameTextView;
        TextView chefDescriptionTextView;
        TextView specialityTextView;
        TextView specialityDescriptionTextView;
    }
}
