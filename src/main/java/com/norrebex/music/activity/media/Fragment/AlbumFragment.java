/*
 * Shows the host activity's search results as a grid of album cards and opens an album's detail
 * through the activity when a card is tapped. initViews caches the context and the screen width,
 * then showAlbumGrid switches the toolbar, wraps the activity's result list in an AlbumAdapter and
 * sizes the grid. onConfigurationChanged measures the width again and resizes the grid. In
 * portrait the grid spans the screen width in two columns; in landscape every album sits in one
 * row of fixed-width columns. Every call casts getActivity() to MediaActivity, so the fragment
 * must be hosted by one.
 */
package com.norrebex.music.activity.media.Fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.norrebex.music.R;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseMediaFragment {

    @BindView(R.id.gv_album)        GridView        mGvList;

    private List<MediaActivity.AlbumItem> albums = new ArrayList<>();
    private AlbumAdapter albumAdapter;
    private int screenWidth;

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        context = getActivity();
        // screenWidth has to be set before showAlbumGrid, because updateGridLayout reads it for
        // the portrait width.
        screenWidth = ((MediaActivity)getActivity()).measureScreenWidth();

        showAlbumGrid();
    }

    private void showAlbumGrid(){
        ((MediaActivity)getActivity()).setToolbarMode(MediaActivity.MODE_SEARCH);

        this.albums = ((MediaActivity)getActivity()).getSearchResults();
        albumAdapter = new AlbumAdapter(this.albums);
        mGvList.setAdapter(albumAdapter);

        // The grid is sized after the adapter is set, so in landscape the column count comes from
        // the real number of results.
        updateGridLayout();

        // Every panel is hidden first, so only the search grid frame ends up visible.
        hideAllViews();
        mFlSearchList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // On every start the fragment area is shown and the search text is cleared, including when
        // the fragment comes back from the back stack.
        super.onStart();
        ((MediaActivity)getActivity()).showFragmentArea();
        ((MediaActivity)getActivity()).clearSearchText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width changes on rotation, so it is measured again before the grid is resized.
        screenWidth = ((MediaActivity)getActivity()).measureScreenWidth();
        updateGridLayout();
    }

    /**
     * Portrait keeps the width at screenWidth, uses 2 columns and no spacing, and fills the
     * parent's height. Landscape example with 5 albums: columns are 132dp wide and the width is
     * (24dp + 132dp) * 5 = 780dp in pixels. With 0 albums the width and column count are both 0.
     * If the adapter is null, the count stays 2.
     */
    private void updateGridLayout(){
        int width = screenWidth;
        int columnCount = 2;
        int horizontalSpacing;
        // The cast needs the grid's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGvList.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;


        int orientation = context.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            // in landscape all albums are laid out in a single row
            int colWidth = ViewUtils.dipToPx(context, 132.0F);
            if(albumAdapter != null){
                columnCount = albumAdapter.getCount();
            }
            // Each column gets 24dp of spacing on top of its width, so all columns fit side by
            // side in one row.
            width = (ViewUtils.dipToPx(context, 24.0F) + colWidth) * columnCount;
            horizontalSpacing = ViewUtils.dipToPx(context, 24.0F);

            mGvList.setColumnWidth(colWidth);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            horizontalSpacing = 0;
        }

        params.width = width;
        mGvList.setLayoutParams(params);
        mGvList.setHorizontalSpacing(horizontalSpacing);
        mGvList.setNumColumns(columnCount);
    }


    /**
     * Inflates a fresh card on every getView call and ignores convertView. getItem and getItemId
     * return placeholder values, so callers must index the list directly.
     */
    class AlbumAdapter extends BaseAdapter {
        private List<MediaActivity.AlbumItem> items;

        AlbumAdapter(List<MediaActivity.AlbumItem> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_medialibrary_album_item, parent, false);

            MediaActivity.AlbumItem item = items.get(position);

            LinearLayout linAlbum = view.findViewById(R.id.lin_album_item);
            TextView mTxvName = view.findViewById(R.id.txv_name);
            TextView mTxvSinger = view.findViewById(R.id.txv_singer);
            ImageView mIgvPhoto = view.findViewById(R.id.igv_photo);
            // With no summary the singer line is removed and the title may use two lines;
            // otherwise the title is limited to one line.
            if(TextUtils.isEmpty(item.summary)){
                mTxvSinger.setVisibility(View.GONE);
                mTxvName.setMaxLines(2);
            }else{
                mTxvSinger.setVisibility(View.VISIBLE);
                mTxvSinger.setText(item.summary);
                mTxvName.setMaxLines(1);
            }
            mTxvName.setText(item.title);

            ViewUtils.loadImage(context, item.imageUrl, mIgvPhoto);

            // Each click emitted by setupClicks on the card opens this card's album.
            setupClicks(linAlbum)
                    .subscribe(o -> openItem(item, o));

            return view;
        }

        /**
         * Passes the item's category and subtitle to the activity, with an empty string as the
         * third argument.
         */
        private void openItem(MediaActivity.AlbumItem item, Object o){
            ((MediaActivity)getActivity())
                    .loadAlbumDetail(item.category, item.subtitle, "");
        }
    }
}
