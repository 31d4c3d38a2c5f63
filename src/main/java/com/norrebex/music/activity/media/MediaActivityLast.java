/*
 * Runs the screen for browsing music. It shows a home list of horizontal sections (recent plays,
 * favourites, then one section per liked singer and per default music type), search results in a
 * grid, the track list of an album, and a favourites list whose rows can be dragged to reorder.
 * setState is the only place that changes which of these views is visible, together with the
 * loading and error panels, and it records lastState for back navigation. Searches and section
 * loads query MusicDataManager on an io thread with RxJava and deliver results on the main thread.
 * Failures go through handleError to an error panel, and tapping that panel retries. The first
 * track tap binds MediaService and hands it the album and the start position, and every favourites
 * edit is written to the data store and then read back to rebuild the rows.
 */
package com.norrebex.music.activity.media;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidadvance.topsnackbar.TSnackbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.activity.about.WebViewActivity;
import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.data.repository.PreferenceStore;
import com.norrebex.music.data.repository.media.LikeMusicTypeRepository.LikeMusicTypeRecord;
import com.norrebex.music.data.repository.media.LikeSingersRepository.SingerRecord;
import com.norrebex.music.error.ErrorReporter;
import com.norrebex.music.media.MediaService;
import com.norrebex.music.util.SystemUtils;
import com.norrebex.music.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import music.norrebex.com.medialibrary.store.LikeRecordStore.LikeRecord;
import music.norrebex.com.medialibrary.store.RecentPlayStore.RecentPlayRecord;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse.Playlist;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse.VideoItem;

public class MediaActivityLast extends BaseActivity {
    //畫面狀態
    private static final int HOME_VIEW = 1;
    private static final int SEARCH_VIEW = 2;
    private static final int ALBUM_VIEW = 3;
    private static final int FAVOR_VIEW = 4;
    private static final int LOADING_VIEW = 5;
    private static final int ERROR_VIEW = 6;

    //滑動選單類型
    private static final int RECENTLY_ALBUMS_TYPE = 11;
    /**
     * These are values for buildTypeGroup's argument. LIKE_SINGER_TYPE below also equals 12, but
     * it is only compared with SectionItem.type, so the two never meet.
     */
    private static final int TYPE_ALBUMS_TYPE = 12;
    private static final int LIKE_ALBUM_TYPE = 13;

    //檢索類型
    private static final int LIKE_SINGER_TYPE = 12;
    private static final int LIKE_MUSIC_TYPE = 14;

    //工具列樣式
    private static final int TOOLBAR_HOME = 21;
    private static final int TOOLBAR_ALBUM = 22;
    private static final int TOOLBAR_SEARCH = 23;

    @BindString(R.string.add_to_favor)
    String STR_ADD_TO_FAVOR;
    @BindString(R.string.delete_from_favor)
    String STR_DELETE_FROM_FAVOR;
    @BindString(R.string.repeat_open)
    String STR_REPEAT_OPEN;
    @BindString(R.string.repeat_one_open)
    String STR_REPEAT_ONE_OPEN;
    @BindString(R.string.repeat_close)
    String STR_REPEAT_CLOSE;
    @BindString(R.string.repeat_one_close)
    String STR_REPEAT_ONE_CLOSE;
    @BindString(R.string.single_count)
    String STR_SINGLE_COUNT;
    @BindString(R.string.discovery)
    String STR_DISCOVERY;
    @BindString(R.string.recent_play)
    String STR_RECENT_PLAY;
    /**
     * Compared with a tile's singer and with an album's name, so favourite-singer tiles and albums
     * get this fixed label.
     */
    @BindString(R.string.favorites_singer)
    String STR_FAVOR_SINGER;
    @BindString(R.string.recommended_list)
    String STR_RECOMMENDED_LIST;
    /**
     * Also used as a marker: it is the favourites album's etag, the favourites tile's albumName
     * and the now-playing label. deleteSong and onLikeClick compare against that label to add the
     * replay hint.
     */
    @BindString(R.string.favorites_list)
    String STR_FAVOR_LIST;
    @BindString(R.string.replay_hint)
    String STR_REPLAY_HINT;

    @BindColor(R.color.color_red)
    int COLOR_RED;
    @BindColor(R.color.white)
    int COLOR_WHITE;
    @BindColor(R.color.media_album_bg)
    int COLOR_SNACK_BG;

    @BindDrawable(R.drawable.baseline_music_note_white_48dp)
    Drawable DB_ALBUM_DEFAULT;
    @BindDrawable(R.drawable.baseline_repeat_white_24)
    Drawable DB_IC_REPEAT;
    @BindDrawable(R.drawable.baseline_shuffle_white_24)
    Drawable DB_IC_SHUFFLE;
    @BindDrawable(R.drawable.baseline_search_white_48)
    Drawable DB_IC_SEARCH;
    @BindDrawable(R.drawable.baseline_close_white_24)
    Drawable DB_IC_CLEAR;
    /**
     * A comma-separated list. initData splits it into typeNames, and each entry becomes one
     * music-type section; for example "Pop,Jazz" gives two sections.
     */
    @BindString(R.string.default_recommend_type)
    String STR_DEFAULT_TYPE;

    /**
     * Rows of the album that is currently open. The list is only cleared and refilled, so adapters
     * built on it stay valid.
     */
    private final List<MediaItem> albumItems = new ArrayList<>();

    /**
     * Replaced as a whole by setRecentSongs, which also reverses the list it receives.
     */
    private List<RecentPlayRecord> recentSongs = new ArrayList<>();
    /**
     * Home sections in display order. Index 0 is recent plays and index 1 is the favourites tile;
     * initData adds both once. From index 2 on, loadTypeItems appends one group per typeItems
     * entry in the same order.
     */
    private List<TypeGroup> typeGroups = new ArrayList<>();
    /**
     * Queries for the home sections from index 2 on. reloadTypeList fills it with singer entries
     * first and music types after them.
     */
    private List<SectionItem> typeItems = new ArrayList<>();
    // True while loadTypeItems fills typeGroups in the background. A reload asked for meanwhile
    // waits in reloadPending and starts when that load ends.
    private boolean typesLoading;
    private boolean reloadPending;
    /**
     * Video ids of the stored favourites, refreshed by buildFavorItems. showAlbum uses them to
     * mark liked rows.
     */
    private List<String> favorIds = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();
    /**
     * Only cleared and refilled, never reassigned, so the favourites adapter, the drag callback
     * and deleteSong all see the same list after each rebuild.
     */
    private List<MediaItem> favorItems = new ArrayList<>();

    /**
     * Starts at 0, which matches no view constant, so the first setState(HOME_VIEW) in initData is
     * never skipped as a repeat.
     */
    private int state;
    /**
     * The last state that was neither loading nor error. onBackClick returns to it.
     */
    private int lastState;
    /**
     * Time in milliseconds of the last back press on home that showed the exit hint; onBackPressed
     * compares against it.
     */
    private long lastBackTime;
    /**
     * The response behind the open album. showAlbumState rebinds the rows from it when back
     * navigation returns to the album view.
     */
    private PlaylistResponse album;
    /**
     * Scratch value: loadTypeItems stores each section's search result here just before
     * buildTypeGroup(TYPE_ALBUMS_TYPE) reads it.
     */
    private PlaylistResponse typeAlbum;
    private List<VideoItem> albumSongs;
    private WindowManager windowManager;
    /**
     * Pixel width of the default display, measured again on each configuration change. The
     * portrait search grid is exactly this wide.
     */
    private int screenWidth;

    private MusicDataManager dataStore;
    private ErrorReporter errorLogger;
    /**
     * Adapter of the latest search grid. Its item count sets the number of columns in landscape.
     */
    private AlbumGridAdapter albumGridAdapter;
    /**
     * Created in bindListeners. It is attached to mRvList only in favourites and detached by the
     * album views, so album rows can't be dragged.
     */
    private ItemTouchHelper touchHelper;
    /**
     * The last removal snackbar, kept so that cancelPendingMessages can dismiss it.
     */
    private Snackbar snackbar;
    /**
     * Null until the first bind connects, and null again after onServiceDisconnected.
     */
    private MediaService mediaService;
    /**
     * Non-null from the first play until the player closes or the service disconnects. playAlbum
     * creates a new binding only while this is null.
     */
    private ServiceConnection serviceConnection;
    private Toast hintToast = null;


    @BindView(R.id.lin_main)
    LinearLayout mLinMain;
    @BindView(R.id.csl_tool_bar)
    ConstraintLayout mCslToolBar;
    @BindView(R.id.lin_pb)
    LinearLayout mLinPb;
    @BindView(R.id.lin_list)
    LinearLayout mLinList;
    @BindView(R.id.lin_type)
    LinearLayout mLinType;
    @BindView(R.id.lin_error)
    LinearLayout mLinError;
    @BindView(R.id.fl_big_album)
    FrameLayout mFlBigAlbum;
    @BindView(R.id.fl_gv_list)
    FrameLayout mFlSearchList;
    @BindView(R.id.fl_search_bar)
    FrameLayout mFlSearchBar;
    @BindView(R.id.lin_hint_bg)
    LinearLayout mLinHintBg;
    @BindView(R.id.lin_content)
    LinearLayout mLinContent;
    @BindView(R.id.rv_type_list)
    RecyclerView mRvTypeList;
    @BindView(R.id.gv_album)
    GridView mGvList;
    @BindView(R.id.edt_input)
    EditText mEdtKeyword;
    @BindView(R.id.igv_repeat)
    ImageView mIgvRepeat;
    @BindView(R.id.igv_repeat_one)
    ImageView mIgvRepeatOne;
    @BindView(R.id.txv_album_name)
    TextView mTxvAlbumName;
    @BindView(R.id.igv_album_photo)
    ImageView mIgvAlbumPhoto;
    @BindView(R.id.rv_list)
    RecyclerView mRvList;
    @BindView(R.id.txv_song_count)
    TextView mTxvSongCount;
    @BindView(R.id.igv_back)
    ImageView mIgvBack;
    @BindView(R.id.igv_enter)
    ImageView mIgvSearch;
    @BindView(R.id.txv_bar_title)
    TextView mTxvBarTitle;
    @BindView(R.id.igv_more)
    ImageView mIgvMore;
    @BindView(R.id.fl_playing_album)
    FrameLayout mFlPlayingAlbum;
    @BindView(R.id.txv_playing_name)
    TextView mTxvPlayingName;
    @BindView(R.id.igv_playing_photo)
    ImageView mIgvPlaying;
    @BindView(R.id.txv_error)
    TextView mTxvError;
    @BindView(R.id.nv)
    NavigationView mNv;
    @BindView(R.id.dl_more)
    DrawerLayout mDlMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media;
    }

    /**
     * Order matters here. windowManager must exist before measureScreenWidth. bindListeners
     * creates touchHelper before any view binds album rows. typeNames and the first two groups
     * must exist before reloadTypeList, which keeps exactly two groups and adds the rest.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        measureScreenWidth();
        bindListeners();
        setupNavigation();
        dataStore= MusicDataManager.getInstance(context);
        errorLogger=new ErrorReporter();
        setState(HOME_VIEW);
        typeNames = new ArrayList<>(Arrays.asList(TextUtils.split(STR_DEFAULT_TYPE, ",")));
        //設置最近播放
        setRecentSongs(dataStore.getRecentPlays());
        //滑動選單(如：最近播放)
        typeGroups.add(buildTypeGroup(RECENTLY_ALBUMS_TYPE));
        // Group 1 is a single favourites tile. Group 0, just added, was built from recentSongs.
        // setRecentSongs stored that list without touching any adapter, because typeGroups was
        // still empty at that point.
        typeGroups.add(buildTypeGroup(LIKE_ALBUM_TYPE));
        //滑動選單
        reloadTypeList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flags are read and reset here, so each finished settings screen reloads the sections
        // once. If both flags are set, the second reload waits for the first to end.
        if (PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_SINGER").get()) {
            PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_SINGER").set(false);
            reloadTypeList();
        }
        if (PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_MUSIC_TYPE").get()) {
            PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_MUSIC_TYPE").set(false);
            reloadTypeList();
        }
    }
    /**
     * One home-section query. name is the singer or the music type. names is set only on
     * music-type items and holds the liked music-type values, as one list shared by all of them.
     */
    public class SectionItem {
        int type;
        String name;
        List<String> names;
    }

    /**
     * One home row: a title and the tiles shown in its horizontal list.
     */
    public class TypeGroup {
        String title;
        List<MediaItem> songs;
    }
    /**
     * position is the row's adapter position at tap time. It indexes favorItems, which is the list
     * behind the favourites adapter.
     */
    private void deleteSong(MediaItem song, final int position) {
        try {
            // For favourites, buildFavorItems binds onRemove to removeLike. That calls
            // postLikeRecord with mode 2, the same call onLikeClick makes when unliking. Other
            // items have a no-op here.
            song.onRemove.accept(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新本地favorItems，異動介面
        favorItems.remove(position);
        // The now-playing label equals STR_FAVOR_LIST only while the favourites album is playing
        // (see showPlayingAlbum); in that case the replay hint is appended to the message.
        if(mTxvPlayingName.getText().toString().equals(STR_FAVOR_LIST)){
            snackbar =
                    Snackbar.make(mLinMain, STR_DELETE_FROM_FAVOR+STR_REPLAY_HINT, Snackbar.LENGTH_LONG);
        }else {
            snackbar =
                    Snackbar.make(mLinMain, STR_DELETE_FROM_FAVOR, Snackbar.LENGTH_LONG);
        }

        View view = snackbar.getView();
        view.setBackgroundColor(COLOR_WHITE);
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(COLOR_SNACK_BG);

        // The undo action captures song and position, so undo re-inserts the row at the index it
        // had when it was removed.
        snackbar
                .setAction("取消移除", v -> undoDelete(song, position, v))
                .setActionTextColor(COLOR_RED)
                .show();
        // A full rebind also refreshes the positions captured in each row's click lambdas after
        // the removal, and the album they play is rebuilt from the stored favourites to match.
        ((RvListAdapter) mRvList.getAdapter()).album = buildFavorAlbum();
        mRvList.getAdapter().notifyDataSetChanged();
        updateSongCount();
    }

    private void undoDelete(final MediaItem song, final int position, View v) {
        try {
            // buildFavorItems binds this to restoreLike. It re-inserts the record with its
            // original name and time, so the sort order comes back unchanged.
            song.onRestore.accept(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //本地favorItems，異動介面
        favorItems.add(position, song);
        ((RvListAdapter) mRvList.getAdapter()).album = buildFavorAlbum();
        mRvList.getAdapter().notifyDataSetChanged();
        updateSongCount();
    }

    /**
     * Every branch ends at cancelPendingMessages. Returning false keeps NavigationView from
     * marking the tapped item as selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both settings entries open the same screen and differ only in the "sets" extra: 2
            // here and 1 for singers.
            case R.id.music_type: {
                Intent intent = new Intent(context, SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("sets", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.singer: {
                Intent intent = new Intent(context, SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("sets", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            // Favourites opens in place on this screen, so only this entry closes the drawer
            // itself.
            case R.id.favor: {
                setState(FAVOR_VIEW);
                mDlMore.closeDrawer(Gravity.START);
                break;
            }
            case R.id.nav_rate:
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market intent for that package; the toast reports that case.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(getResources().getString(R.string.market_package));
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception exception) {
                    showToast(getResources().getString(R.string.un_open));
                }
                break;
            case R.id.nav_fb:
                // The first page URI is tried first. If no activity accepts it, the web URL is
                // opened instead, and that second call has no guard.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.fbPage))));
                } catch (Exception exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.fbPageUrl))));
                }
                break;
            case R.id.nav_email:
                //透過Intent寄信給客服
                String model = Build.MODEL;
                int sdk = Build.VERSION.SDK_INT;
                String release = Build.VERSION.RELEASE;
                // The cc value is left blank. Uri.encode escapes the subject and the body,
                // including line breaks, so they survive as mailto query values.
                String uriText = "mailto:" + getResources().getString(R.string.cs_mail)
                        + "?cc=" +
                        "&subject=" + Uri.encode(getResources().getString(R.string.cs_mail_subject))
                        +
                        "&body=" +
                        Uri.encode("\n\n\n" +
                                "Device：" +model+ "\n" +
                                "Android SDK：" +sdk+ "(" +release+ ")"+ "\n" +
                                "App version：" +"1.0.2");
                // ACTION_SENDTO with a mailto URI is answered only by mail apps.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(uriText));
                startActivity(sendIntent);
                break;
            case R.id.nav_privacy:
                Intent privacyIntent=new Intent(context, WebViewActivity.class);
                privacyIntent.putExtra("url","http://www.music-app.example/privacy");
                startActivity(privacyIntent);
                break;
            case R.id.nav_service:
                Intent serviceIntent=new Intent(context, WebViewActivity.class);
                serviceIntent.putExtra("url","http://www.music-app.example/terms");
                startActivity(serviceIntent);
                break;
            default:
        }
        cancelPendingMessages();
        return false;
    }


    /**
     * Wires the toolbar and search listeners. Both lists get vertical managers with 10dp of top
     * and bottom padding, and clipToPadding is off so content scrolls under the padding. It also
     * builds the drag helper that favourites uses.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        mEdtKeyword.setOnFocusChangeListener(this::onSearchFocusChanged);
        mEdtKeyword.setOnEditorActionListener(this::onSearchAction);
        mIgvRepeat.setOnClickListener(this::onRepeatClick);
        mIgvRepeatOne.setOnClickListener(this::onRepeatOneClick);
        mIgvBack.setOnClickListener(this::onBackClick);
        throttleClicks(mIgvMore).subscribe(this::onMoreClick);
        throttleClicks(mFlPlayingAlbum).subscribe(this::onPlayingAlbumClick);
        throttleClicks(mIgvSearch).subscribe(this::onSearchIconClick);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        mRvList.setLayoutManager(manager);
        int padding = ViewUtils.dipToPx(context, 10);
        mRvList.setPadding(0, padding, 0, padding);
        mRvList.setClipToPadding(false);

        RecyclerView.LayoutManager typeListManager = new LinearLayoutManager(context);
        mRvTypeList.setLayoutManager(typeListManager);
        mRvTypeList.setPadding(0, padding, 0, padding);
        mRvTypeList.setClipToPadding(false);

        // The drag callbacks index favorItems by adapter position. That holds because touchHelper
        // is attached only while mRvList shows favorItems.
        ItemTouchCallback callback =
                new ItemTouchCallback(new ItemTouchCallback.TouchHandler() {
                    @Override
                    public boolean moveItem(RecyclerView.ViewHolder sourceHolder,
                                            RecyclerView.ViewHolder targetHolder) {
                        // Example: dragging A (row 0, order 100) onto B (row 1, order 200) leaves
                        // row 0 as B with order 100 and row 1 as A with order 200. Both new orders
                        // are written to the store, so the swap survives the rebuild from stored
                        // order.
                        int source = sourceHolder.getAdapterPosition();
                        int dest = targetHolder.getAdapterPosition();
                        MediaItem sourceItem = favorItems.get(source);
                        MediaItem destItem = favorItems.get(dest);

                        // Swap sort order.
                        long order = sourceItem.sortOrder;
                        sourceItem.sortOrder = destItem.sortOrder;
                        destItem.sortOrder = order;
                        favorItems.set(source, destItem);
                        favorItems.set(dest, sourceItem);
                        dataStore.postLikeRecord(sourceItem.songId, sourceItem.title,
                                sourceItem.sortOrder, 1);
                        dataStore.postLikeRecord(destItem.songId, destItem.title, destItem.sortOrder, 1);
                        // Only the move is animated here. The full rebind that refreshes positions
                        // waits for onClearFinished.
                        mRvList.getAdapter().notifyItemMoved(source, dest);
                        return false;
                    }

                    @Override
                    public View getItemView(RecyclerView.ViewHolder holder) {
                        return ((RvListAdapter.ViewHolder) holder).mLinMain;
                    }

                    @Override
                    public void onClearFinished() {
                        // The rows and the album they play are rebuilt from the stored order, so
                        // a removal's undo stores the dragged order again.
                        ((RvListAdapter) mRvList.getAdapter()).album = buildFavorAlbum();
                        mRvList.getAdapter().notifyDataSetChanged();
                    }
                });
        touchHelper = new ItemTouchHelper(callback);
    }

    private void onSearchFocusChanged(View view, boolean focused) {
        if (!focused) ViewUtils.hideKeyboard(context, mEdtKeyword);
    }

    /**
     * The search key is always consumed, so a blank keyword does nothing. Other editor actions
     * return false and get default handling.
     */
    private boolean onSearchAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(mEdtKeyword.getText().toString().trim())) {
                searchSongs(mEdtKeyword.getText().toString().trim());
            }
            return true;
        }
        return false;
    }

    /**
     * Toggles repeat through the service, then updates the loop icon with a toast.
     */
    private void onRepeatClick(View view) {
        mediaService.toggleRepeat();
        updateRepeatIcon(true);
    }

    /**
     * Toggles repeat-one through the service, then updates its icon with a toast.
     */
    private void onRepeatOneClick(View view) {
        mediaService.toggleRepeatOne();
        updateRepeatOneIcon(true);
    }

    //還原
    private void onBackClick(View view) {
        // Search always goes back to home. Other views return to lastState, which skips loading
        // and error screens, and the next back from there returns home.
        if (getState() == SEARCH_VIEW) {
            setState(HOME_VIEW);
        } else {
            // Example: home, then an album opened from a tile. That goes home, then loading
            // (lastState is set to home), then album, and setState skips loading when recording.
            // Back from the album therefore lands on home.
            setState(lastState);
            lastState = HOME_VIEW;
        }
    }

    /**
     * The drawer is locked against swiping in setupNavigation, and this is the only call that
     * opens it.
     */
    private void onMoreClick(Object o) {
        mDlMore.openDrawer(Gravity.START);
    }

    /**
     * Needs a connected mediaService. The playing bar that holds this view is made visible only
     * when playAlbum starts binding.
     */
    private void onPlayingAlbumClick(Object o) {
        mediaService.showPlayerWithList();
    }

    /**
     * In search the toolbar shows the clear icon (see updateToolbar), so a tap here empties the
     * keyword instead of leaving search.
     */
    private void onSearchIconClick(Object o) {
        if (getState() == SEARCH_VIEW) {
            mEdtKeyword.setText("");
        } else {
            setState(SEARCH_VIEW);
        }
    }

    private void setupNavigation() {
        // Swiping cannot open the drawer.
        mDlMore.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        final Menu menu = mNv.getMenu();
        final MenuItem navVersion = menu.findItem(R.id.nav_version);
        View actionView = View.inflate(context, R.layout.layout_menu_item, null);
        TextView versionView = actionView.findViewById(R.id.txv_menu_version);
        versionView.setText("1.0.2");
        navVersion.setActionView(actionView);

        // The about and contact group titles are recoloured with the menu title colour.
        tintMenuItem(menu.findItem(R.id.about), R.color.menu_title);
        tintMenuItem(menu.findItem(R.id.contact), R.color.menu_title);
        mNv.setNavigationItemSelectedListener(this::onNavItemSelected);
    }

    /**
     * Wraps the whole title in a ForegroundColorSpan, from 0 to its length with no flags, and
     * replaces the item's title with the spanned copy.
     */
    private void tintMenuItem(MenuItem item, int color) {
        SpannableString s = new SpannableString(item.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, s.length(), 0);
        item.setTitle(s);
    }

    /**
     * `toast` belongs to BaseActivity and hintToast to showHintToast. Both are cancelled, and the
     * snackbar is dismissed too.
     */
    private void cancelPendingMessages() {
        if (toast!=null){
            toast.cancel();
        }
        if(hintToast!=null){
            hintToast.cancel();
        }
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * While a load is running, a new request is only recorded, and onTypeLoadEnded replays it. So
     * at most one load runs at a time, and any number of requests made during it collapse into one
     * extra reload.
     */
    private void reloadTypeList() {
        if (typesLoading) {
            reloadPending = true;
            return;
        }
        // Keeps groups 0 and 1 (recent plays and favourites) and drops the section groups of the
        // previous load; loadTypeItems appends them again.
        if (typeGroups.size() > 2) {
            typeGroups.subList(2, typeGroups.size()).clear();
        }
        if (typeItems != null && typeItems.size() > 0) {
            typeItems.clear();
        }
        // Singer sections are queued before music types, and that fixes their order on the home
        // list.
        loadSingerItems();
        loadMusicTypeItems();
        loadTypeData();
    }

    /**
     * Adds one LIKE_SINGER_TYPE section for each getLikeSingers record. A null or empty history adds
     * none.
     */
    private void loadSingerItems() {
        List<SingerRecord> singerRecords = dataStore.getLikeSingers();
        if (singerRecords != null && singerRecords.size() > 0) {
            for (SingerRecord record : singerRecords) {
                SectionItem item = new SectionItem();
                item.type = LIKE_SINGER_TYPE;
                item.name = record.value;
                typeItems.add(item);
            }
        }
    }

    //滑動選單(音樂類型)
    private void loadMusicTypeItems() {
        List<LikeMusicTypeRecord> typeRecords =
                dataStore.getLikeMusicTypes();
        // The liked music-type values are collected once. Every music-type section below gets this
        // same list as names, and loadTypeItems passes it to searchMusic.
        List<String> likeNames = new ArrayList<>();
        if (typeRecords != null && typeRecords.size() > 0) {
            for (LikeMusicTypeRecord record : typeRecords) {
                likeNames.add(record.value);
            }
        }
        // Adds one section per default type name, whether or not any liked types exist.
        for (int i=0;i<typeNames.size();i++){
            SectionItem item = new SectionItem();
            item.type = LIKE_MUSIC_TYPE;
            item.name = typeNames.get(i);
            item.names = likeNames;
            typeItems.add(item);
        }
    }

    /**
     * setState(LOADING_VIEW) runs on the calling thread. The query runs on an io thread, and the
     * result or the error comes back on the main thread. On error, a retry reruns the same
     * keyword.
     */
    @SuppressLint("CheckResult")
    private void searchSongs(String keyword) {
        setState(LOADING_VIEW);//顯示ProgressBar
        Observable //非同步執行
                .just(this)
                .observeOn(Schedulers.io())
                .map(activity -> querySearch(keyword,activity))
                .observeOn(AndroidSchedulers.mainThread())//android UI執行緒
                .subscribe(result -> showAlbumGrid(result), throwable -> onSearchError(keyword, throwable));
    }

    /**
     * The activity argument only carries the stream's value and is not read. Only the keyword is
     * sent, and the other two arguments are null.
     */
    private PlaylistResponse querySearch(String keyword,MediaActivityLast activity) {
        return MusicDataManager.getInstance(context)
                .searchMusic(keyword,null,null);
    }

    /**
     * A response with playlists gives one tile per playlist: singer comes from the response name
     * and subtitle from the playlist. Without playlists the response itself becomes a single tile,
     * and that needs at least one item to supply the cover.
     */
    private void showAlbumGrid(PlaylistResponse albums) {
        List<MediaItem> queryLists = new ArrayList<>();
        if(albums.getPlaylists()!=null&&albums.getPlaylists().size()>0) {
            for (Playlist item : albums.getPlaylists()) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.singer = albums.getName();
                mediaItem.title = item.getDesc();
                mediaItem.albumName = item.getEtag();
                mediaItem.coverUrl = item.getThumbnail();
                mediaItem.subtitle = item.getSinger();
                mediaItem.liked = false;
                queryLists.add(mediaItem);
            }
        }else {
            VideoItem firstVideo=albums.getItems().get(0);
            MediaItem mediaItem = new MediaItem();
            mediaItem.singer = albums.getDesc();
            mediaItem.title = albums.getDesc();
            mediaItem.albumName = albums.getEtag();
            mediaItem.coverUrl = firstVideo.getThumbnail();
            // A single space is not empty to TextUtils.isEmpty. This tile therefore keeps a blank
            // singer line and a one-line title in AlbumGridAdapter.
            mediaItem.subtitle = " ";
            mediaItem.liked = false;
            queryLists.add(mediaItem);
        }
        // The adapter is replaced before setState, because showSearchState sizes the grid from the
        // adapter's count.
        albumGridAdapter = new AlbumGridAdapter(queryLists);
        mGvList.setAdapter(albumGridAdapter);
        setState(SEARCH_VIEW);
    }

    /**
     * Retry target for searches; the message argument is ignored.
     */
    private void searchByKeyword(String keyword, String message) {
        searchSongs(keyword);
    }

    private void onSearchError(String keyword, Throwable error) {
        handleError(s -> searchByKeyword(keyword, s), error);
    }

    /**
     * Load favorite songs sorted by their sort order.
     */

    public void buildFavorItems() {
        // Reloads favourites from the store into favorItems and favorIds, then sorts them by
        // stored time. getLikeRecords must not return null.
        List<LikeRecord> recordList =
                dataStore.getLikeRecords();
        favorItems.clear();
        favorIds.clear();
        for (LikeRecord record : recordList) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.songId = record.videoId;
            mediaItem.title = record.name;
            mediaItem.sortOrder = record.time;
            mediaItem.liked = true;
            mediaItem.onRemove = title -> removeLike(record, title);
            mediaItem.onRestore = order -> restoreLike(record, order);
            favorItems.add(mediaItem);
            favorIds.add(record.videoId);
        }
        // Sorts by ascending sortOrder, which is the stored time. The orders written by moveItem
        // therefore decide the row order on every rebuild.
        Collections.sort(favorItems, MediaActivityLast::compareBySortOrder);
    }

    /**
     * title is not used. The store is called with an empty name and order 0.
     */
    private void removeLike(LikeRecord song, String title) {
        dataStore.postLikeRecord(song.videoId, "", 0, 2);
    }

    /**
     * order, the row position, is not used. The record's own name and time are sent back to the
     * store.
     */
    private void restoreLike(LikeRecord song, Integer order) {
        dataStore.postLikeRecord(song.videoId, song.name, song.time,1);
    }

    /**
     * Compares explicitly instead of subtracting, because casting the long difference to an int
     * could overflow and flip the sign.
     */
    private static int compareBySortOrder(MediaItem o1, MediaItem o2) {
        if (o1.sortOrder < o2.sortOrder) return -1;
        if (o1.sortOrder > o2.sortOrder) return 1;
        return 0;
    }

    /**
     * Takes the caller's list as its own and reverses it in place, so the caller's list is
     * reordered too. A null argument leaves recentSongs empty and does not touch group 0.
     */
    public void setRecentSongs(List<RecentPlayRecord> recentSongs) {
        if (recentSongs != null) {
            this.recentSongs.clear();
            this.recentSongs = recentSongs;
            Collections.reverse(this.recentSongs);
            TypeGroup typeGroup=new TypeGroup();
            List<MediaItem> queryLists = new ArrayList<>();
            typeGroup.title = STR_RECENT_PLAY;
            if (this.recentSongs!=null&&this.recentSongs.size()>0){
                for (RecentPlayRecord recentSong : this.recentSongs) {
                    MediaItem mediaItem = new MediaItem();
                    // Fields are filled the way the recent row reads them. albumName holds the
                    // video id, and a tap passes singer and albumName to loadAlbum.
                    mediaItem.albumName = recentSong.videoId;
                    mediaItem.singer = recentSong.title ;
                    mediaItem.title = recentSong.singer;
                    mediaItem.coverUrl = recentSong.thumbnail;
                    mediaItem.liked = false;
                    queryLists.add(mediaItem);
                }
            }
            // Only group 0 (recent plays) is replaced, and only once initData has added it. The
            // home adapter is then refreshed in full.
            if (typeGroups.size() > 0) {
                typeGroups.get(0).songs = queryLists;
                mRvTypeList.getAdapter().notifyDataSetChanged();
            }
        } else {
            this.recentSongs = new ArrayList<>();
        }
    }
    //顯示收藏歌曲數量
    public void updateSongCount(){
        // STR_SINGLE_COUNT is a format string filled with the favourites count. An empty list
        // hides the rows and shows the hint background instead.
        mTxvSongCount.setText(String.format(STR_SINGLE_COUNT, favorItems.size()));
        if(favorItems.size()>0) {
            mLinHintBg.setVisibility(View.GONE);
            mLinList.setVisibility(View.VISIBLE);
        }else {
            mLinHintBg.setVisibility(View.VISIBLE);
            mLinList.setVisibility(View.GONE);
        }
    }
    /**
     * Unlike searchSongs, this sets the loading view in doOnNext after switching to the main
     * thread, so callers on any thread are fine. The query runs on an io thread, and the result or
     * the error returns on the main thread.
     */
    @SuppressLint("CheckResult")
    public void loadAlbum(String singer, String albumName, String searchTerm) {
        Observable
                .just(this)
                .observeOn(AndroidSchedulers.mainThread())//android UI執行緒
                .doOnNext(activity -> showLoading(activity))
                .observeOn(Schedulers.io())
                .map(activity -> queryAlbum(singer, albumName, searchTerm,activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showAlbum(result), throwable -> onAlbumError(singer, albumName, searchTerm, throwable));
    }

    private void showLoading(MediaActivityLast activity) {
        setState(LOADING_VIEW);
    }

    /**
     * The search term is always sent as a one-element list.
     */
    private PlaylistResponse queryAlbum(String singer, String albumName, String keyword,MediaActivityLast activity) {
        return dataStore.searchMusic(singer, albumName, Collections.singletonList(keyword));
    }

    /**
     * Retry target; reruns loadAlbum with the same three arguments and ignores the message.
     */
    private void reloadAlbum(String singer, String albumName, String searchTerm, String message) {
        loadAlbum(singer, albumName, searchTerm);
    }

    private void onAlbumError(String singer, String albumName, String searchTerm, Throwable error) {
        handleError(s -> reloadAlbum(singer, albumName, searchTerm, s), error);
    }

    /**
     * setState runs first, and its showAlbumState binds the previous albumItems and album. The
     * adapter set at the end replaces that binding with this result.
     */
    @SuppressLint("SetTextI18n")
    private void showAlbum(PlaylistResponse result) {
        setState(ALBUM_VIEW);
        albumItems.clear();
        album = result;
        // An empty album shows the default art and a zero count and leaves albumItems empty, so
        // the list binds no rows.
        if(album.getItems().size()==0){
            //song null
            Glide.with(context).load(DB_ALBUM_DEFAULT)
                    .apply(
                            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(100, 100).transforms(new Transformation[]{new CenterCrop(),
                                    (new RoundedCorners(2))})).into(mIgvAlbumPhoto);
            mTxvBarTitle.setText(album.getName());
            mTxvAlbumName.setText(album.getDesc());
            mTxvSongCount.setText("0首");
        }else {
            albumSongs = album.getItems();
            VideoItem song = albumSongs.get(0);
            Glide.with(context)
                    .load(song.getThumbnail())
                    .apply(
                            new RequestOptions().placeholder(DB_ALBUM_DEFAULT)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .error(DB_ALBUM_DEFAULT)
                                    .override(100, 100).transforms(new Transformation[]{new CenterCrop(),
                                    (new RoundedCorners(2))})).into(mIgvAlbumPhoto);
            // The favourite-singer album shows the fixed label in both places instead of its name
            // and description.
            if(STR_FAVOR_SINGER.equals(album.getName())){
                mTxvBarTitle.setText(STR_FAVOR_SINGER);
                mTxvAlbumName.setText(STR_FAVOR_SINGER);
            }else {
                mTxvBarTitle.setText(album.getName());
                mTxvAlbumName.setText(album.getDesc());
            }
            mTxvSongCount.setText(albumSongs.size()+"首");
            // buildFavorItems refreshes favorIds from the store, so the liked flags set below
            // match the stored favourites.
            buildFavorItems();
            for (VideoItem s : albumSongs) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.songId = s.getVideoId();
                mediaItem.title = s.getVideoTitle();
                mediaItem.coverUrl = s.getThumbnail();
                if (favorIds.contains(s.getVideoId())) {
                    mediaItem.liked = true;
                } else {
                    mediaItem.liked = false;
                }
                albumItems.add(mediaItem);
            }
        }

        mRvList.setTag(albumItems);
        mRvList.setAdapter(new RvListAdapter(albumItems, this.album));
        mRvList.clearOnScrollListeners();
        // Album rows can't be dragged; only showFavorState attaches the helper.
        touchHelper.attachToRecyclerView(null);
    }

    /**
     * Play album when then list item clicked.
     */
    private void playAlbum(final int position, PlaylistResponse album) {
        // Without a network, a red snackbar appears at the top and nothing is bound or played.
        if(!SystemUtils.isNetworkAvailable(getApplicationContext())){
            showTopSnackbar("無網路連線");
        }else {
            // First play binds the service. The list is handed over in onServiceConnected, which
            // arrives later. After that, plays go straight to mediaService; a play made while the
            // bind is still pending is dropped.
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mediaService = ((MediaService.LocalBinder) service).getService();
                        // The list handed over is the position and album from the tap that created
                        // this connection, captured in the closure.
                        mediaService.setPlayList(position, album);
                        mediaService.setCloseCallback(this::onCloseCallback);
                        showPlayingAlbum(album);
                        updateRepeatIcon(false);
                        updateRepeatOneIcon(false);
                    }

                    // The service calls this when the player closes. It unbinds, clears
                    // serviceConnection so the next play binds again, and hides the playing bar,
                    // but leaves mediaService set.
                    private void onCloseCallback(String s) {
                        if (serviceConnection != null) {
                            unbindService(serviceConnection);
                            serviceConnection = null;
                        }
                        mFlPlayingAlbum.setVisibility(View.GONE);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Android calls this when the bound service's process is lost, not on
                        // unbindService. Clearing both fields makes the next play bind afresh.
                        mediaService = null;
                        serviceConnection = null;
                        Log.d("onServiceDisconnected", "ok");
                    }
                };
                // The playing bar appears as soon as binding starts, before any track has been
                // handed over.
                mFlPlayingAlbum.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, MediaService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else if (mediaService != null) {
                mediaService.setPlayList(position, album);
                showPlayingAlbum(album);
                updateRepeatIcon(false);
                updateRepeatOneIcon(false);
            }
        }
    }

    private void updateRepeatIcon(boolean showToast) {
        // Sets the icon and loop mode from isRepeat. mediaService must be non-null.
        boolean repeat = mediaService.isRepeat();
        if (repeat) {
            mIgvRepeat.setImageDrawable(DB_IC_REPEAT);
            if (showToast) showHintToast(STR_REPEAT_OPEN);
        } else {
            mIgvRepeat.setImageDrawable(DB_IC_SHUFFLE);
            if (showToast) {
                showHintToast(STR_REPEAT_CLOSE);
                // Only a user tap, not a refresh after play, reshuffles here.
                mediaService.reshuffle();
            }
        }
        mediaService.setRepeat(repeat);
    }

    private void updateRepeatOneIcon(boolean showToast) {
        // Full opacity means repeat-one on, half means off. The value read is written straight back.
        boolean repeatOne = mediaService.isRepeatOne();
        if (repeatOne) {
            mIgvRepeatOne.setAlpha(1F);
            if (showToast) showHintToast(STR_REPEAT_ONE_OPEN);
        } else {
            mIgvRepeatOne.setAlpha(0.5F);
            if (showToast) showHintToast(STR_REPEAT_ONE_CLOSE);
        }
        mediaService.setRepeatOne(repeatOne);
    }

    /**
     * Re-reads recent plays from the store to refresh the recent row, then labels the playing bar.
     * The favourites album, whose etag is STR_FAVOR_LIST as set by buildFavorAlbum, gets the fixed
     * label; any other album gets its description.
     */
    private void showPlayingAlbum(PlaylistResponse album) {
        //刷新記錄
        setRecentSongs(dataStore.getRecentPlays());
        if (album.getEtag() != null) {
            if (album.getEtag().equals(STR_FAVOR_LIST)) {
                mTxvPlayingName.setText(STR_FAVOR_LIST);
            } else {
                mTxvPlayingName.setText(album.getDesc());
            }
        } else {
            mTxvPlayingName.setText(album.getDesc());
        }
        // The bar's cover is the first item's thumbnail. playAlbum is only called from a row tap,
        // so the album holds at least one item.
        VideoItem song = album.getItems().get(0);
        Glide.with(context)
                .load(song.getThumbnail())
                .apply(
                        new RequestOptions().placeholder(DB_ALBUM_DEFAULT)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(DB_ALBUM_DEFAULT)
                                .override(100, 100).transforms(new Transformation[]{new CenterCrop(),
                                (new RoundedCorners(2))})).into(mIgvPlaying);
    }

    /**
     * Load albums for each singer and music type section.
     */
    @SuppressLint("CheckResult")
    private void loadTypeData() {
        // typesLoading stays true until onTypeLoadEnded. doFinally runs that on the main thread
        // after showTypeList or after the error handler.
        setState(LOADING_VIEW);
        typesLoading = true;
        // loadTypeItems runs on the io thread and appends to typeGroups there. The home adapter is
        // replaced only afterwards, on the main thread, by showTypeList.
        Observable //非同步執行
                .just(this)
                .observeOn(Schedulers.io())
                .doOnNext(activity -> loadTypeItems(activity))
                .observeOn(AndroidSchedulers.mainThread())//通知UI執行緒用
                .doFinally(this::onTypeLoadEnded)
                .subscribe(activity -> showTypeList(activity), throwable -> onTypeLoadError(throwable));
    }

    /**
     * Walks typeItems in order and appends one group per entry, so entry i becomes group i + 2. A
     * failing search stops the loop and sends the error to onTypeLoadError; the groups appended so
     * far stay until the next reload trims them.
     */
    private void loadTypeItems(MediaActivityLast activity) {
        for (int i = 0; i < typeItems.size(); i++) {
            int type = typeItems.get(i).type;
            String name = typeItems.get(i).name;
            List<String> names = typeItems.get(i).names;
            if(type==LIKE_SINGER_TYPE){
                typeAlbum = MusicDataManager.getInstance(context)
                        .searchMusic(name,null,null);
            }else if(type==LIKE_MUSIC_TYPE){
                typeAlbum = MusicDataManager.getInstance(context)
                        .searchMusic(name,null,names);
            }
            // Must come after the search, because buildTypeGroup reads the typeAlbum that was just
            // set.
            typeGroups.add(buildTypeGroup(TYPE_ALBUMS_TYPE));
        }
    }

    /**
     * The new adapter wraps the same typeGroups list, so later setRecentSongs changes reach it
     * through notifyDataSetChanged.
     */
    private void showTypeList(MediaActivityLast activity) {
        setState(HOME_VIEW);
        mRvTypeList.setAdapter(new RvTypeAdapter(typeGroups));
    }

    /**
     * Runs after success and after failure. A reload requested during the load starts here.
     */
    private void onTypeLoadEnded() {
        typesLoading = false;
        if (reloadPending) {
            reloadPending = false;
            reloadTypeList();
        }
    }

    private void onTypeLoadError(Throwable error) {
        handleError(s -> onRetry(s), error);
    }


    /**
     * A retry rebuilds every section, not only the one that failed.
     */
    private void onRetry(String s) {
        reloadTypeList();
    }

    /**
     * Hands showErrorView to ViewUtils.postToMainThread; showErrorView ignores the value it
     * receives.
     */
    private void checkNetworkThen(Consumer retry, String msg) {
        ViewUtils.postToMainThread(o -> showErrorView(msg, retry, o));
    }

    /**
     * Reports the error to errorLogger with a callback that takes a message and shows it on the
     * error view. retry is what a tap on that view runs.
     */
    public void handleError(Consumer<String> retry, Throwable error) {
        errorLogger.reportError(error,
                message -> checkNetworkThen(retry, message));
    }

    /**
     * Shows the message, switches to ERROR_VIEW, and subscribes mLinError's clicks so that a tap
     * runs retry.
     */
    private void showErrorView(String errorMessage, Consumer retry, Object o) {
        mTxvError.setText(errorMessage);
        setState(ERROR_VIEW);
        throttleClicks(mLinError).subscribe(click -> MediaActivityLast.retryCallback(retry, click));
    }

    /**
     * retry is called with null; each retry target in this class ignores its message.
     */
    private static void retryCallback(Consumer retry, Object click) throws Exception {
        retry.accept(null);
    }

    /**
     * Asking for the current state again does nothing, so a view is never rebuilt by re-entering
     * it. Searches and loads refresh by passing through LOADING_VIEW first.
     */
    public void setState(int newState) {
        if (state == newState) return;
        cancelPendingMessages();
        // Loading and error are never stored as lastState, so back navigation skips over them.
        if (state != LOADING_VIEW && state != ERROR_VIEW) {
            lastState = state;
        }
        state = newState;
        switch (state) {
            case HOME_VIEW:
                showDiscoverState();
                break;
            case ALBUM_VIEW:
                showAlbumState();
                break;
            case FAVOR_VIEW:
                showFavorState();
                break;
            case SEARCH_VIEW:
                showSearchState();
                break;
            case LOADING_VIEW:
                showLoadingState();
                break;
            case ERROR_VIEW:
                showErrorState();
                break;
            default:
        }
    }

    /**
     * Hides each content panel; each show method then reveals only its own panels.
     */
    private void hideAllViews() {
        mLinPb.setVisibility(View.GONE);
        mLinList.setVisibility(View.GONE);
        mLinType.setVisibility(View.GONE);
        mFlSearchList.setVisibility(View.GONE);
        mLinHintBg.setVisibility(View.GONE);
        mLinError.setVisibility(View.GONE);
        mFlBigAlbum.setVisibility(View.GONE);
    }

    private void showDiscoverState() {
        updateToolbar(TOOLBAR_HOME);
        hideAllViews();
        mLinType.setVisibility(View.VISIBLE);
    }

    /**
     * Also reached by back navigation. It rebinds the rows from albumItems and album instead of
     * relying on the list's current adapter, which favourites may have replaced.
     */
    private void showAlbumState() {
        updateToolbar(TOOLBAR_ALBUM);
        hideAllViews();
        mRvList.setTag(albumItems);
        mRvList.setAdapter(new RvListAdapter(albumItems, album));
        mRvList.clearOnScrollListeners();
        touchHelper.attachToRecyclerView(null);
        mFlBigAlbum.setVisibility(View.VISIBLE);
        mLinList.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the favourites from the store each time the view is entered. With none, only the
     * hint background shows and the list keeps whatever adapter it had.
     */
    @SuppressLint("SetTextI18n")
    private void showFavorState() {
        updateToolbar(TOOLBAR_ALBUM);
        mTxvBarTitle.setText(STR_FAVOR_LIST);
        hideAllViews();
        buildFavorItems();
        if (favorItems.size() > 0) {
            mFlBigAlbum.setVisibility(View.VISIBLE);
            mLinList.setVisibility(View.VISIBLE);
            mTxvAlbumName.setText(STR_FAVOR_LIST);
            mTxvSongCount.setText(String.format(STR_SINGLE_COUNT, favorItems.size()));
            mIgvAlbumPhoto.setImageDrawable(DB_ALBUM_DEFAULT);
            mRvList.setTag(favorItems);
            // buildFavorAlbum rebuilds favorItems in place once more. The adapter holds that same
            // list object, so its rows and the album it plays stay in step.
            mRvList.setAdapter(new RvListAdapter(favorItems, buildFavorAlbum()));
            // Dragging is enabled only here.
            touchHelper.attachToRecyclerView(mRvList);
        } else {
            mLinHintBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds favorItems from the store first, then wraps their ids and titles in a
     * PlaylistResponse. Its etag STR_FAVOR_LIST is the marker that showPlayingAlbum checks. The
     * items carry no thumbnails.
     */
    private PlaylistResponse buildFavorAlbum() {
        buildFavorItems();
        PlaylistResponse favorAlbum = new PlaylistResponse();
        List<VideoItem> items = new ArrayList<>();
        favorAlbum.setEtag(STR_FAVOR_LIST);
        for (MediaItem s : favorItems) {
            VideoItem item = new VideoItem();
            item.setVideoId(s.songId);
            item.setVideoTitle(s.title);
            items.add(item);
        }
        favorAlbum.setItems(items);
        return favorAlbum;
    }

    /**
     * Clearing the keyword here also clears it when results arrive, because showAlbumGrid enters
     * SEARCH_VIEW from LOADING_VIEW.
     */
    @SuppressLint("SetTextI18n")
    private void showSearchState() {
        updateToolbar(TOOLBAR_SEARCH);
        mEdtKeyword.setText("");
        hideAllViews();
        updateAlbumGridLayout(state);
        mFlSearchList.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing outside search. Portrait uses the full screen width, 2 columns and no spacing.
     * Landscape uses one column per result at 132dp plus 24dp each with 24dp spacing; for example,
     * 5 results give a 780dp grid, and with no adapter yet 2 columns give 312dp.
     */
    private void updateAlbumGridLayout(int state) {
        if (state != SEARCH_VIEW) return;
        int totalWidth = screenWidth;
        int horizontalSpacing = 0;
        int columns = 2;
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            int columnWidth = ViewUtils.dipToPx(context, 132);
            if (albumGridAdapter != null) columns = albumGridAdapter.getCount();
            totalWidth = columns * (columnWidth + ViewUtils.dipToPx(context, 24));
            horizontalSpacing = ViewUtils.dipToPx(context, 24);
            mGvList.setColumnWidth(columnWidth);
        }
        // The grid's parent must be a LinearLayout for this cast to work.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) mGvList.getLayoutParams();
        params.width = totalWidth;
        mGvList.setLayoutParams(params);
        mGvList.setHorizontalSpacing(horizontalSpacing);
        mGvList.setNumColumns(columns);
    }

    /**
     * Neither loading nor error calls updateToolbar, so the toolbar keeps the look the previous
     * state gave it.
     */
    private void showErrorState() {
        hideAllViews();
        mIgvSearch.setAlpha(1F);
        mLinError.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        hideAllViews();
        mLinPb.setVisibility(View.VISIBLE);
        ViewUtils.hideKeyboard(context, mEdtKeyword);
    }

    private int getState() {
        return state;
    }

    /**
     * The album variant leaves the title text to its callers, showAlbum and showFavorState.
     */
    private void updateToolbar(int type) {
        switch (type) {
            case TOOLBAR_HOME:
                mIgvBack.setVisibility(View.GONE);
                mIgvMore.setVisibility(View.VISIBLE);
                mIgvSearch.setVisibility(View.VISIBLE);
                mFlSearchBar.setVisibility(View.GONE);
                mTxvBarTitle.setVisibility(View.VISIBLE);
                mTxvBarTitle.setText(STR_DISCOVERY);
                mIgvSearch.setImageDrawable(DB_IC_SEARCH);
                break;
            case TOOLBAR_SEARCH:
                mIgvBack.setVisibility(View.VISIBLE);
                mIgvMore.setVisibility(View.GONE);
                mIgvSearch.setVisibility(View.VISIBLE);
                mFlSearchBar.setVisibility(View.VISIBLE);
                mTxvBarTitle.setVisibility(View.GONE);
                mIgvSearch.setImageDrawable(DB_IC_CLEAR);
                break;
            case TOOLBAR_ALBUM:
                mIgvBack.setVisibility(View.VISIBLE);
                mIgvMore.setVisibility(View.GONE);
                mIgvSearch.setVisibility(View.GONE);
                mFlSearchBar.setVisibility(View.GONE);
                mTxvBarTitle.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    //recent, like singer, like playlist tpye list
    private TypeGroup buildTypeGroup(int type) {
        // Builds one home row of the given kind. The recent row reads recentSongs, and
        // TYPE_ALBUMS_TYPE reads typeAlbum, which the caller must set first. Any other value gives
        // an untitled, empty group.
        TypeGroup typeGroup = new TypeGroup();
        List<MediaItem> queryLists = new ArrayList<>();
        switch (type) {
            case RECENTLY_ALBUMS_TYPE:
                typeGroup.title = STR_RECENT_PLAY;
                if (recentSongs!=null&&recentSongs.size()>0){
                    for (RecentPlayRecord recentSong : recentSongs) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.albumName = recentSong.videoId;
                        mediaItem.singer = recentSong.title ;
                        mediaItem.title = recentSong.singer;
                        mediaItem.coverUrl = recentSong.thumbnail;
                        mediaItem.liked = false;
                        queryLists.add(mediaItem);
                    }
                }
                break;
            case LIKE_ALBUM_TYPE:
                typeGroup.title = STR_FAVOR_LIST;
                // A single fixed tile. Its albumName STR_FAVOR_LIST makes RvAdapter give it the
                // fixed label and open FAVOR_VIEW when tapped.
                MediaItem mediaItem = new MediaItem();
                mediaItem.singer = STR_FAVOR_LIST;
                mediaItem.title = STR_FAVOR_LIST;
                mediaItem.albumName = STR_FAVOR_LIST;
                mediaItem.coverUrl = "url";
                mediaItem.liked = false;
                queryLists.add(mediaItem);
                break;
            case TYPE_ALBUMS_TYPE:
                // Same playlist-or-single-tile rule as showAlbumGrid. With neither playlists nor
                // items, the group has no tiles.
                typeGroup.title = typeAlbum.getName();
                List<Playlist> playlists = typeAlbum.getPlaylists();
                if(playlists!=null&&playlists.size()>0){
                    for (Playlist item : typeAlbum.getPlaylists()) {
                        MediaItem tile = new MediaItem();
                        tile.singer = typeAlbum.getName();
                        tile.title = item.getDesc();
                        tile.albumName = item.getEtag();
                        tile.coverUrl = item.getThumbnail();
                        tile.liked = false;
                        queryLists.add(tile);
                    }
                }else if(typeAlbum.getItems()!=null&&typeAlbum.getItems().size()>0){
                    VideoItem firstVideo=typeAlbum.getItems().get(0);
                    MediaItem tile = new MediaItem();
                    tile.singer = typeAlbum.getDesc();
                    tile.title = typeAlbum.getDesc();
                    tile.albumName = typeAlbum.getEtag();
                    tile.coverUrl = firstVideo.getThumbnail();
                    tile.liked = false;
                    queryLists.add(tile);
                }
                break;
            default:
        }
        typeGroup.songs = queryLists;
        return typeGroup;
    }

    /**
     * Shows a custom toast. The BaseActivity toast is cancelled, and hintToast is reused with a new
     * view each time.
     */
    private void showHintToast(String message) {
        //取消上一則訊息
        if (toast != null) {
            toast.cancel();
        }
        //客製化toast模板
        if(hintToast==null){
            hintToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            //實體化LayoutInflate物件 取的View物件
            View view = LayoutInflater.from(context).inflate(
                    R.layout.layout_medialibrary_toast, null);
           ((TextView) view.findViewById(R.id.txv_msg)).setText(message);
            // 自定义 toast 的 view
            hintToast.setView(view);
        }else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.layout_medialibrary_toast, null);
            ((TextView) view.findViewById(R.id.txv_msg)).setText(message);
            // 自定义 toast 的 view
            hintToast.setView(view);
        }
        // Both branches end here, so a reused hintToast is shown again with the new text.
        hintToast.show();
    }


    /**
     * One tile or row, with fields filled according to use. Recent tiles keep the video id in
     * albumName, search and section tiles keep the playlist etag there, and album and favourites
     * rows use songId. sortOrder and the two callbacks matter only for favourites.
     */
    public class MediaItem {
        String albumName;
        String singer;
        String title;
        String subtitle;
        String songId;
        String coverUrl;
        long sortOrder;
        boolean liked;

        /**
         * Default no-ops, so deleteSong and undoDelete can call them on any item. buildFavorItems
         * replaces both.
         */
        Consumer<String> onRemove = s -> {
        };
        Consumer<Integer> onRestore = n -> {
        };
    }

    /**
     * The outer home list: one row per TypeGroup, each holding its own horizontal RvAdapter.
     */
    class RvTypeAdapter extends RecyclerView.Adapter {
        List<TypeGroup> groups;

        RvTypeAdapter(List<TypeGroup> groups) {
            this.groups = groups;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTypeHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        public ViewHolder createTypeHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_type_list_item, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        public void bindTypeHolder(ViewHolder holder, int position) {
            // A LayoutManager can serve only one RecyclerView, so each bind creates a new
            // horizontal manager for the row's inner list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.mRv.setLayoutManager(linearLayoutManager);
            TypeGroup group = groups.get(position);
            holder.mTxvTitle.setText(group.title);
            if (group.songs.size() > 0) {
                holder.mRv.setVisibility(View.VISIBLE);
                holder.mTxvNull.setVisibility(View.GONE);
                holder.mRv.setTag(group.songs);
                holder.mRv.setAdapter(new RvAdapter(group.songs));
            } else {
                holder.mRv.setVisibility(View.GONE);
                holder.mTxvNull.setVisibility(View.VISIBLE);
                holder.mTxvNull.setText("尚無"+group.title);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txv_title)
            TextView mTxvTitle;
            @BindView(R.id.txv_null)
            TextView mTxvNull;
            @BindView(R.id.rv)
            RecyclerView mRv;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Horizontal tiles of one home row. A tap opens the favourite-singer album, the favourites
     * view, or the tile's own album.
     */
    public class RvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MediaItem> items;

        RvAdapter(List<MediaItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_media_album_item, parent, false);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams)
                            view.getLayoutParams();
            // Tiles are 88dp wide. Their height is half the parent's measured width minus the
            // margin; for example, a 1080 px parent and a 48 px margin give 492 px.
            int margin = ViewUtils.dipToPxFloor(context, 16);
            params.width = ViewUtils.dipToPx(context, 88);
            params.height = (parent.getMeasuredWidth() / 2) - margin;
            params.setMargins(0, margin, margin, 0);
            return new TypeViewHolder(view);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            MediaItem item = items.get(position);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setTag(position);

            // Label rule: favourite-singer tiles and the favourites tile get fixed labels, and
            // other tiles show their title. onItemClick uses the same two tests in the same order.
            if (STR_FAVOR_SINGER.equals(item.singer)) {
                viewHolder.mTxvName.setText(STR_FAVOR_SINGER);
            } else if(STR_FAVOR_LIST.equals(item.albumName)){
                viewHolder.mTxvName.setText(STR_FAVOR_LIST);
            } else {
                viewHolder.mTxvName.setText(item.title);
            }
            throttleClicks(viewHolder.itemView).subscribe(s -> onItemClick(item, s));
            Glide.with(context).load(item.coverUrl)
                    .apply(new RequestOptions().placeholder(DB_ALBUM_DEFAULT)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(DB_ALBUM_DEFAULT).override(100, 100)
                            .transforms(new Transformation[]{new CenterCrop(),
                                    (new RoundedCorners(2))})).into(viewHolder.mIgvPhoto);
        }

        /**
         * Favourite-singer tiles search with their title as the term. Other tiles pass singer and
         * albumName with an empty term.
         */
        private void onItemClick(MediaItem item, Object s) {
            if (STR_FAVOR_SINGER.equals(item.singer)) {
                loadAlbum(item.singer, item.albumName,item.title);
            } else if(STR_FAVOR_LIST.equals(item.albumName)){
                setState(FAVOR_VIEW);
            } else {
                loadAlbum(item.singer, item.albumName, "");
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txv_name)
            TextView mTxvName;
            @BindView(R.id.igv_photo)
            ImageView mIgvPhoto;

            TypeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Grid of search results. Tapping a tile loads its album by singer and albumName.
     */
    class AlbumGridAdapter extends BaseAdapter {

        private List<MediaItem> items;

        AlbumGridAdapter(List<MediaItem> items) {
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
            MediaItem item = items.get(position);
            LinearLayout mFlAlbumItem = view.findViewById(R.id.lin_album_item);
            TextView mTxvName = view.findViewById(R.id.txv_name);
            TextView mTxvSinger = view.findViewById(R.id.txv_singer);
            ImageView mIgvPhoto = view.findViewById(R.id.igv_photo);
            // Items with a subtitle show it on a second line and limit the name to one line.
            // Without a subtitle the name may take two lines.
            if(TextUtils.isEmpty(item.subtitle)){
                mTxvSinger.setVisibility(View.GONE);
                mTxvName.setMaxLines(2);
            }else {
                mTxvSinger.setVisibility(View.VISIBLE);
                mTxvSinger.setText(item.subtitle);
                mTxvName.setMaxLines(1);
            }
            mTxvName.setText(item.title);
            Glide.with(context).load(item.coverUrl)
                    .apply(new RequestOptions().placeholder(DB_ALBUM_DEFAULT)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(DB_ALBUM_DEFAULT).override(100, 100)
                            .transforms(new Transformation[]{new CenterCrop(),
                                    (new RoundedCorners(2))})).into(mIgvPhoto);
            throttleClicks(mFlAlbumItem).subscribe(s -> onAlbumClick(item, s));
            return view;
        }

        private void onAlbumClick(MediaItem item, Object v) {
            loadAlbum(item.singer, item.albumName, "");
        }
    }

    /**
     * Track rows for an album or for favourites. album is what a row tap plays, starting from the
     * tapped position.
     */
    class RvListAdapter extends RecyclerView.Adapter {

        private List<MediaItem> items;
        private PlaylistResponse album;

        RvListAdapter(List<MediaItem> items, PlaylistResponse album) {
            this.items = items;
            this.album = album;
        }

        @SuppressLint("CheckResult")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_media_list_item, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            MediaItem item = items.get(position);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setTag(position);
            viewHolder.mTxvTitle.setText(item.title);
            // The tapped position is fixed at bind time, so the rows must be rebound after any
            // removal or move before taps play the right track.
            throttleClicks(viewHolder.itemView).subscribe(s -> onRowClick(position, s));

            // A liked row shows its like area fully opaque; any other row shows it at 20% opacity.
            if (item.liked) {
                viewHolder.mLinLike.setAlpha(1F);
            } else {
                viewHolder.mLinLike.setAlpha(0.2F);
            }
            // The like button's action follows the state at bind time. In favourites it removes
            // the row at its current position, which a drag may have changed; on an album it
            // toggles.
            if (state == FAVOR_VIEW) {
                viewHolder.mLinLike.setOnClickListener(v -> onRemoveClick(item, viewHolder.getAdapterPosition(), v));
            } else if (state == ALBUM_VIEW) {
                viewHolder.mLinLike.setOnClickListener(v -> onLikeClick(item, viewHolder, v));
            }
        }

        private void onRowClick(final int position, Object v) {
            playAlbum(position, album);
        }

        private void onRemoveClick(MediaItem item, int position, View v) {
            deleteSong(item, position);
        }

        /**
         * Flips the item's liked flag, updates the like area and writes the change to the store at
         * once. The toast adds the replay hint while favourites is playing.
         */
        private void onLikeClick(MediaItem item, ViewHolder holder, View v) {
            item.liked = !item.liked;
            if (item.liked) {
                holder.mLinLike.setAlpha(1F);
                dataStore.postLikeRecord(item.songId, item.title, 0,0);
                if(mTxvPlayingName.getText().toString().equals(STR_FAVOR_LIST)){
                    showHintToast(STR_ADD_TO_FAVOR+STR_REPLAY_HINT);
                }else {
                    showHintToast(STR_ADD_TO_FAVOR);
                }
            } else {
                holder.mLinLike.setAlpha(0.2F);
                // Same mode-2 call that deleteSong triggers through onRemove.
                dataStore.postLikeRecord(item.songId, "", 0, 2);
                if(mTxvPlayingName.getText().toString().equals(STR_FAVOR_LIST)){
                    showHintToast(STR_DELETE_FROM_FAVOR+STR_REPLAY_HINT);
                }else {
                    showHintToast(STR_DELETE_FROM_FAVOR);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txv_title)
            TextView mTxvTitle;
            @BindView(R.id.lin_like)
            LinearLayout mLinLike;
            @BindView(R.id.lin_main)
            LinearLayout mLinMain;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * A red bar with centred white text, shown at the top with the TSnackbar library.
     */
    private void showTopSnackbar(String title){
        TSnackbar snackbar = TSnackbar
                .make(mLinMain, title, TSnackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(COLOR_RED);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(COLOR_WHITE);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }
    /**
     * The change is handled in place. The screen width is measured again before
     * restartAfterRotate, whose grid layout reads it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        measureScreenWidth();
        restartAfterRotate();
    }

    private void measureScreenWidth() {
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
    }

    /**
     * Resizes the search grid for the new orientation; outside search the call does nothing.
     */
    private void restartAfterRotate() {
        if(mediaService!=null){
            // Only once the bound service has connected.
            mediaService.refreshLayout();
        }
        updateAlbumGridLayout(state);
    }

    /**
     * Outside home, back acts like the toolbar back icon. On home, two presses within 3000 ms
     * leave the screen: a press at 10000 ms stores the time, and one at 12500 ms finishes. A press
     * at 13500 ms would instead show the hint again and restart the window.
     */
    @Override
    public void onBackPressed() {
        if (getState() != HOME_VIEW) {
            mIgvBack.performClick();
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackTime < 3000) {
                finish();
            } else {
                lastBackTime = currentTime;
                // Any hint toast is cancelled before the exit hint is shown.
                if(hintToast!=null){
                    hintToast.cancel();
                }
                showToast(getResources().getString(R.string.leave_please_repeat_click));
            }
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not registered, so
     * any failure there is swallowed. dataStore is set to null after clearInstance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(serviceConnection!=null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        if(dataStore!=null) {
            dataStore.clearInstance();
            dataStore = null;
        }
    }
}
