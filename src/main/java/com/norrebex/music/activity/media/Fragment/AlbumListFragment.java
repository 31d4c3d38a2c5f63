/*
 * Shows one album's tracks: a header with the photo, name and song count, and a vertical list
 * whose rows play the album from that track or toggle it as a favorite. onViewCreated reads the
 * favorite ids and the current album from the host activity, then showAlbum turns each VideoItem
 * into an AlbumItem whose liked flag comes from those ids. The liked state lives on each AlbumItem
 * and is mirrored by the like button's alpha. Each toggle is sent to the activity through
 * saveLikeRecord.
 */
package com.norrebex.music.activity.media.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrebex.music.R;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.util.ViewUtils;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends BaseMediaFragment {
    @BindString(R.string.favorites_singer)
    String STR_FAVOR_SINGER;
    @BindString(R.string.add_to_favor)
    String STR_ADD_TO_FAVOR;
    @BindString(R.string.delete_from_favor)
    String STR_DELETE_FROM_FAVOR;

    private List<MediaActivity.AlbumItem> items = new ArrayList<>();
    /**
     * Set only when the album has at least one item.
     */
    private List<PlaylistResponse.VideoItem> songs;
    /**
     * Read from the activity before showAlbum runs, because the rows' liked flags are computed
     * from it.
     */
    private List<String> favoriteIds = new ArrayList<>();
    private PlaylistResponse album;

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        context = getActivity();
        setupList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        favoriteIds = ((MediaActivity)getActivity()).getFavorIds();
        showAlbum(((MediaActivity)getActivity()).getCurrentAlbum());
    }

    /**
     * Called from initViews and again from showAlbum. It switches to detail mode, shows only the
     * album header and the list, and adds 10dp of top and bottom padding. clipToPadding is false,
     * so rows scroll through the padding.
     */
    private void setupList(){
        ((MediaActivity)getActivity()).setToolbarMode(MediaActivity.MODE_DETAIL);

        hideAllViews();
        mFlBigAlbum.setVisibility(View.VISIBLE);
        mLinList.setVisibility(View.VISIBLE);
        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mRvList.setLayoutManager(mgr);
        int padTopBottom = ViewUtils.dipToPx(context, 10.0F);
        mRvList.setPadding(0, padTopBottom, 0, padTopBottom);
        mRvList.setClipToPadding(false);
    }

    @SuppressLint("SetTextI18n")
    private void showAlbum(PlaylistResponse album){
        // Detail mode is applied even for a null album, but the early return leaves the list's
        // adapter as it was.
        setupList();
        if(album == null){
            return;
        }

        // The rows are cleared first, so repeated calls never duplicate entries.
        items.clear();

        this.album = album;

        // With a null item list the header is not updated and the adapter is set on an empty list.
        // An empty list sets an empty photo URL, the album's desc and a count of 0.
        if(this.album.getItems() != null){
            if(this.album.getItems().size() == 0){
                loadAlbumPhoto("");
                setAlbumName(this.album.getDesc());
                setSongCount(0);
            }else{
                //the first item image url will be the thumbnail
                songs = this.album.getItems();
                loadAlbumPhoto(songs.get(0).getThumbnail());
                // For the favorites album, whose name equals the localized favorites string, the
                // header shows that string instead of desc.
                if(STR_FAVOR_SINGER.equals(this.album.getName())) {
                    setAlbumName(STR_FAVOR_SINGER);
                }else{
                    setAlbumName(this.album.getDesc());
                }

                setSongCount(songs.size());

                for(PlaylistResponse.VideoItem song : songs){
                    MediaActivity.AlbumItem item = new MediaActivity.AlbumItem();
                    item.albumId = song.getVideoId();
                    item.title = song.getVideoTitle();
                    item.imageUrl = song.getThumbnail();
                    // A track is marked liked when its video id appears in the favorite ids.
                    if(favoriteIds.contains(song.getVideoId())){
                        item.liked = true;
                    }else{
                        item.liked = false;
                    }
                    items.add(item);
                }
            }
        }

        mRvList.setTag(items);
        mRvList.setAdapter(new RvListAdapter(items, this.album));
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MediaActivity)getActivity()).showFragmentArea();
    }

    /**
     * Rows are built in the same order as the album's items, so a row position is also the track
     * index that playAlbum receives.
     */
    class RvListAdapter extends RecyclerView.Adapter {
        private List<MediaActivity.AlbumItem> items;
        private PlaylistResponse album;

        RvListAdapter(List<MediaActivity.AlbumItem> items, PlaylistResponse album){
            this.items = items;
            this.album = album;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_media_list_item, parent, false);
            return new ViewHolder(view);
        }


        @SuppressLint("CheckResult")
        public void bindHolder(ViewHolder holder, int position) {
            MediaActivity.AlbumItem item = items.get(position);
            // Every bind resets visibility and tags the row with its position.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setTag(position);
            holder.mTxvTitle.setText(item.title);

            setupClicks(holder.itemView)
                    .subscribe(o ->
                            playSong(position, o));


            // Liked rows show the like button at full opacity; other rows show it at 0.2.
            if(item.liked){
                holder.mLinLike.setAlpha(1f);
            }else{
                holder.mLinLike.setAlpha(0.2f);
            }
            holder.mLinLike.setOnClickListener(v ->
                    toggleFavor(item, holder, v)
            );
        }

        private void playSong(int position, Object o){
            ((MediaActivity) getActivity())
                    .playAlbum(position, album);
        }

        /**
         * Flips the item's flag and updates the alpha at once. Liking sends the title with 0 as
         * the last argument; unliking sends an empty title with 2. Either way a matching message
         * is shown.
         */
        private void toggleFavor(MediaActivity.AlbumItem item, ViewHolder holder, View v){
            item.liked = !item.liked;
            if(item.liked) {
                holder.mLinLike.setAlpha(1f);
                ((MediaActivity) getActivity())
                        .saveLikeRecord(item.albumId, item.title, 0L, 0);

                ((MediaActivity)getActivity()).showFavorMessage(STR_ADD_TO_FAVOR);
            }else {
                holder.mLinLike.setAlpha(0.2f);
                ((MediaActivity) getActivity())
                        .saveLikeRecord(item.albumId, "", 0L, 2);

                ((MediaActivity)getActivity()).showFavorMessage(STR_DELETE_FROM_FAVOR);
            }
        }

        /**
         * ButterKnife.bind fills the three annotated fields through the generated holder binding.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            @BindView(R.id.lin_main)        LinearLayout        mLinMain;
            @BindView(R.id.txv_title)       TextView            mTxvTitle;
            @BindView(R.id.lin_like)        LinearLayout        mLinLike;

            ViewHolder(View itemView){
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
