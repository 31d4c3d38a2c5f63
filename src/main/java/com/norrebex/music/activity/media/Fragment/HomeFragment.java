/*
 * Builds the media home page inside MediaActivity: a vertical list of sections taken from the
 * activity, each with a title and a horizontal row of album cards. setTypes installs a fresh
 * section adapter, and each section row binds its own card adapter or, when it has no items, shows
 * an empty label. Tapping a card goes back to the activity, which opens a detail page or switches
 * to the favourites page depending on the item's category and subtitle. initRecyclerViews runs
 * before setTypes so the section list already has its layout manager and padding.
 */
package com.norrebex.music.activity.media.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrebex.music.R;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.activity.media.MediaActivity.AlbumItem;
import com.norrebex.music.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseMediaFragment {
    @BindColor(R.color.white)
    int COLOR_WHITE;
    @BindDrawable(R.drawable.baseline_music_note_white_48dp)
    Drawable DB_ALBUM_DEFAULT;
    @BindString(R.string.favorites_singer)
    String STR_FAVOR_SINGER;
    @BindString(R.string.recent_play)
    String STR_RECENT_PLAY;
    @BindString(R.string.favorites_list)
    String STR_FAVOR_LIST;
    @BindString(R.string.default_recommend_type)
    String STR_DEFAULT_TYPE;

    @BindView(R.id.rv_type_list) RecyclerView mRvTypeList;
    @BindView(R.id.lin_type) LinearLayout mLinType;

    private RvTypeAdapter typeAdapter;
    private List<MediaActivity.Section> types = new ArrayList<>();

    /**
     * Activity context saved in initViews and used by both adapters for layout managers, dp
     * conversion and image loading.
     */
    private Context activityContext;
    private int screenWidth;

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        // Set before initRecyclerViews, which needs it for dp conversion and the layout manager.
        activityContext = getActivity();
        initRecyclerViews();
        setTypes(((MediaActivity)getActivity()).getSections());
    }

    private void initRecyclerViews() {
        ((MediaActivity)getActivity()).setToolbarMode(MediaActivity.MODE_FIRST);
        screenWidth = ((MediaActivity)getActivity()).getScreenWidth();
        // The base views are hidden and only the section container is shown.
        hideAllViews();
        mLinType.setVisibility(View.VISIBLE);
        // 10dp of padding at top and bottom; with clipToPadding off, sections scroll into the
        // padding.
        int padding = ViewUtils.dipToPx(activityContext, 10f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        mRvTypeList.setLayoutManager(layoutManager);
        mRvTypeList.setPadding(0,padding,0,padding);
        mRvTypeList.setClipToPadding(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MediaActivity)getActivity()).showFragmentArea();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call replaces the whole adapter, so the list is redrawn from the given sections. A null
     * list shows no rows because getItemCount treats it as empty.
     */
    public void setTypes(List<MediaActivity.Section> items) {
        this.types = items;
        typeAdapter = new RvTypeAdapter(this.types);
        mRvTypeList.setAdapter(typeAdapter);
    }

    class RvTypeAdapter extends RecyclerView.Adapter<RvTypeAdapter.ViewHolder> {
        List<MediaActivity.Section> types;

        RvTypeAdapter(List<MediaActivity.Section> items) {
            this.types = items;
        }

        @Override
        public RvTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_type_list_item, parent, false);
            return new RvTypeAdapter.ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each bind installs a fresh horizontal layout manager on the reused nested list
            // before its adapter is set.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.mRv.setLayoutManager(linearLayoutManager);
            MediaActivity.Section item = types.get(position);
            holder.mTxvTitle.setText(item.title);

            // A section with no items hides the nested list and shows the empty label, built from
            // a fixed prefix and the section title. item.items must not be null, as size() is
            // called on it.
            if(item.items.size() > 0) {
                holder.mRv.setVisibility(View.VISIBLE);
                holder.mTxvNull.setVisibility(View.GONE);
                holder.mRv.setTag(item.items);
                // A new card adapter is made on every bind, so a recycled row never shows the
                // previous section's cards.
                holder.mRv.setAdapter(new RvAdapter(item.items));
            } else {
                holder.mRv.setVisibility(View.GONE);
                holder.mTxvNull.setVisibility(View.VISIBLE);
                holder.mTxvNull.setText("尚無" + item.title);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txv_title) TextView mTxvTitle;
            @BindView(R.id.txv_null) TextView mTxvNull;
            @BindView(R.id.rv) RecyclerView mRv;
            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return types == null ? 0 : types.size();
        }
    }

    /**
     * Shows the album cards of one section. Each card's label and click action depend on whether
     * the item is the favourite-singer entry, the favourites-list entry or an ordinary album.
     */
    public class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaActivity.AlbumItem> items;

        RvAdapter(List<MediaActivity.AlbumItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_album_item, parent, false);
            // The cast holds because the view was inflated with the RecyclerView as its parent,
            // which supplies RecyclerView.LayoutParams.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
            int margin = ViewUtils.dipToPx(activityContext, 16f);
            final int coverWidth = ViewUtils.dipToPx(activityContext, 88f);
            params.width = coverWidth;
            // Cards are 88dp wide, and their height is half the parent's measured width less the
            // 16dp margin. Example: a 1080px-wide parent with a 16dp margin of 48px gives a height
            // of 540 − 48 = 492px.
            params.height = parent.getMeasuredWidth()/2 - margin;
            params.setMargins(0, margin, margin, 0);
            return new TypeViewHolder(view);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            AlbumItem item = items.get(position);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setTag(position);
            // The category check runs first, so an item that matches both rules is labelled as the
            // favourite singer.
            if(STR_FAVOR_SINGER.equals(item.category)) { // favor singer
                viewHolder.mTxvName.setText(STR_FAVOR_SINGER);
            } else if( STR_FAVOR_LIST.equals(item.subtitle)) {// favor song list
                viewHolder.mTxvName.setText(STR_FAVOR_LIST);
            } else {
                viewHolder.mTxvName.setText(item.title);
            }
            // Each bind subscribes a new click handler on the recycled card view for the current
            // item.
            setupClicks(viewHolder.itemView).subscribe(o -> {
                onAlbumClicked(item, o);
            });
            ViewUtils.loadImage(activityContext, item.imageUrl, viewHolder.mIgvPhoto);
        }

        /**
         * A favorite singer opens the detail page with its title, and the favorites list switches
         * to the favourites page. Any other item opens the detail page with an empty title.
         */
        private void onAlbumClicked(AlbumItem item, Object o) {
            if(STR_FAVOR_SINGER.equals(item.category)) {
                ((MediaActivity)getActivity()).loadAlbumDetail(item.category, item.subtitle, item.title);
            } else if(STR_FAVOR_LIST.equals(item.subtitle)) {
                ((MediaActivity)getActivity()).switchPage(MediaActivity.PAGE_FAVOR);
            } else {
                ((MediaActivity)getActivity()).loadAlbumDetail(item.category, item.subtitle, "");
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txv_name) TextView mTxvName;
            @BindView(R.id.igv_photo) ImageView mIgvPhoto;
            TypeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
