/*
 * Shows the user's favourite items inside MediaActivity and lets them be played, reordered and
 * removed. The rows come from the activity's album list, and buildMediaList mirrors that list into
 * a PlaylistResponse in the same order, so a tapped row's position can be passed to playAlbum.
 * Dragging swaps two items' ranks and saves both through saveLikeRecord. The like button removes
 * an item and shows a Snackbar whose action puts it back at the same position. After each change,
 * buildMediaList and a full adapter refresh run; removal and undo also run refreshEmptyState.
 */
package com.norrebex.music.activity.media.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrebex.music.R;
import com.norrebex.music.activity.media.ItemTouchCallback;
import com.norrebex.music.activity.media.MediaActivity;
import com.norrebex.music.activity.media.MediaActivity.AlbumItem;
import com.norrebex.music.util.ViewUtils;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

import java.util.ArrayList;
import java.util.List;

public class FavorFragment extends BaseMediaFragment {
    @BindColor(R.color.white)
    int COLOR_WHITE;
    @BindColor(R.color.media_album_bg)
    int COLOR_SNACK_BG;
    @BindColor(R.color.color_red)
    int COLOR_RED;
    @BindString(R.string.favorites_list)
    String STR_FAVOR_LIST;
    @BindString(R.string.delete_from_favor)
    String STR_DELETE_FROM_FAVOR;
    @BindString(R.string.replay_hint)
    String STR_REPLAY_HINT;

    private RvListAdapter adapter;
    /**
     * Rows shown by the list; buildMediaList reassigns this field from getAlbums() each time it
     * runs.
     */
    private List<MediaActivity.AlbumItem> items = new ArrayList<>();
    /**
     * Playlist built from items in row order and handed to playAlbum; its etag is the favourites
     * title.
     */
    private PlaylistResponse mediaList;

    /**
     * Holds the Snackbar of the latest removal; each removal replaces it.
     */
    private Snackbar snackbar;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void initViews(Bundle savedInstanceState, View view) {
        // context must be set before initView, which uses it for the layout manager and the
        // dp-to-pixel padding.
        context = getActivity();
        initView();
    }

    private void initView() {
        ((MediaActivity)getActivity()).setToolbarMode(MediaActivity.MODE_DETAIL);
        ((MediaActivity)getActivity()).setTitle(STR_FAVOR_LIST);
        // Everything the base fragment shows is hidden first; the branch at the end then shows
        // either the list views or the empty hint.
        hideAllViews();
        items = ((MediaActivity)getActivity()).getAlbums();
        // Builds mediaList before any tap can reach playFromPosition; it also reloads items from
        // the activity, and the adapter below receives that list.
        buildMediaList();

        // set RecyclerViews padding
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRvList.setLayoutManager(layoutManager);
        // 10dp of padding at top and bottom, with clipToPadding off, lets rows scroll through the
        // padding instead of being cut at its edge.
        int padding = ViewUtils.dipToPx(context, 10f);
        mRvList.setPadding(0, padding, 0, padding);
        mRvList.setClipToPadding(false);

        adapter = new RvListAdapter(items);
        mRvList.setTag(items);
        mRvList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The touch callback links drags to this list: moveItem reorders the data, getItemView
        // names the part of the row the callback works with, and onClearFinished finishes off a
        // drag.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.TouchHandler() {

            @Override
            public boolean moveItem(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Both positions are read from the holders at the moment of the move, so each call
                // handles one step of the drag.
                int sPosition = source.getAdapterPosition();
                int tPosition = target.getAdapterPosition();

                // swap the ranks of both items and persist them
                AlbumItem sItem = items.get(sPosition);
                AlbumItem tItem = items.get(tPosition);
                // Ranks stay with the slots, not with the items. Example: if row 2 has rank 7 and
                // row 3 has rank 4, after the swap the item now at row 2 holds 7 and the one at
                // row 3 holds 4, so the saved ranks keep following the visible order.
                long rank = sItem.rank;
                sItem.rank = tItem.rank;
                tItem.rank = rank;
                items.set(sPosition, tItem);
                items.set(tPosition, sItem);
                ((MediaActivity)getActivity()).saveLikeRecord(sItem.albumId, sItem.title, sItem.rank, 1);
                ((MediaActivity)getActivity()).saveLikeRecord(tItem.albumId, tItem.title, tItem.rank, 1);
                // Only the moved row is animated here; mediaList stays in the old order until
                // onClearFinished rebuilds it.
                adapter.notifyItemMoved(sPosition, tPosition);
                return false;
            }

            @Override
            public View getItemView(RecyclerView.ViewHolder viewHolder) {
                return ((RvListAdapter.ViewHolder)viewHolder).mLinMain;
            }

            @Override
            public void onClearFinished() {
                // After the drag, all rows rebind, so the positions captured by their click
                // handlers match the new order, and mediaList is rebuilt in that same order.
                adapter.notifyDataSetChanged();
                buildMediaList();
            }
        }));
        itemTouchHelper.attachToRecyclerView(mRvList);

        // With at least one item, the header shows the favourites title, the item count formatted
        // through STR_SINGLE_COUNT and the default cover. An empty list shows only the hint
        // background.
        if (items.size() > 0) {
            mFlBigAlbum.setVisibility(View.VISIBLE);
            mLinList.setVisibility(View.VISIBLE);
            mTxvAlbumName.setText(STR_FAVOR_LIST);
            mTxvSongCount.setText(String.format(STR_SINGLE_COUNT, items.size()));
            mIgvAlbumPhoto.setImageDrawable(DB_ALBUM_DEFAULT);
        } else {
            mLinHintBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MediaActivity)getActivity()).showFragmentArea();
    }

    private void buildMediaList() {
        // Starts by reloading items from the activity, so the playlist follows what the activity
        // currently returns.
        items = ((MediaActivity)getActivity()).getAlbums();
        PlaylistResponse playlistResponse = new PlaylistResponse();
        List<PlaylistResponse.VideoItem> videoItems = new ArrayList<>();
        // The etag carries the favourites title; removeFavor compares the activity's playing name
        // against the same title.
        playlistResponse.setEtag(STR_FAVOR_LIST);
        // Adds one VideoItem per row, in the same order, with albumId as the video id, so row i
        // and playlist item i refer to the same entry. An empty list gives a playlist with no
        // items.
        for(AlbumItem item : items) {
            PlaylistResponse.VideoItem videoItem = new PlaylistResponse.VideoItem();
            videoItem.setVideoId(item.albumId);
            videoItem.setVideoTitle(item.title);
            videoItems.add(videoItem);
        }
        playlistResponse.setItems(videoItems);
        mediaList = playlistResponse;
    }

    /**
     * Binds the favourites rows. It keeps the list object passed to its constructor, so a later
     * reassignment of the fragment's items field does not change what it reads.
     */
    class RvListAdapter extends RecyclerView.Adapter<RvListAdapter.ViewHolder> {
        private List<AlbumItem> items;

        RvListAdapter(List<AlbumItem> items) {
            this.items = items;
        }

        @Override
        public RvListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_list_item, parent, false);
            return new RvListAdapter.ViewHolder(view);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RvListAdapter.ViewHolder holder, int position) {
            // photo background let user click
            AlbumItem item = items.get(position);
            // Rows are recycled, so visibility and the position tag are set again on every bind.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setTag(position);
            holder.mTxvTitle.setText(item.title);
            // Each bind subscribes a new click handler that plays from the position captured at
            // that bind.
            setupClicks(holder.itemView).subscribe(o -> {
                playFromPosition(position, o);
            });

            // favor button
            if(item.liked) {
                holder.mLinLike.setAlpha(1f);
            } else {
                holder.mLinLike.setAlpha(0.2f);
            }
            // Tapping the like button always removes the row, whatever its liked state.
            holder.mLinLike.setOnClickListener(view -> {
                onLikeClicked(item, position, view);
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.lin_main)
            LinearLayout mLinMain;
            @BindView(R.id.txv_title) TextView mTxvTitle;
            @BindView(R.id.lin_like) LinearLayout mLinLike;
            ViewHolder(View itemView) {
                super(itemView);
                // Binds the holder's three views through its ViewBinding class when each row is
                // created.
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * The position indexes mediaList, which the drag, a removal and its undo rebuild in the
         * order of items.
         */
        private void playFromPosition(int position, Object o) {
            ((MediaActivity)getActivity()).playAlbum(position, mediaList);
        }

        private void onLikeClicked(AlbumItem item, int position, View view) {
            removeFavor(item, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

    }

    /**
     * The item's callback runs first. If it throws, the exception is logged. The rows and
     * mediaList are then rebuilt from the stored favorites. The item and its position are kept for
     * undo.
     */
    private void removeFavor(AlbumItem item, int position) {
        try {
            item.onRemove.accept(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        items.remove(position);
        buildMediaList();
        String playingName = ((MediaActivity)getActivity()).getPlayingName();
        // The replay hint is appended only when the activity reports the favourites title, which
        // is also the etag of mediaList, as its playing name.
        if(STR_FAVOR_LIST.equals(playingName)) {
            snackbar = Snackbar.make(mLinContent, STR_DELETE_FROM_FAVOR + STR_REPLAY_HINT, Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(mLinContent, STR_DELETE_FROM_FAVOR, Snackbar.LENGTH_LONG);
        }
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(COLOR_WHITE);
        // The message view is looked up by the design library's snackbar_text id so that it can be
        // recoloured.
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(COLOR_SNACK_BG);
        // The action label is a fixed literal rather than a bound string resource.
        snackbar
                .setAction("取消移除", view -> {
                    undoRemove(item, position, view);
                });
        snackbar.setActionTextColor(COLOR_RED);
        snackbar.show();
        // A full refresh is used instead of notifyItemRemoved, so every remaining row rebinds with
        // its shifted position.
        mRvList.getAdapter().notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Reports the old position through onRestore, which stores the item again, then rebuilds
     * the rows and mediaList. If the callback throws, the exception is logged.
     */
    private void undoRemove(AlbumItem item, int position, View view) {
        try {
            item.onRestore.accept(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // position must be no larger than the current size, as List.add requires.
        items.add(position, item);
        buildMediaList();
        mRvList.getAdapter().notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Updates the count and switches between the list and the empty hint; it runs after each
     * removal and each undo. Example: removing the last item leaves size 0, which hides the list
     * and shows the hint.
     */
    public void refreshEmptyState() {
        setSongCount(items.size());
        if(items.size() > 0) {
            mLinHintBg.setVisibility(View.GONE);
            mLinList.setVisibility(View.VISIBLE);
        } else {
            mLinHintBg.setVisibility(View.VISIBLE);
            mLinList.setVisibility(View.GONE);
        }
    }
}
