package com.example.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.example.object.SearchHistory;
import com.pelravik.infre.teamworkstto.R;
import com.pelravik.infre.teamworkstto.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * searchHistories is the shown list and the same object the caller passed in. filteredHistories is
 * a full copy that filterHistories reads from.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    private List<SearchHistory> searchHistories;
    private SearchActivity activity;
    private Context context;
    private TextDrawable.IBuilder textDrawableBuilder;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private ArrayList<SearchHistory> filteredHistories;

    /**
     * The context must be a SearchActivity or the cast throws ClassCastException.
     */
    public SearchHistoryAdapter(List<SearchHistory> searchHistories, Context context) {
        this.searchHistories = searchHistories;
        filteredHistories = new ArrayList<>();
        filteredHistories.addAll(searchHistories);
        this.context = context;
        this.activity = (SearchActivity) context;
        textDrawableBuilder = TextDrawable.builder().round();
    }

    /**
     * The copy is rebuilt too, so a later filter works on the new data.
     */
    public void updateHistories(List<SearchHistory> searchHistories) {
        this.searchHistories = searchHistories;
        filteredHistories = new ArrayList<>();
        filteredHistories.addAll(searchHistories);
        notifyDataSetChanged();
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SearchHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        return new SearchHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        bindHistory(holder, position);
    }

    public void bindHistory(SearchHistoryViewHolder holder, int position)
    {
        // Position indexes the shown, possibly filtered, list.
        final SearchHistory searchHistory = searchHistories.get(position);
        holder.numberText.setText(searchHistory.getNumber());
        holder.nameText.setText(searchHistory.getName());

        // A name that is empty or the text "null" gets the default contact image instead of a
        // photo or letter.
        final String name = searchHistory.getName().trim();
        if (!name.equalsIgnoreCase("null") && !TextUtils.isEmpty(name))
        {
            try {
                String imageurl = searchHistory.getImage();
                // An image url that is empty or the text "null" falls back to the letter avatar.
                if (!imageurl.equalsIgnoreCase("null") && !imageurl.equalsIgnoreCase("")) {
                    Picasso.with(context).
                            load(imageurl).
                            error(R.drawable.contacts_s).
                            into(holder.profileImage);
                    holder.profileImage.setVisibility(View.VISIBLE);
                    holder.profileDrawable.setVisibility(View.GONE);
                } else {
                    holder.profileImage.setVisibility(View.GONE);
                    holder.profileDrawable.setVisibility(View.VISIBLE);
                    // The letter avatar uses the upper-cased first character, so "anna" shows "A".
                    // The color comes from the name, so equal names get equal colors.
                    TextDrawable txtDraw = textDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(name));
                    holder.profileDrawable.setImageDrawable(txtDraw);
                }
            }catch (Exception e)
            {
                Log.d("Dta", "Error"+e.getMessage());
                holder.profileImage.setVisibility(View.GONE);
                holder.profileDrawable.setVisibility(View.VISIBLE);
                TextDrawable txtDraw = textDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), colorGenerator.getColor(name));
                holder.profileDrawable.setImageDrawable(txtDraw);
            }
        } else {
            holder.profileImage.setVisibility(View.GONE);
            holder.profileDrawable.setVisibility(View.VISIBLE);
            holder.profileDrawable.setImageResource(R.drawable.contacts_s);
        }

        // A tap puts the number in the search bar and runs the search for it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.searchBar.setText(searchHistory.getNumber());
                activity.searchNumber(searchHistory.getNumber());
            }
        });

    }

    @Override
    public int getItemCount() {
        return searchHistories.size();
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText, numberText;
        public RelativeLayout mainItemLayout;
        private final ImageView profileImage, profileDrawable;

        public SearchHistoryViewHolder(View v) {
            super(v);
            mainItemLayout = (RelativeLayout) v.findViewById(R.id.mainItemLayout);
            profileDrawable = (ImageView) v.findViewById(R.id.ivProfileDrawable);
            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            numberText = (TextView) v.findViewById(R.id.mobilenumber);
        }
    }

    // Filters the shown histories by number
    public void filterHistories(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing the shown list is fine because the full copy is the source. It also empties the
        // list object the caller passed in.
        searchHistories.clear();
        if (charText.length() == 0) {
            searchHistories.addAll(filteredHistories);
        } else {
            for (SearchHistory history : filteredHistories) {
                if (history.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                    searchHistories.add(history);
                }
            }
        }
        notifyDataSetChanged();
    }

}
