/*
 * Runs a media-player overlay made of two system windows added through WindowManager: a 1x1 view
 * that catches key events and a main view inflated from a layout, kept in stacking order by
 * addWindowView. An integer mode from 1 to 9 picks the layout. setMode stores it and sets the
 * screen orientation, then applyMode re-reads the screen size, resets the window for every mode
 * but 1, runs one layout method and, for most modes, one panel method. Input comes from throttled
 * clicks, drag and swipe touch listeners and the two list adapters, and goes out through
 * MediaControlListener. The playlist, favorites, skip flags, window params and a 10-second timer
 * that returns to mode 1 are shared by all these paths.
 */
package music.norrebex.com.medialibrary.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.norrebex.com.medialibrary.MediaControl2;
import music.norrebex.com.medialibrary.R;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.util.DisplayUtils;
import music.norrebex.com.medialibrary.widget.CustomShadowView;
import music.norrebex.com.medialibrary.widget.CustomVolumeView;

/**
 * The instance keeps the Context, both window views and the current playlist until release removes
 * the windows.
 */
public class MediaControlView {
    private static final String TAG = "a";
    /**
     * Supplies the current index and track, the play state and whether playback is running. The
     * layouts read it but never change it.
     */
    private MediaControl2 controller;

    // region 佈局容器
    private FrameLayout errorBarLayer;
    private FrameLayout playingAlbumLayout;
    private FrameLayout touchLayer;
    private FrameLayout controlLayer;
    private FrameLayout centerLayer;
    private FrameLayout shadowLayer;
    private FrameLayout containerLayer;
    private FrameLayout closeLayer;
    private FrameLayout toggleStateLayer;
    private FrameLayout gridLayer;
    private LinearLayout statusBar;
    private LinearLayout contentLayout;
    private LinearLayout songListLayout;
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private LinearLayout albumPhotoLayout;
    private LinearLayout hintLayout;
    private LinearLayout albumInfoLayout;
    private LinearLayout tbFavorLayout;
    private LinearLayout tbListLayout;
    private LinearLayout tbControlLayout;
    private LinearLayout tbHomeLayout;
    private LinearLayout tbMiniLayout;
    private ConstraintLayout toolBarLayout;
    private ConstraintLayout arrowLayout;
    // endregion

    // region 控制按鈕
    private ImageView fullScreenButton;
    private ImageView volumeUpButton;
    private ImageView volumeDownButton;
    private ImageView nextButton;
    private ImageView lastButton;
    private ImageView favorIcon;
    private ImageView controlIcon;
    private ImageView albumPhoto;
    // endregion

    // region 顯示文字
    private TextView songNameText;
    private TextView playingNameText;
    private TextView playingCountText;
    private TextView playingText;
    private TextView errorText;
    private TextView tbFavorText;
    private TextView tbControlText;
    // endregion

    // region 清單與 Grid
    private RecyclerView songList;
    private CustomVolumeView volumeView;
    private GridView albumGrid;
    // endregion

    // region Drawable 資源
    private Drawable itemBg;
    private Drawable itemBgClick;
    private Drawable fullscreenIcon;
    private Drawable fullscreenExitIcon;
    private Drawable mediaListIcon;
    private Drawable musicNoteIcon;
    private Drawable musicGroupIcon;
    private Drawable skipOnIcon;
    private Drawable skipOffIcon;
    // endregion

    // region 字串資源
    private String favoritesList;
    private String favoritesSinger;
    private String singleCount;
    private String addToFavor;
    private String skipSingle;
    private String cancelSkipSingle;
    private String deleteFromFavor;
    private String toolbarList;
    private String discovery;
    private String replayHint;
    // endregion

    // region 模式與監聽
    // 使用者事件
    private MediaControlListener listener;

    /**
     * Values 1 to 9 each have a case in applyMode. Any other value runs only the orientation step
     * and the window reset and leaves the panels as they are.
     */
    private int mode;
    private WindowManager windowManager;
    /**
     * The main view's window params. The layouts, the window reset and dragging all change this
     * one object in place, and the changes show only after windowManager.updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Refreshed by readScreenSize on every applyMode, so after a rotation width and height swap
     * before any layout uses them.
     */
    private int screenWidth, screenHeight;
    /**
     * Size of the video container, set again by every layout. Most layouts derive the height as
     * width * 9 / 16.
     */
    private int viewWidth, viewHeight;
    /**
     * Where the mini window sits, as a fraction of the screen on each axis. They start at 0.66 and
     * are updated when a drag ends.
     */
    private float xRatio, yRatio;
    /**
     * Set by setFullScreenMode. It picks the toolbar click bindings, which toolbar item is shown
     * bright, and whether orientation changes go to the listener or into the window params.
     */
    private boolean fullScreen;
    /**
     * The pending auto-hide timer. scheduleAutoHide disposes any earlier one before storing a new
     * one, so at most one is live.
     */
    private io.reactivex.disposables.Disposable subscription;

    private Context context;

    /**
     * A 1x1 window that forwards key events to mainView and carries the system UI flags for
     * immersive full screen.
     */
    private View keyCatcherView;
    private View mainView;
    /**
     * Video ids from setFavoriteRecords. The list builders test membership here to set each row's
     * favored flag.
     */
    private List<String> favoriteIds = new ArrayList<>();
    /**
     * Favorite rows shown in mode 5. setFavoriteRecords clears and refills this same list object.
     */
    private List<SongItem> favoriteSongs = new ArrayList<>();
    /**
     * Every window added, with its stacking index. addWindowView reads it to re-add higher windows
     * on top.
     */
    private List<ViewEntry> windowEntries = new ArrayList<>();
    private List<SongItem> albumSongs = new ArrayList<>();
    /**
     * One skip flag per item of playlistItems. setPlaylistData resets them all to false, and in
     * mode 3 each index matches the adapter position of the same song.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    private SongListAdapter songAdapter;
    /**
     * A single toast reused by showToast. The mini layout and release cancel it and set it to
     * null.
     */
    private Toast toast;
    private PlaylistResponse playlist;
    private List<PlaylistResponse.VideoItem> playlistItems;
    /**
     * Created on the first updatePlayingSong. After that only its position changes, and
     * showFullPlayer attaches it again after clearing the list's scroll listeners.
     */
    private PositionScrollListener positionScrollListener;
    /**
     * Loaded once and shared by every throttled click, so all buttons play the same feedback
     * animation.
     */
    private Animation clickAnimation;
    // endregion

    public MediaControlView(Context context, MediaControl2 controller) {
        this.context = context;
        this.controller = controller;
        clickAnimation = AnimationUtils.loadAnimation(
            this.context, R.anim.smart_onclick);

        initWindow();
        initViews();

        setMode(1);
    }

    // region 初始化
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        readScreenSize();
        viewWidth = DisplayUtils.dpToPx(context, 160);
        viewHeight = DisplayUtils.dpToPx(context, 90);
    }

    /**
     * Display.getSize reports the current orientation, so in landscape screenWidth is the long
     * side. That is why applyMode calls this again each time.
     */
    private void readScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
    }

    @SuppressLint({"CheckResult", "RtlHardcoded", "InflateParams", "ClickableViewAccessibility"})
    private void initViews() {
        // It is also the view that enterImmersive gives the full-screen system UI flags and that
        // showFullPlayer clears them from.
        keyCatcherView = new View(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back with no repeat, in any mode except 1, drops back to mode 1 and is
                // consumed. Every other key, and back while already in mode 1, is passed to
                // mainView.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && getMode() != 1) {
                    setMode(1);
                    return true;
                }
                return mainView.dispatchKeyEvent(event);
            }
        };
        // A transparent 1x1 window in the top-right corner. Its flags are replaced with
        // FLAG_LAYOUT_IN_SCREEN alone; unlike mainView's window it leaves out FLAG_NOT_FOCUSABLE.
        WindowManager.LayoutParams layoutParams = DisplayUtils.createOverlayLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        keyCatcherView.setVisibility(View.GONE);
        // Index 1 keeps this window below mainView, which is added later with index 3.
        addWindowView(keyCatcherView, layoutParams, 1);
        mainView = LayoutInflater.from(context).inflate(R.layout.layout_medialibrary_player, null);
        statusBar = mainView.findViewById(R.id.lin_status_bar);
        errorBarLayer = mainView.findViewById(R.id.fl_error_bar);
        playingAlbumLayout = mainView.findViewById(R.id.fl_playing_album);
        touchLayer = mainView.findViewById(R.id.fl_touch);
        controlLayer = mainView.findViewById(R.id.fl_control);
        centerLayer = mainView.findViewById(R.id.fl_center);
        shadowLayer = mainView.findViewById(R.id.fl_shadow);
        containerLayer = mainView.findViewById(R.id.fl_container_view);
        closeLayer = mainView.findViewById(R.id.fl_close);
        toggleStateLayer = mainView.findViewById(R.id.fl_toggle_state);
        favorIcon = mainView.findViewById(R.id.igv_favor);
        controlIcon = mainView.findViewById(R.id.igv_control);
        albumPhoto = mainView.findViewById(R.id.igv_album_photo);
        contentLayout = mainView.findViewById(R.id.lin_content);
        songListLayout = mainView.findViewById(R.id.lin_list);
        errorLayout = mainView.findViewById(R.id.lin_error);
        loadingLayout = mainView.findViewById(R.id.lin_pb);
        albumPhotoLayout = mainView.findViewById(R.id.lin_album_photo);
        hintLayout = mainView.findViewById(R.id.lin_hint_bg);
        albumInfoLayout = mainView.findViewById(R.id.lin_album_info);
        tbFavorLayout = mainView.findViewById(R.id.lin_tb_favor);
        tbListLayout = mainView.findViewById(R.id.lin_tb_list);
        tbControlLayout = mainView.findViewById(R.id.lin_tb_control);
        tbHomeLayout = mainView.findViewById(R.id.lin_tb_home);
        tbMiniLayout = mainView.findViewById(R.id.lin_tb_mini);
        gridLayer = mainView.findViewById(R.id.fl_gv_list);
        toolBarLayout = mainView.findViewById(R.id.csl_tool_bar);
        arrowLayout = mainView.findViewById(R.id.csl_arrow);
        fullScreenButton = mainView.findViewById(R.id.igv_fullScreen);
        volumeUpButton = mainView.findViewById(R.id.igv_volume_up);
        volumeDownButton = mainView.findViewById(R.id.igv_volume_down);
        nextButton = mainView.findViewById(R.id.igv_next);
        lastButton = mainView.findViewById(R.id.igv_last);
        songNameText = mainView.findViewById(R.id.txv_song_name);
        playingNameText = mainView.findViewById(R.id.txv_playing_name);
        playingCountText = mainView.findViewById(R.id.txv_playing_count);
        playingText = mainView.findViewById(R.id.txv_playing);
        errorText = mainView.findViewById(R.id.txv_error);
        tbFavorText = mainView.findViewById(R.id.txv_tb_favor);
        tbControlText = mainView.findViewById(R.id.txv_tb_control);
        songList = mainView.findViewById(R.id.rv_list);
        volumeView = mainView.findViewById(R.id.cvl);
        albumGrid = mainView.findViewById(R.id.gv_album);
        itemBg = context.getDrawable(R.drawable.drawable_music_item_bg);
        itemBgClick = context.getDrawable(R.drawable.drawable_music_item_bg_click);
        fullscreenIcon = context.getDrawable(R.drawable.ic_fullscreen);
        fullscreenExitIcon = context.getDrawable(R.drawable.ic_fullscreen_exit);
        mediaListIcon = context.getDrawable(R.drawable.ic_media_list);
        musicGroupIcon = context.getDrawable(R.drawable.music_group);
        musicNoteIcon = context.getDrawable(R.drawable.baseline_music_note_white_48dp);
        skipOnIcon = context.getDrawable(R.drawable.ic_music_skip_click);
        skipOffIcon = context.getDrawable(R.drawable.ic_music_skip_unclick);
        favoritesList = context.getString(R.string.favorites_list);
        favoritesSinger = context.getString(R.string.favorites_singer);
        singleCount = context.getString(R.string.single_count);
        addToFavor = context.getString(R.string.add_to_favor);
        skipSingle = context.getString(R.string.skip_single);
        cancelSkipSingle = context.getString(R.string.cancel_skip_single);
        deleteFromFavor = context.getString(R.string.delete_from_favor);
        toolbarList = context.getString(R.string.toolbar_list);
        discovery = context.getString(R.string.discovery);
        replayHint = context.getString(R.string.replay_hint);
        volumeView.setShowAlpha(0.2f);
        // The album panel starts visible. hideAllPanels and the show methods take over its
        // visibility from the first mode change.
        playingAlbumLayout.setVisibility(View.VISIBLE);
        // Each subscription gets at most one click per 400 ms on the main thread. Every click that
        // passes also restarts the auto-hide timer and plays the click animation.
        debounceClick(controlLayer).subscribe(this::onControlBarClicked);
        debounceClick(closeLayer).subscribe(this::onCloseClicked);
        debounceClick(fullScreenButton).subscribe(this::onFullScreenClicked);
        debounceClick(tbMiniLayout).subscribe(this::onMiniClicked);
        debounceClick(nextButton).subscribe(this::onNextClicked);
        debounceClick(lastButton).subscribe(this::onLastClicked);
        debounceClick(volumeUpButton).subscribe(this::onVolumeUpClicked);
        debounceClick(volumeDownButton).subscribe(this::onVolumeDownClicked);
        // Makes the spacer view exactly as tall as the system status bar, so the content below
        // starts under it.
        LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusBarParams.height = DisplayUtils.getStatusBarHeight(context);
        statusBar.setLayoutParams(statusBarParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        songList.setLayoutManager(linearLayoutManager);
        // Pads the list by 4 dp at the top and bottom. Turning clipping off lets rows scroll
        // through the padding instead of being cut at its edge.
        int padding = DisplayUtils.dpToPx(context, 4);
        songList.setPadding(0, padding, 0, padding);
        songList.setClipToPadding(false);
        // Starts the main window at the full measured screen size. FLAG_NOT_FOCUSABLE keeps key
        // input away from this window, which is why key events reach it through keyCatcherView.
        windowParams = DisplayUtils.createOverlayLayoutParams();
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        windowParams.width = screenWidth;
        windowParams.height = screenHeight;
        // The main view stays hidden until addContentView puts a video view in it.
        mainView.setVisibility(View.GONE);
        // The mini window starts at 66% across and 66% down. For example, on a 1080x1920 screen
        // layoutMiniMode places it at x=712, y=1267.
        xRatio = 0.66f;
        yRatio = 0.66f;
        // Index 3 puts mainView above keyCatcherView. Nothing has a higher index, so no window is
        // re-added here.
        addWindowView(mainView, windowParams, 3);
    }
    // endregion

    // region 用戶事件
    private void onControlBarClicked(Object v) {
        setMode(2);
    }

    /**
     * Closing is left to the listener; the view changes nothing itself.
     */
    private void onCloseClicked(Object v) {
        if (listener != null) listener.onClose();
    }

    /**
     * Switches between modes 3 and 4. setMode already applies the mode, so in those two modes the
     * layout runs once more here; in any other mode only this re-layout runs, with the mode
     * unchanged.
     */
    private void onFullScreenClicked(Object v) {
        if (mode == 3) setMode(4);
        else if (mode == 4) setMode(3);
        applyMode();
    }

    private void onMiniClicked(Object v) {
        setMode(1);
    }

    /**
     * Next, previous and the two volume buttons call the listener without a null check.
     */
    private void onNextClicked(Object v) {
        listener.onNext();
    }

    private void onLastClicked(Object v) {
        listener.onPrevious();
    }

    /**
     * After the listener changes the volume, the volume view fades out.
     */
    private void onVolumeUpClicked(Object v) {
        listener.onVolumeUp();
        volumeView.fadeOut();
    }

    private void onVolumeDownClicked(Object v) {
        listener.onVolumeDown();
        volumeView.fadeOut();
    }

    // endregion

    // region 視窗管理
    // 加入視窗後，將 index 較大的視窗移除再依序加回，以維持疊放順序
    @SuppressLint("CheckResult")
    private void addWindowView(View target, WindowManager.LayoutParams params, int index) {
        ViewEntry viewEntry = new ViewEntry();
        viewEntry.view = target;
        viewEntry.params = params;
        viewEntry.index = index;
        windowEntries.add(viewEntry);
        windowManager.addView(target, params);
        List<ViewEntry> list = new ArrayList<>();
        for (ViewEntry entry : windowEntries) {
            if (entry.index > index) {
                windowManager.removeView(entry.view);
                list.add(entry);
            }
        }
        // Ascending order: the lower windows are re-added first, so the highest index ends on top.
        Collections.sort(list, MediaControlView::compareViewEntry);
        Iterator<ViewEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            ViewEntry entry = iterator.next();
            windowManager.addView(entry.view, entry.params);
        }
    }

    /**
     * Subtraction is safe as a comparator here because the indexes in use are small.
     */
    private static int compareViewEntry(ViewEntry a, ViewEntry b) {
        return a.index - b.index;
    }

    // endregion

    // region 模式切換
    public void setMode(int mode) {
        this.mode = mode;
        // The orientation is stored first, so the window layout update carries it.
        updateScreenOrientation();
        applyMode();
    }

    /**
     * Public, and it can be called again with the mode unchanged to re-layout after a rotation,
     * since it re-reads the screen size first. Mode 1 skips restoreWindowLayout because
     * layoutMiniMode sets its own window size and flags and hides keyCatcherView, which the reset
     * would show.
     */
    public void applyMode() {
        readScreenSize();
        if (mode != 1) {
            restoreWindowLayout();
        }
        // Modes 5 to 9 share the album-style frame from layoutAlbumMode and differ only in the
        // panel shown below it. Modes 3 and 4 pair a layout with a panel step, and modes 1 and 2
        // are layout only.
        switch (mode) {
            case 1:
                layoutMiniMode();
                break;
            case 2:
                layoutNormalPlayer();
                break;
            case 3:
                layoutPlayerWithList();
                showFullPlayer();
                break;
            case 4:
                layoutFullScreenPlayer();
                enterImmersive();
                break;
            case 5:
                layoutAlbumMode();
                showPlayingList();
                break;
            case 6:
                layoutAlbumMode();
                showAlbumGrid();
                break;
            case 7:
                layoutAlbumMode();
                showSongList();
                break;
            case 8:
                layoutAlbumMode();
                showLoading();
                break;
            case 9:
                layoutAlbumMode();
                showError();
                break;
            default:
                break;
        }
    }
    // endregion

    // region 狀態顯示
    private void hideAllPanels() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        playingAlbumLayout.setVisibility(View.GONE);
        songListLayout.setVisibility(View.GONE);
        gridLayer.setVisibility(View.GONE);
    }

    /**
     * In full-screen mode all toolbar items are dimmed and none is shown bright while loading.
     */
    private void showLoading() {
        if (fullScreen) dimToolbarButtons();
        hideAllPanels();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a fixed message. Tapping to retry is wired separately by showErrorThenRetry.
     */
    @SuppressLint("SetTextI18n")
    private void showError() {
        hideAllPanels();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText("網路異常請點擊重試");
    }

    /**
     * Shows whatever adapter the list already holds, for example the one showPlaylist built; it
     * builds no rows itself. Running adjustTitleLines first gives mode 7 the album photo and a
     * two-line title.
     */
    private void showSongList() {
        adjustTitleLines();
        if (fullScreen) dimToolbarButtons();
        hideAllPanels();
        playingAlbumLayout.setVisibility(View.VISIBLE);
        songListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * listener.onListRefresh runs before favoriteSongs is read, so anything the listener passes to
     * setFavoriteRecords in that call is shown.
     */
    private void showPlayingList() {
        listener.onViewStateChange();
        adjustTitleLines();
        hideAllPanels();
        playingAlbumLayout.setVisibility(View.VISIBLE);
        // In full screen only the favorites toolbar item stays bright.
        if (fullScreen) { dimToolbarButtons(); tbFavorLayout.setAlpha(1.0f); }
        listener.onListRefresh();
        // With no favorites, only the empty hint is shown and the list keeps its old adapter.
        if (favoriteSongs.size() > 0) {
            songListLayout.setVisibility(View.VISIBLE);
            // The tag records which row list the RecyclerView is showing.
            songList.setTag(favoriteSongs);
            // Both etag and desc of this playlist are set to the favorites title string. This
            // playlist object goes only to the adapter.
            PlaylistResponse favoritePlaylist = new PlaylistResponse();
            List<PlaylistResponse.VideoItem> videos = new ArrayList<>();
            favoritePlaylist.setEtag(favoritesList);
            favoritePlaylist.setDesc(favoritesList);
            Iterator<SongItem> it = favoriteSongs.iterator();
            while (it.hasNext()) {
                SongItem song = it.next();
                PlaylistResponse.VideoItem video = new PlaylistResponse.VideoItem();
                // This builds a playlist whose items the adapter can report through onItemPlay.
                video.setVideoId(song.videoId);
                video.setVideoTitle(song.songName);
                videos.add(video);
            }
            favoritePlaylist.setItems(videos);
            songList.setAdapter(new SongListAdapter(favoriteSongs, favoritePlaylist));
            // Clearing first drops every old listener, including positionScrollListener, so the
            // highlight stops following scrolls in this list. The one added back only restarts the
            // auto-hide timer.
            songList.clearOnScrollListeners();
            songList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scheduleAutoHide();
                }
            });
            albumPhoto.setImageDrawable(musicNoteIcon);
            playingNameText.setText(favoritesList);
            playingCountText.setText(String.format(singleCount, favoriteSongs.size()));
        } else {
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs playlist to be set first. If the playlist has sub-playlists, each becomes one grid
     * tile. Otherwise a single tile stands for the playlist itself, using its first item's
     * thumbnail, so an empty item list throws IndexOutOfBoundsException at get(0).
     */
    private void showAlbumGrid() {
        listener.onViewStateChange();
        hideAllPanels();
        gridLayer.setVisibility(View.VISIBLE);
        // All toolbar items are dimmed in both modes; only in full screen is the home item shown
        // bright again.
        dimToolbarButtons();
        if (fullScreen) tbHomeLayout.setAlpha(1.0f);
        List<SongItem> albums = new ArrayList<>();
        List<PlaylistResponse.Playlist> playlists = playlist.getPlaylists();
        if (playlists != null && playlists.size() > 0) {
            for (PlaylistResponse.Playlist item : playlist.getPlaylists()) {
                SongItem song = new SongItem();
                // Every tile gets the parent playlist's name as its albumId, not its own.
                song.albumId = playlist.getName();
                song.songName = item.getDesc();
                song.altName = item.getEtag();
                song.singer = item.getSinger();
                song.coverUrl = item.getThumbnail();
                song.favored = false;
                albums.add(song);
            }
        } else {
            PlaylistResponse.VideoItem firstVideo = playlist.getItems().get(0);
            SongItem song = new SongItem();
            song.albumId = playlist.getDesc();
            song.songName = playlist.getDesc();
            song.altName = playlist.getEtag();
            // A single space is not empty to TextUtils.isEmpty, so AlbumAdapter keeps the singer
            // line visible with blank text and limits the name to one line.
            song.singer = " ";
            song.coverUrl = firstVideo.getThumbnail();
            song.favored = false;
            albums.add(song);
        }
        AlbumAdapter albumAdapter = new AlbumAdapter(albums);
        albumGrid.setAdapter(albumAdapter);
        // Portrait: a two-column grid as wide as the screen, with no spacing and full height.
        // Landscape: one row of 132 dp columns with 24 dp steps. For example, at density 2 with 3
        // tiles the width is (48 + 264) * 3 = 936 px and the spacing is 48 px.
        int gridWidth = screenWidth;
        int spacing = 0;
        int columns = 2;
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) albumGrid.getLayoutParams();
        gridParams.gravity = Gravity.CENTER;
        gridParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int columnWidth = DisplayUtils.dpToPx(context, 132);
            columns = albumAdapter.getCount();
            gridWidth = (DisplayUtils.dpToPx(context, 24) + columnWidth) * columns;
            spacing = DisplayUtils.dpToPx(context, 24);
            albumGrid.setColumnWidth(columnWidth);
            gridParams.gravity = Gravity.CENTER_VERTICAL;
            gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        gridParams.width = gridWidth;
        albumGrid.setLayoutParams(gridParams);
        albumGrid.setHorizontalSpacing(spacing);
        albumGrid.setNumColumns(columns);
        // setOnScrollChangeListener on View exists only from API 23, so on older devices scrolling
        // the grid does not delay the auto-hide.
        if (Build.VERSION.SDK_INT >= 23) {
            albumGrid.setOnScrollChangeListener(this::onGridScrolled);
        }
    }

    /**
     * Any grid scroll pushes back the 10-second return to mode 1.
     */
    private void onGridScrolled(View v, int x, int y, int oldX, int oldY) {
        scheduleAutoHide();
    }
    // endregion

    // region 浮動按鈕
    private void enterImmersive() {
        hideAllPanels();
        keyCatcherView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        cancelAutoHide();
        fullScreenButton.setImageDrawable(fullscreenExitIcon);
    }

    /**
     * Needs playlistItems from setPlaylistData, because refreshSongAdapter iterates it. The system
     * UI flags are cleared so leaving mode 4 shows the bars again, and auto-hide is cancelled
     * while the list is open.
     */
    private void showFullPlayer() {
        listener.onViewStateChange();
        keyCatcherView.setSystemUiVisibility(0);
        cancelAutoHide();
        refreshSongAdapter();
        adjustTitleLines();
        dimToolbarButtons();
        // In full screen the list item is shown bright, otherwise the favorites item; this matches
        // the bindings made in setFullScreenMode.
        if (fullScreen) tbListLayout.setAlpha(1.0f);
        else tbFavorLayout.setAlpha(1.0f);
        fullScreenButton.setImageDrawable(fullscreenIcon);
        hideAllPanels();
        playingAlbumLayout.setVisibility(View.VISIBLE);
        songListLayout.setVisibility(View.VISIBLE);
        songList.clearOnScrollListeners();
        // Before the first song is shown there is no listener yet; updatePlayingSong adds it.
        if (positionScrollListener != null) songList.addOnScrollListener(positionScrollListener);
        // showPlayingSong works asynchronously on the main thread, while the scroll below runs at
        // once. Offset 0 puts the current song's row at the top of the list.
        int index = controller.getCurrentIndex();
        showPlayingSong(index);
        LinearLayoutManager layoutManager = (LinearLayoutManager) songList.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * Sets every toolbar item to 0.2 alpha; callers then put one back to 1.0 to mark the current
     * mode.
     */
    private void dimToolbarButtons() {
        tbFavorLayout.setAlpha(0.2f);
        tbListLayout.setAlpha(0.2f);
        tbControlLayout.setAlpha(0.2f);
        tbHomeLayout.setAlpha(0.2f);
        tbMiniLayout.setAlpha(0.2f);
    }

    /**
     * Only modes 3, 5 and 7 change the title area; in any other mode it keeps its last state.
     */
    private void adjustTitleLines() {
        if (mode == 3) {
            albumPhotoLayout.setVisibility(View.GONE);
            playingText.setVisibility(View.VISIBLE);
            playingNameText.setMaxLines(1);
        } else if (mode == 5 || mode == 7) {
            albumPhotoLayout.setVisibility(View.VISIBLE);
            playingText.setVisibility(View.GONE);
            playingNameText.setMaxLines(2);
        }
    }
    // endregion

    // region 錯誤重試
    public void showErrorWithRetry(io.reactivex.functions.Consumer<String> retry){
        DisplayUtils.runOnMainThread(o -> showErrorThenRetry(retry, o));
    }

    /**
     * Switches to the error panel (mode 9) and subscribes a throttled tap on it that starts the
     * retry.
     */
    private void showErrorThenRetry(io.reactivex.functions.Consumer retry, Object ignored){
        setMode(9);
        debounceClick(errorLayout).subscribe((o) -> {
            retryLoad(retry, o);
        });
    }

    /**
     * Shows the loading panel over the error panel without changing the mode, then calls the retry
     * consumer with null.
     */
    private void retryLoad(io.reactivex.functions.Consumer retry, Object o) throws Exception {
        loadingLayout.setVisibility(View.VISIBLE);
        retry.accept(null);
    }
    // endregion

    // region 螢幕方向
    private void updateScreenOrientation() {
        if (mode == 4) {
            if (fullScreen) {
                if (listener != null) listener.onOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        } else if (fullScreen) {
            if (listener != null) listener.onOrientationRequest(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
    }

    /**
     * Set this before any mode other than 1 is used: the layouts and panels for modes 2, 3, 5 and
     * 6 call the listener without checking for null.
     */
    public void setListener(MediaControlListener mediaControlListener) {
        listener = mediaControlListener;
    }
    // endregion

    // region 工具列
    @SuppressLint("CheckResult")
    public void setFullScreenMode(boolean full) {
        fullScreen = full;
        if (full) {
            debounceClick(tbFavorLayout).subscribe(this::onToolbarListClicked);
            debounceClick(tbListLayout).subscribe(this::onPlayerListClicked);
            debounceClick(tbControlLayout).subscribe(this::onTbControlClicked);
            debounceClick(tbHomeLayout).subscribe(this::onTbHomeClicked);
        } else {
            favorIcon.setImageDrawable(mediaListIcon);
            controlIcon.setImageDrawable(musicGroupIcon);
            tbFavorText.setText(toolbarList);
            tbControlText.setText(discovery);
            tbListLayout.setVisibility(View.GONE);
            tbHomeLayout.setVisibility(View.GONE);
            debounceClick(tbFavorLayout).subscribe(this::onFavorClicked);
            debounceClick(tbControlLayout).subscribe(this::onTbMiniClicked);
        }
    }

    private void onToolbarListClicked(Object v) {
        setMode(5);
    }

    private void onPlayerListClicked(Object v) {
        setMode(3);
    }

    private void onTbControlClicked(Object v) {
        setMode(2);
    }

    private void onTbHomeClicked(Object v) {
        setMode(6);
    }

    private void onFavorClicked(Object v) {
        setMode(3);
    }

    /**
     * Returns to the mini window and then asks the listener to restore, if one is set.
     */
    private void onTbMiniClicked(Object v) {
        setMode(1);
        if (listener != null) listener.onRestore();
    }
    // endregion

    // region 音量與播放
    public void setMaxVolume(int maxVolume) {
        volumeView.setMax(maxVolume);
    }

    public void setVolumeLevel(int level) {
        volumeView.setCurrentLevel(level);
    }

    /**
     * The play overlay is shown only while the controller reports that playback is not running.
     */
    public void refreshPlayButton() {
        if (controller.isYoutubePlaying()) {
            toggleStateLayer.setVisibility(View.GONE);
        } else {
            toggleStateLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the change to the main thread, so other threads can call it safely for the views.
     */
    public void setPlayButtonVisibility(int visibility) {
        DisplayUtils.runOnMainThread(o -> setPlayButtonVisibility(visibility, o));
    }

    private void setPlayButtonVisibility(int visibility, Object vo){
        if( toggleStateLayer != null ) toggleStateLayer.setVisibility(visibility);
    }
    // endregion

    // region Content View
    public void addContentView(View contentView) {
        containerLayer.addView(contentView);
        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * Switching to mode 1 after hiding means the next addContentView shows the mini window.
     */
    public void hideMainView() {
        mainView.setVisibility(View.GONE);
        setMode(1);
    }

    /**
     * Removes the view only if it is a child of containerLayer, so an unknown view is ignored.
     */
    public void removeContentView(View contentView) {
        if (containerLayer.indexOfChild(contentView) != -1) {
            containerLayer.removeView(contentView);
        }
    }

    public int getMode() {
        return mode;
    }
    // endregion

    // region 迷你模式佈局
    @SuppressLint("ClickableViewAccessibility")
    private void layoutMiniMode(){
        cancelAutoHide();
        hideFloatingButton();
        if (toast != null) { toast.cancel(); toast = null; }
        int dp110 = DisplayUtils.dpToPx(context, 110),
            dp10 = DisplayUtils.dpToPx(context, 10);
        viewWidth = DisplayUtils.dpToPx(context, 90);
        viewHeight = viewWidth * 9 / 16;
        windowParams.width = dp110;
        windowParams.height = dp110;
        // Rebuilds the position from the stored ratios against the screen size just read, so the
        // window keeps its relative place after a rotation.
        windowParams.x = (int)(screenWidth * xRatio);
        windowParams.y = (int)(screenHeight * yRatio);
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        statusBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        songNameText.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        toolBarLayout.setVisibility(View.GONE);
        closeLayer.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        shadowLayer.setVisibility(View.GONE);
        // The drag listener moves the window and turns a tap or a long press into mode 2.
        touchLayer.setOnTouchListener(new DragTouchListener());
        FrameLayout.LayoutParams errorBar = (FrameLayout.LayoutParams)errorBarLayer.getLayoutParams();
        errorBar.width = viewWidth;
        errorBarLayer.setLayoutParams(errorBar);
        errorBarLayer.setTranslationY(dp10);
        errorBarLayer.setTranslationX(dp10);
        controlLayer.setBackgroundColor(context.getResources().getColor(R.color.translucent));
        controlLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerLayer.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewWidth));
        centerLayer.setTranslationY(dp10);
        centerLayer.setTranslationX(dp10);
        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)containerLayer.getLayoutParams();
        container.width = viewWidth;
        container.height = viewHeight;
        containerLayer.setLayoutParams(container);
        // Floored conversion for the 45 dp play-overlay size. At density 3 that is 135 px.
        int sz = DisplayUtils.dpToPxFloor(context, 45);
        FrameLayout.LayoutParams stateLayout = (FrameLayout.LayoutParams)toggleStateLayer.getLayoutParams();
        stateLayout.width = sz;
        stateLayout.height = sz;
        toggleStateLayer.setLayoutParams(stateLayout);
        // The window size, position and flags set above only take effect here.
        windowManager.updateViewLayout(mainView, windowParams);
    }
    // endregion

    // region 視窗佈局重置
    @SuppressLint("ClickableViewAccessibility")
    private void restoreWindowLayout(){
        if (mode == 4) {
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.x = 0;
            windowParams.y = 0;
        } else {
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        FrameLayout.LayoutParams errorBar = (FrameLayout.LayoutParams)errorBarLayer.getLayoutParams();
        errorBar.width = ViewGroup.LayoutParams.MATCH_PARENT;
        errorBarLayer.setLayoutParams(errorBar);
        errorBarLayer.setTranslationY(0.0f);
        errorBarLayer.setTranslationX(0.0f);
        // keyCatcherView is shown again here, so the back key can return from any of these modes
        // to mode 1.
        showFloatingButton();
        closeLayer.setVisibility(View.GONE);
        if (controller.isYoutubePlaying()) toggleStateLayer.setVisibility(View.GONE);
        else toggleStateLayer.setVisibility(View.VISIBLE);
        // updateViewLayout is only safe once the window is attached. A null window token means
        // mainView has not been added yet, and the params are then used as they stand.
        if (mainView != null && mainView.getWindowToken() != null) {
            windowManager.updateViewLayout(mainView, windowParams);
        }
    }
    // endregion

    // region 標準播放器佈局
    @SuppressLint("ClickableViewAccessibility")
    private void layoutNormalPlayer(){
        listener.onViewStateChange();
        scheduleAutoHide();
        statusBar.setVisibility(View.VISIBLE);
        toolBarLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        shadowLayer.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        songNameText.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        dimToolbarButtons();
        if (fullScreen) tbControlLayout.setAlpha(1.0f);
        touchLayer.setOnTouchListener(new SwipeTouchListener());
        viewWidth = DisplayUtils.dpToPx(context, 180);
        int orientation = context.getResources().getConfiguration().orientation;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int topPadding = DisplayUtils.dpToPx(context, 76);
        int dp16 = DisplayUtils.dpToPx(context, 16);
        int arrowSize = DisplayUtils.dpToPx(context, 276);
        int availableHeight = screenHeight - topPadding - statusBarHeight;
        int controlHeight = availableHeight - topPadding;
        // 中央畫面的上緣
        float topEstate = (controlHeight - viewWidth) / 2;
        // 箭頭區的上緣
        float centerTopEstate = (controlHeight - arrowSize) / 2;
        float margin = dp16;
        // 歌名的上緣
        float centerBottomMargin = (controlHeight + centerTopEstate + arrowSize) / 2.0f - margin;
        // The title box is as wide as the video plus 16 dp on each side, and starts 16 dp left of
        // the video. In the example above it is 636 px wide and starts at x=222.
        float leftEstate = (screenWidth - viewWidth) / 2 - dp16;
        int rightMargin = viewWidth + dp16 * 2;
        // In landscape, centerBottomMargin is computed from availableHeight before availableHeight
        // is recomputed with the 66 dp toolbar. The title is then a quarter of the screen in and
        // half the screen wide.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewWidth = DisplayUtils.dpToPx(context, 96);
            topPadding = DisplayUtils.dpToPx(context, 66);
            arrowSize = DisplayUtils.dpToPx(context, 192);
            topEstate = (arrowSize - viewWidth) / 2 + dp16;
            centerBottomMargin = (availableHeight + margin + arrowSize) / 2.0f - margin;
            leftEstate = screenWidth / 4;
            rightMargin = screenWidth / 2;
            availableHeight = screenHeight - topPadding - statusBarHeight;
            centerTopEstate = margin;
        }
        viewHeight = viewWidth * 9 / 16;
        LinearLayout.LayoutParams toolBarParams = (LinearLayout.LayoutParams)toolBarLayout.getLayoutParams();
        toolBarParams.height = topPadding;
        toolBarLayout.setLayoutParams(toolBarParams);
        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams)controlLayer.getLayoutParams();
        controlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        controlParams.height = availableHeight;
        controlParams.gravity = Gravity.TOP;
        controlLayer.setLayoutParams(controlParams);
        controlLayer.setBackgroundColor(context.getResources().getColor(R.color.media_full_bg));
        float centerX = (screenWidth - viewWidth) / 2;
        centerLayer.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewWidth));
        centerLayer.setTranslationX(centerX);
        centerLayer.setTranslationY(topEstate);
        FrameLayout.LayoutParams centerParams = (FrameLayout.LayoutParams)centerLayer.getLayoutParams();
        shadowLayer.setLayoutParams(new FrameLayout.LayoutParams(centerParams.width, centerParams.height));
        shadowLayer.setTranslationX(centerX + DisplayUtils.dpToPx(context, 5));
        shadowLayer.setTranslationY(topEstate + DisplayUtils.dpToPx(context, 10));
        // The old shadow is removed before a new one is added, so repeated layouts do not stack
        // shadows. The shadow is offset 5 dp right and 10 dp down from the video.
        shadowLayer.removeAllViews();
        CustomShadowView shadow = new CustomShadowView(context);
        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadowParams.gravity = Gravity.CENTER;
        shadow.setLayoutParams(shadowParams);
        shadow.setShadowHeight(centerParams.height - DisplayUtils.dpToPx(context, 5));
        shadow.setShadowWidth(centerParams.width - DisplayUtils.dpToPx(context, 5));
        shadowLayer.addView(shadow, 0);
        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)containerLayer.getLayoutParams();
        container.width = viewWidth;
        container.height = viewHeight;
        containerLayer.setLayoutParams(container);
        FrameLayout.LayoutParams toggleParams = (FrameLayout.LayoutParams)toggleStateLayer.getLayoutParams();
        // The play overlay is 48 dp square in this and the other large-player layouts.
        toggleParams.height = toggleParams.width = dp16 * 3;
        toggleStateLayer.setLayoutParams(toggleParams);
        volumeUpButton.setVisibility(View.VISIBLE);
        volumeDownButton.setVisibility(View.VISIBLE);
        float arrowX = (screenWidth - arrowSize) / 2;
        arrowLayout.setLayoutParams(new FrameLayout.LayoutParams(arrowSize, arrowSize));
        arrowLayout.setTranslationX(arrowX);
        arrowLayout.setTranslationY(centerTopEstate);
        songNameText.setLayoutParams(new FrameLayout.LayoutParams(rightMargin, ViewGroup.LayoutParams.WRAP_CONTENT));
        songNameText.setTranslationX(leftEstate);
        songNameText.setTranslationY(centerBottomMargin);
        songNameText.setGravity(Gravity.CENTER);
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll its text.
        songNameText.setSelected(true);
    }
    // endregion

    // region 全螢幕播放器佈局
    @SuppressLint("ClickableViewAccessibility")
    private void layoutFullScreenPlayer(){
        statusBar.setVisibility(View.VISIBLE);
        toolBarLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        shadowLayer.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.VISIBLE);
        songNameText.setVisibility(View.GONE);
        touchLayer.setOnTouchListener(new SwipeTouchListener());
        viewWidth = screenWidth;
        int orientation = context.getResources().getConfiguration().orientation;
        int controlLayoutHeight = screenHeight;
        int dp16 = DisplayUtils.dpToPx(context, 16);
        int controlWidth = screenWidth;
        int controlHeight = screenWidth * 9 / 16;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            viewHeight = viewWidth * 9 / 16;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setVisibility(View.GONE);
            statusBar.setVisibility(View.GONE);
            toolBarLayout.setVisibility(View.GONE);
            // In landscape the player fills the screen height and the width follows 16:9. Example:
            // height 1080 gives width 1920. The control layer is set to MATCH_PARENT.
            viewHeight = controlLayoutHeight;
            viewWidth = viewHeight * 16 / 9;
            controlWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            controlHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams)controlLayer.getLayoutParams();
        controlParams.width = controlWidth;
        controlParams.height = controlHeight;
        controlParams.gravity = Gravity.TOP;
        controlLayer.setLayoutParams(controlParams);
        controlLayer.setBackgroundColor(context.getResources().getColor(R.color.media_full_bg));
        centerLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerLayer.setTranslationX(0.0f);
        centerLayer.setTranslationY(0.0f);
        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)containerLayer.getLayoutParams();
        container.width = viewWidth;
        container.height = viewHeight;
        containerLayer.setLayoutParams(container);
        FrameLayout.LayoutParams toggleParams = (FrameLayout.LayoutParams)toggleStateLayer.getLayoutParams();
        toggleParams.height = toggleParams.width = dp16 * 3;
        toggleStateLayer.setLayoutParams(toggleParams);
    }
    // endregion

    // region 播放器加列表佈局
    @SuppressLint("ClickableViewAccessibility")
    private void layoutPlayerWithList() {
        statusBar.setVisibility(View.VISIBLE);
        toolBarLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        shadowLayer.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.VISIBLE);
        songNameText.setVisibility(View.GONE);
        touchLayer.setOnTouchListener(new SwipeTouchListener());
        viewWidth = screenWidth;
        int orientation = context.getResources().getConfiguration().orientation;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int topPadding = DisplayUtils.dpToPx(context, 76),
            albumHeight = DisplayUtils.dpToPx(context, 96),
            dp16 = DisplayUtils.dpToPx(context, 16);
        int contentHeight = screenHeight - topPadding - statusBarHeight - screenWidth * 9 / 16;
        int controlWidth = screenWidth;
        int controlHeight = screenWidth * 9 / 16;
        int albumGravity;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            viewHeight = viewWidth * 9 / 16;
            albumGravity = Gravity.TOP;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topPadding = DisplayUtils.dpToPx(context, 66);
            contentHeight = screenHeight - topPadding - statusBarHeight;
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            viewWidth = contentHeight;
            viewHeight = viewWidth * 9 / 16;
            controlWidth = viewWidth;
            controlHeight = viewHeight;
            albumHeight = viewWidth - viewHeight;
            albumGravity = Gravity.BOTTOM;
        } else {
            albumGravity = Gravity.TOP;
        }
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentParams.height = contentHeight;
        contentParams.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(contentParams);
        LinearLayout.LayoutParams toolBarParams = (LinearLayout.LayoutParams)toolBarLayout.getLayoutParams();
        toolBarParams.height = topPadding;
        toolBarLayout.setLayoutParams(toolBarParams);
        LinearLayout.LayoutParams albumParams = (LinearLayout.LayoutParams) playingAlbumLayout.getLayoutParams();
        albumParams.width = viewWidth;
        albumParams.height = albumHeight;
        albumParams.gravity = albumGravity;
        playingAlbumLayout.setLayoutParams(albumParams);
        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams)controlLayer.getLayoutParams();
        controlParams.width = controlWidth;
        controlParams.height = controlHeight;
        controlParams.gravity = Gravity.TOP;
        controlLayer.setLayoutParams(controlParams);
        controlLayer.setBackgroundColor(context.getResources().getColor(R.color.media_full_bg));

        centerLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerLayer.setTranslationX(0.0f);
        centerLayer.setTranslationY(0.0f);

        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)containerLayer.getLayoutParams();
        container.width = viewWidth;
        container.height = viewHeight;
        containerLayer.setLayoutParams(container);
        FrameLayout.LayoutParams toggleParams = (FrameLayout.LayoutParams)toggleStateLayer.getLayoutParams();
        toggleParams.height = toggleParams.width = dp16 * 3;
        toggleStateLayer.setLayoutParams(toggleParams);
    }
    // endregion

    // region 專輯模式佈局
    private void layoutAlbumMode() {
        statusBar.setVisibility(View.VISIBLE);
        toolBarLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        shadowLayer.setVisibility(View.VISIBLE);
        arrowLayout.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        songNameText.setVisibility(View.VISIBLE);
        // The touch listener is removed because the drag and swipe listeners return true and would
        // take every event before the click listener saw it.
        touchLayer.setOnTouchListener(null);
        touchLayer.setOnClickListener(this::onRecordClicked);
        int orientation = context.getResources().getConfiguration().orientation;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int contentHeight = screenHeight;
        int topPadding = DisplayUtils.dpToPx(context, 76);
        int availableHeight = contentHeight - statusBarHeight - topPadding;
        int albumHeight = DisplayUtils.dpToPx(context, 132);
        int dp16 = DisplayUtils.dpToPx(context, 16);
        int albumWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            albumInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            playingNameText.setMaxLines(2);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            topPadding = DisplayUtils.dpToPx(context, 66);
            availableHeight = contentHeight - statusBarHeight - topPadding;
            // The album grid (mode 6) keeps a full-width panel. The other album modes use a square
            // album panel whose side is availableHeight - topPadding.
            if (mode == 6) {
                albumWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                albumInfoLayout.setOrientation(LinearLayout.VERTICAL);
                albumWidth = availableHeight - topPadding;
                playingNameText.setMaxLines(1);
                albumHeight = albumWidth;
            }
        }
        // The thumbnail is two thirds of the bar height. For example, a 228 px bar gives a 152x85
        // video, centered vertically at 38 px and 64 dp in from the left.
        viewWidth = topPadding * 2 / 3;
        viewHeight = viewWidth * 9 / 16;
        LinearLayout.LayoutParams toolBarParams = (LinearLayout.LayoutParams) toolBarLayout.getLayoutParams();
        toolBarParams.height = topPadding;
        toolBarLayout.setLayoutParams(toolBarParams);
        LinearLayout.LayoutParams albumParams = (LinearLayout.LayoutParams) playingAlbumLayout.getLayoutParams();
        albumParams.width = albumWidth;
        albumParams.height = albumHeight;
        albumParams.gravity = Gravity.TOP;
        playingAlbumLayout.setLayoutParams(albumParams);
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The content panel stops one bar height above the bottom, leaving room for the bar. In
        // portrait at density 3 with a 72 px status bar that is 1620 - 228 = 1392 px.
        contentParams.height = availableHeight - topPadding;
        contentParams.gravity = Gravity.TOP;
        contentLayout.setLayoutParams(contentParams);
        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams) controlLayer.getLayoutParams();
        controlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        controlParams.height = topPadding;
        controlParams.gravity = Gravity.BOTTOM;
        controlLayer.setLayoutParams(controlParams);
        controlLayer.setBackgroundColor(context.getResources().getColor(R.color.media_full_bg));
        int middleY = (topPadding - viewWidth) / 2;
        centerLayer.setVisibility(View.VISIBLE);
        centerLayer.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewWidth));
        centerLayer.setTranslationX(dp16 * 4);
        centerLayer.setTranslationY(middleY);
        FrameLayout.LayoutParams container = (FrameLayout.LayoutParams) containerLayer.getLayoutParams();
        container.width = viewWidth;
        container.height = viewHeight;
        containerLayer.setLayoutParams(container);
        FrameLayout.LayoutParams centerParams = (FrameLayout.LayoutParams) centerLayer.getLayoutParams();
        shadowLayer.setLayoutParams(new FrameLayout.LayoutParams(centerParams.width, centerParams.height));
        shadowLayer.setTranslationX((dp16 * 4) + DisplayUtils.dpToPx(context, 4));
        shadowLayer.setTranslationY(middleY + DisplayUtils.dpToPx(context, 4));
        shadowLayer.removeAllViews();
        CustomShadowView shadow = new CustomShadowView(context);
        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadowParams.gravity = Gravity.CENTER;
        shadow.setLayoutParams(shadowParams);
        shadow.setShadowHeight(centerParams.height - DisplayUtils.dpToPx(context, 2));
        shadow.setShadowWidth(centerParams.width - DisplayUtils.dpToPx(context, 2));
        shadowLayer.addView(shadow, 0);
        FrameLayout.LayoutParams toggleParams = (FrameLayout.LayoutParams) toggleStateLayer.getLayoutParams();
        toggleParams.width = dp16;
        toggleParams.height = dp16;
        toggleStateLayer.setLayoutParams(toggleParams);
        int controlLayoutWidth = screenWidth;
        volumeUpButton.setVisibility(View.GONE);
        volumeDownButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(controlLayoutWidth - (dp16 * 2), topPadding);
        arrowParams.gravity = Gravity.CENTER;
        arrowLayout.setLayoutParams(arrowParams);
        arrowLayout.setTranslationX(0.0f);
        arrowLayout.setTranslationY(0.0f);
        // The title starts 80 dp past the thumbnail and ends 64 dp before the right edge. In the
        // same example it starts at x=392 and is 496 px wide.
        songNameText.setLayoutParams(new FrameLayout.LayoutParams((controlLayoutWidth - (dp16 * 9) - viewWidth), viewWidth));
        float leftEstate = viewWidth + (dp16 * 5);
        float topEstate = (topPadding - viewWidth) / 2;
        songNameText.setTranslationX(leftEstate);
        songNameText.setTranslationY(topEstate);
        songNameText.setGravity(Gravity.CENTER_VERTICAL);
        songNameText.setSelected(true);
    }

    private void onRecordClicked(View v) {
        setMode(2);
    }
    // endregion

    // region 狀態同步
    @SuppressLint("CheckResult")
    public void loadPlayerState() {
        Observable.just(this)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::applyPlayerState);
    }

    /**
     * Only the mini window reacts to the play state: when getPlayState returns 2 the control
     * overlay is made fully transparent, otherwise it is opaque.
     */
    private void applyPlayerState(MediaControlView v){
        refreshPlayButton();
        if (mode == 1) {
            if (controller.getPlayState() == 2) {
                controlLayer.setAlpha(0.0f);
            } else {
                controlLayer.setAlpha(1.0f);
            }
        }
    }
    // endregion

    // region 清單資料設定
    @SuppressLint("SetTextI18n")
    public void setPlaylistData(PlaylistResponse parentPlaylist, int position){
        playlist = parentPlaylist;
        playlistItems = playlist.getItems();
        selectedFlags.clear();
        for (int i = 0; i < playlistItems.size(); i++) {
            selectedFlags.add(false);
        }
        // A reference comparison: it returns before the title is set only when the list's tag is
        // this exact items list.
        if( songList.getTag() != null && songList.getTag() == playlistItems)
            return;
        songNameText.setText( playlistItems.get(position)
            .getVideoTitle());
        // Only mode 3 rebuilds the visible rows right away; other modes pick up the new data when
        // they next show a list.
        if( mode == 3 ) refreshSongAdapter();
    }

    @SuppressLint("SetTextI18n")
    public void showPlaylist(PlaylistResponse p) {
        albumSongs.clear();
        if (p.getItems().size() == 0) {
            com.bumptech.glide.Glide.with(context)
                .load(musicNoteIcon)
                .apply(new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(100, 100)
                    .transforms(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(2)}))
                .into(albumPhoto);
            playingNameText.setText(p.getDesc());
            playingCountText.setText(String.format(singleCount, "0"));
        } else {
            List<PlaylistResponse.VideoItem> videos = p.getItems();
            PlaylistResponse.VideoItem item = videos.get(0);
            com.bumptech.glide.Glide.with(context).load(item.getThumbnail())
                .apply(new com.bumptech.glide.request.RequestOptions()
                    .placeholder(musicNoteIcon)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .error(musicNoteIcon)
                    .override(100, 100)
                    .transforms(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(2)}))
                .into(albumPhoto);
            if (favoritesSinger.equals(p.getName())) {
                playingNameText.setText(favoritesSinger);
            } else {
                playingNameText.setText(p.getDesc());
            }
            playingCountText.setText(String.format(singleCount, videos.size()));
            // The listener is called before any favored flag is read from favoriteIds.
            listener.onListRefresh();
            for (PlaylistResponse.VideoItem video : videos) {
                SongItem song = new SongItem();
                song.videoId = video.getVideoId();
                song.songName = video.getVideoTitle();
                song.coverUrl = video.getThumbnail();
                if (favoriteIds.contains(video.getVideoId())) {
                    song.favored = true;
                } else {
                    song.favored = false;
                }
                albumSongs.add(song);
            }
        }
        songList.setTag(albumSongs);
        songList.setAdapter(new SongListAdapter(albumSongs, p));
        songList.clearOnScrollListeners();
        songList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scheduleAutoHide();
            }
        });
    }

    /**
     * Builds rows from playlistItems with the one-argument adapter, so no playlist is attached. In
     * mode 3 row taps go to onItemClick instead of onItemPlay. The title rule: the
     * favorites-singer name first, then the favorites etag, then the playlist description.
     */
    private void refreshSongAdapter() {
        listener.onListRefresh();
        List<SongItem> targetList = new ArrayList<>();
        for (PlaylistResponse.VideoItem video : playlistItems) {
            SongItem song = new SongItem();
            song.videoId = video.getVideoId();
            song.songName = video.getVideoTitle();
            song.coverUrl = video.getThumbnail();
            if (favoriteIds.contains(video.getVideoId())) {
                song.favored = true;
            } else {
                song.favored = false;
            }
            targetList.add(song);
        }
        songAdapter = new SongListAdapter(targetList);
        songList.setTag(targetList);
        songList.setAdapter(songAdapter);
        if (favoritesSinger.equals(playlist.getName())) {
            playingNameText.setText(favoritesSinger);
        } else if (favoritesList.equals(playlist.getEtag())) {
            playingNameText.setText(favoritesList);
        } else {
            playingNameText.setText(playlist.getDesc());
        }
        playingCountText.setText(String.format(singleCount, playlistItems.size()));
    }

    @SuppressLint("CheckResult")
    public void showPlayingSong(int targetPosition) {
        Observable.just(this)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                (v)-> this.updatePlayingSong(targetPosition, v)
            );
    }

    /**
     * The title comes from the controller's current track, whatever position is passed. Repeating
     * the last position returns before any scroll or highlight. Only mode 3 scrolls the list and
     * highlights; the scroll listener then highlights again as rows come into view.
     */
    private void updatePlayingSong(int position, MediaControlView mcView) {
        songNameText.setText(controller.getCurrentTrack().getVideoTitle());
        if (positionScrollListener != null) {
            if (positionScrollListener.position == position)
                return;
            positionScrollListener.setPosition(position);
        } else {
            positionScrollListener = new PositionScrollListener();
            positionScrollListener.setPosition(position);
            songList.addOnScrollListener(positionScrollListener);
        }
        if( mode == 3 ){
            songList.smoothScrollToPosition(position);
            highlightItem(position);
        }
    }

    /**
     * Replaces both lists in record order. Every row is marked favored, and duplicate records are
     * kept as separate rows.
     */
    public void setFavoriteRecords(List<LikeRecordStore.LikeRecord> records) {
        favoriteSongs.clear();
        favoriteIds.clear();
        for (LikeRecordStore.LikeRecord record : records) {
            SongItem song = new SongItem();
            song.videoId = record.videoId;
            song.songName = record.name;
            song.favored = true;
            favoriteSongs.add(song);
            favoriteIds.add(record.videoId);
        }
    }

    /**
     * Shows the list with the current count while favorites remain, otherwise only the empty hint.
     */
    public void refreshFavorEmpty() {
        if (favoriteSongs.size() > 0) {
            hintLayout.setVisibility(View.GONE);
            songListLayout.setVisibility(View.VISIBLE);
            playingCountText.setText(String.format(singleCount, favoriteSongs.size()));
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            songListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows on screen are recolored, using the position tag from onBindViewHolder. Each child
     * must carry an Integer tag, or the cast fails. Rows that scroll in later are fixed by
     * PositionScrollListener calling this again.
     */
    private void highlightItem(int targetPosition) {
        int count = songList.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = songList.getChildAt(i);
            if (childView != null) {
                int rowPosition = (Integer) childView.getTag();
                SongListAdapter.SongViewHolder childHolder = (SongListAdapter.SongViewHolder) songList.getChildViewHolder(childView);
                if(rowPosition == targetPosition) {
                    childHolder.rowLayout.setBackground(itemBgClick);
                } else {
                    childHolder.rowLayout.setBackground(itemBg);
                }
            }
        }
    }
    // endregion

    // region 錯誤列控制
    public void setErrorBarVisible(boolean visible) {
        if (visible) {
            errorBarLayer.setVisibility(View.VISIBLE);
        } else {
            errorBarLayer.setVisibility(View.GONE);
        }
    }
    // endregion

    // region 歌曲選取
    public boolean isSongChecked(int position) {
        return selectedFlags.get(position);
    }

    /**
     * Returns true when at least one flag is false. For example, [true, false] gives true, [true,
     * true] gives false, and an empty list gives false.
     */
    private boolean hasUncheckedItems() {
        boolean allChecked = true;
        int count = 0;
        for (Boolean b : selectedFlags) {
            if(!b){
                count++;
            }
        }
        if( count>0 ) return allChecked;
        return (allChecked = false);
    }
    // endregion

    // region toast
    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_medialibrary_toast, null);
            ((TextView) view.findViewById(R.id.txv_msg)).setText(message);
            toast.setView(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_medialibrary_toast, null);
            ((TextView) view.findViewById(R.id.txv_msg)).setText(message);
            toast.setView(view);
        }
        toast.show();
    }
    // endregion

    // region 自動縮回
    // 10 秒無操作後回到迷你模式
    private void scheduleAutoHide() {
        cancelAutoHide();
        subscription = Observable.just(this)
            .delay(10L, TimeUnit.SECONDS,
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::hideAfterTimeout);
    }

    private void hideAfterTimeout(MediaControlView v) {
        setMode(1);
    }

    /**
     * Disposing before the delay ends stops the emission, so mode 1 is never set.
     */
    private void cancelAutoHide() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
    // endregion

    @SuppressLint("RtlHardcoded")
    private void showFloatingButton() {
        if (keyCatcherView != null && !keyCatcherView.isShown()) {
            keyCatcherView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFloatingButton() {
        if (keyCatcherView != null && keyCatcherView.isShown()) {
            keyCatcherView.setVisibility(View.GONE);
        }
    }

    /**
     * Both windows are removed and the instance can't be used after this. WindowManager.removeView
     * throws for a view that is not attached, so call this once.
     */
    public void release() {
        Log.d("ttt", "MediaControlView onDestroy");
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        windowManager.removeView(keyCatcherView);
        windowManager.removeView(mainView);
        cancelAutoHide();
        songList.setAdapter(null);
    }

    // 點擊節流並播放點擊動畫
    protected Observable<Object> debounceClick(View view) {
        return com.jakewharton.rxbinding2.view.RxView.clicks(view)
            .throttleFirst(400L, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext((v) -> this.playClickAnimation(view, v));
    }

    private void playClickAnimation(View view, Object v){
        scheduleAutoHide();
        view.startAnimation(clickAnimation);
    }

    /**
     * Callbacks for everything the user does in the overlay; the view only calls out and leaves
     * the handling to the implementer.
     */
    public interface MediaControlListener {
        void onNext();

        void onPrevious();

        void onTap();

        void onClose();

        void onRestore();

        void onListRefresh();

        void onViewStateChange();

        void onItemClick(int position);

        /**
         * Gets the tapped row's position and the playlist the adapter was built with.
         */
        void onItemPlay(int position, PlaylistResponse playlistResponse);

        void onLike(String videoId, String name);

        /**
         * Receives ActivityInfo orientation constants, and only while full-screen mode is on.
         */
        void onOrientationRequest(int orientation);

        void onUnlike(String videoId, String name);

        /**
         * Called for a grid tile whose name is not the favorites title.
         */
        void onAlbumSongSelected(SongItem songItem);

        void onVolumeUp();

        void onVolumeDown();
    }

    /**
     * Mini-mode listener: the window follows the finger's movement since touch-down, kept inside
     * the screen. For example, with a start x of 700 and a 100 px drag it would move to 800, but
     * on a 1080 px screen with a 330 px window it stops at 750.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private float downRawX, downRawY, moveRawX, moveRawY;
        private int startX, startY;
        /**
         * Every event goes to the detector before the switch, and onDown returns true so the
         * detector keeps tracking the gesture.
         */
        private android.support.v4.view.GestureDetectorCompat gestureDetector = new android.support.v4.view.GestureDetectorCompat(MediaControlView.this.context, new GestureListener());

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            /**
             * A single tap or a long press opens mode 2.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                MediaControlView.this.setMode(2);
                return super.onSingleTapUp(motionEvent);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return super.onSingleTapConfirmed(motionEvent);
            }

            @Override
            @SuppressLint("CheckResult")
            public void onLongPress(MotionEvent motionEvent) {
                super.onLongPress(motionEvent);
                MediaControlView.this.setMode(2);
            }
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downRawX = motionEvent.getRawX();
                    this.downRawY = motionEvent.getRawY();
                    // Position and raw touch point are saved at touch-down, so each move is
                    // measured from this start and not from the last move.
                    this.startX = MediaControlView.this.windowParams.x;
                    this.startY = MediaControlView.this.windowParams.y;
                    break;
                case MotionEvent.ACTION_UP:
                    clampWindowPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveRawX = motionEvent.getRawX();
                    this.moveRawY = motionEvent.getRawY();
                    int x = this.startX + ((int) (this.moveRawX - this.downRawX));
                    int y = this.startY + ((int) (this.moveRawY - this.downRawY));
                    if (x < 0) {
                        x = 0;
                    } else if (x > MediaControlView.this.screenWidth - MediaControlView.this.mainView.getWidth()) {
                        x = MediaControlView.this.screenWidth - MediaControlView.this.mainView.getWidth();
                    }
                    if (y < 0) {
                        y = 0;
                    } else if (y > MediaControlView.this.screenHeight - MediaControlView.this.mainView.getHeight()) {
                        y = MediaControlView.this.screenHeight - MediaControlView.this.mainView.getHeight();
                    }
                    MediaControlView.this.windowParams.x = x;
                    MediaControlView.this.windowParams.y = y;
                    MediaControlView.this.windowManager.updateViewLayout(MediaControlView.this.mainView, MediaControlView.this.windowParams);
                    break;
                default:
                    break;
            }
            // The listener consumes every event, so the touch layer gets no clicks while it is
            // installed.
            return true;
        }

        // 記錄視窗位置佔螢幕的比例，供迷你模式重新定位
        private void clampWindowPosition() {
            int orientation = MediaControlView.this.mainView.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int max = MediaControlView.this.screenWidth > MediaControlView.this.screenHeight ? MediaControlView.this.screenWidth : MediaControlView.this.screenHeight;
                int min = MediaControlView.this.screenWidth > MediaControlView.this.screenHeight ? MediaControlView.this.screenHeight : MediaControlView.this.screenWidth;
                MediaControlView.this.xRatio = ((float) MediaControlView.this.windowParams.x) / ((float) max);
                MediaControlView.this.yRatio = ((float) MediaControlView.this.windowParams.y) / ((float) min);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int min = MediaControlView.this.screenWidth > MediaControlView.this.screenHeight ? MediaControlView.this.screenHeight : MediaControlView.this.screenWidth;
                int max = MediaControlView.this.screenWidth > MediaControlView.this.screenHeight ? MediaControlView.this.screenWidth : MediaControlView.this.screenHeight;
                MediaControlView.this.xRatio = ((float) MediaControlView.this.windowParams.x) / ((float) min);
                MediaControlView.this.yRatio = ((float) MediaControlView.this.windowParams.y) / ((float) max);
            }
        }
    }

    /**
     * Used by modes 2, 3 and 4. A release within 20 px of the start is a tap; a flatter release
     * (45 degrees or less) is a swipe, left for next and right for previous; vertical drags step
     * the volume.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
        private float moveX, moveY, startTouchX, startTouchY, lastTouchY;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // In mode 2 any touch pushes back the auto-hide.
            if (MediaControlView.this.mode == 2) {
                MediaControlView.this.scheduleAutoHide();
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startTouchX = motionEvent.getX();
                    this.startTouchY = motionEvent.getY();
                    this.lastTouchY = motionEvent.getY();
                    // Hiding the volume view at touch-down lets the release tell a volume drag
                    // from a tap or a swipe.
                    MediaControlView.this.volumeView.hide();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release after a volume step only fades the volume view; no tap or swipe is
                    // reported.
                    if (MediaControlView.this.volumeView.isShown()) {
                        if (MediaControlView.this.volumeView.isShown()) {
                            MediaControlView.this.volumeView.fadeOut();
                            break;
                        } else {
                            return true;
                        }
                    } else {
                        this.moveX = motionEvent.getX();
                        this.moveY = motionEvent.getY();
                        float dx = Math.abs(this.moveX - this.startTouchX);
                        float dy = Math.abs(this.moveY - this.startTouchY);
                        // The angle is asin(dy / distance) in degrees. For example, dx 100 and dy
                        // 30 give about 17 degrees, which counts as horizontal. With no movement
                        // at all it is 0/0, Math.round turns the NaN into 0, and the 20 px tap
                        // test catches that case first.
                        int angle = Math.round((float) (Math.asin(dy / Math.sqrt(dx * dx + dy * dy)) / Math.PI * 180.0d));
                        if (Math.abs(this.moveY - this.startTouchY) < 20.0f && Math.abs(this.moveX - this.startTouchX) < 20.0f) {
                            if (MediaControlView.this.listener != null) {
                                MediaControlView.this.listener.onTap();
                                break;
                            }
                        } else if (this.moveX < this.startTouchX && angle <= 45) {
                            if (MediaControlView.this.listener != null) {
                                MediaControlView.this.listener.onNext();
                                break;
                            }
                        } else if (this.moveX > this.startTouchX && angle <= 45 && MediaControlView.this.listener != null) {
                            MediaControlView.this.listener.onPrevious();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveX = motionEvent.getX();
                    this.moveY = motionEvent.getY();
                    float dx = Math.abs(this.moveX - this.startTouchX);
                    float dy = Math.abs(this.moveY - this.startTouchY);
                    int angle = Math.round((float) (Math.asin(dy / Math.sqrt(dx * dx + dy * dy)) / Math.PI * 180.0d));
                    // A volume step fires when the finger has moved more than a tenth of the view
                    // height since the last step. For example, a 600 px view needs 60 px. The
                    // angle is still taken from the touch-down point.
                    if (Math.abs(this.moveY - this.lastTouchY) > view.getMeasuredHeight() / 10) {
                        MediaControlView.this.volumeView.show();
                        if (this.moveY < this.lastTouchY && angle > 45) {
                            if (MediaControlView.this.listener != null) {
                                MediaControlView.this.listener.onVolumeUp();
                            }
                        } else if (this.moveY > this.lastTouchY && angle > 45 && MediaControlView.this.listener != null) {
                            MediaControlView.this.listener.onVolumeDown();
                        }
                        // Moving the reference point after each step lets one long drag fire
                        // several steps.
                        this.lastTouchY = this.moveY;
                        break;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Restores the current-song highlight on every scroll, because rows that are bound or reused
     * while scrolling would otherwise keep a stale background.
     */
    public class PositionScrollListener extends RecyclerView.OnScrollListener {
        private int position;

        public PositionScrollListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            highlightItem(this.position);
        }
    }

    // region SongItem / SongListAdapter / AlbumAdapter
    public class SongItem {
        String videoId;
        public String albumId;
        public String songName;
        public String altName;
        public String singer;
        String coverUrl;
        boolean favored;

        public SongItem() {
        }
    }

    /**
     * Inflates a new view for every position without reusing convertView, and subscribes a new
     * throttled click on each one.
     */
    class AlbumAdapter extends BaseAdapter {
        private List<SongItem> songs;

        AlbumAdapter(List<SongItem> targetList) {
            this.songs = targetList;
        }

        @Override
        public int getCount() {
            return songs == null ? 0 : songs.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        @SuppressLint("CheckResult")
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_medialibrary_album_item, viewGroup, false);
            SongItem song = songs.get(i);
            LinearLayout albumItemLayout = itemView.findViewById(R.id.lin_album_item);
            TextView nameText = itemView.findViewById(R.id.txv_name);
            TextView singerText = itemView.findViewById(R.id.txv_singer);
            ImageView photoView = itemView.findViewById(R.id.igv_photo);
            // With no singer, the name may use two lines instead of one.
            if (TextUtils.isEmpty(song.singer)) {
                singerText.setVisibility(View.GONE);
                nameText.setMaxLines(2);
            } else {
                singerText.setVisibility(View.VISIBLE);
                singerText.setText(song.singer);
                nameText.setMaxLines(1);
            }
            nameText.setText(song.songName);
            com.bumptech.glide.Glide.with(context).load(song.coverUrl).
                apply(new com.bumptech.glide.request.RequestOptions().placeholder(musicNoteIcon).
                    diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).
                    error(musicNoteIcon).override(
                        100, 100).
                    transforms(
                        new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(2)})
                ).
                into(photoView);
            debounceClick(albumItemLayout).subscribe((v) -> {
                onAlbumItemClick(song, v);
            });
            return itemView;
        }

        /**
         * The tile named with the favorites title opens mode 5; every other tile goes to the
         * listener.
         */
        private void onAlbumItemClick(SongItem song, Object v){
            if (favoritesList.equals(song.songName)) {
                setMode(5);
            } else {
                listener.onAlbumSongSelected(song);
            }
        }
    }

    /**
     * Positions map directly to indexes in items and, for the mode 3 list, to indexes in
     * selectedFlags.
     */
    public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private PlaylistResponse playlistData;
        private List<SongItem> items;

        SongListAdapter(List<SongItem> targetList) {
            this.items = targetList;
        }

        SongListAdapter(List<SongItem> targetList, PlaylistResponse playlistResponse) {
            this.items = targetList;
            this.playlistData = playlistResponse;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_medialibrary_list_item, viewGroup, false);
            SongViewHolder songViewHolder = new SongViewHolder(itemView);
            songViewHolder.rowLayout = itemView.findViewById(R.id.lin_main);
            songViewHolder.skipIcon = itemView.findViewById(R.id.igv_skip);
            songViewHolder.likeIcon = itemView.findViewById(R.id.igv_like);
            songViewHolder.titleText = itemView.findViewById(R.id.txv_title);
            return songViewHolder;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            SongItem song = items.get(i);
            songViewHolder.itemView.setVisibility(View.VISIBLE);
            // highlightItem reads this tag to find a row's position.
            songViewHolder.itemView.setTag(i);
            // Falls back to altName when the song name is empty.
            if (TextUtils.isEmpty(song.songName)) {
                songViewHolder.titleText.setText(song.altName);
            } else {
                songViewHolder.titleText.setText(song.songName);
            }
            // The row's behavior is chosen from the mode at bind time: in mode 3 a tap reports
            // onItemClick and the skip toggle is shown; in other modes a tap reports onItemPlay
            // and the toggle is hidden.
            if (mode == 3) {
                debounceClick(songViewHolder.itemView).subscribe((v) -> {
                    onItemClick(i, v);
                });
                songViewHolder.skipIcon.setVisibility(View.VISIBLE);
                if (selectedFlags.get(i)) {
                    songViewHolder.skipIcon.setImageDrawable(skipOnIcon);
                } else {
                    songViewHolder.skipIcon.setImageDrawable(skipOffIcon);
                }
                songViewHolder.skipIcon.setOnClickListener((view)->{
                    onSkipToggle(i, songViewHolder, view);
                });
            } else {
                debounceClick(songViewHolder.itemView).subscribe((v) -> {
                    onItemPlay(i, v);
                });
                songViewHolder.skipIcon.setVisibility(View.GONE);
            }
            // Favored rows show the like icon at full opacity, the rest at 0.2.
            if (song.favored) {
                songViewHolder.likeIcon.setAlpha(1.0f);
            } else {
                songViewHolder.likeIcon.setAlpha(0.2f);
            }
            songViewHolder.likeIcon.setOnClickListener((view)->
                onLikeToggle(song, songViewHolder, i, view)
            );
        }

        private void onItemClick(int i, Object v){
            listener.onItemClick(i);
        }

        /**
         * Keeps at least one song unskipped. The flag is flipped first; if that leaves no
         * unchecked flag, it is flipped back and a fixed message is shown. For example, with three
         * songs and two already skipped, skipping the third is reverted.
         */
        private void onSkipToggle(int i, SongViewHolder songViewHolder, View view){
            selectedFlags.set(i, !selectedFlags.get(i));
            if (selectedFlags.get(i)) {
                if (hasUncheckedItems()) {
                    songViewHolder.skipIcon.setImageDrawable(skipOnIcon);
                    showToast(skipSingle);
                } else {
                    selectedFlags.set(i, !selectedFlags.get(i));
                    showToast("已無法再略過歌曲");
                }
            } else {
                songViewHolder.skipIcon.setImageDrawable(skipOffIcon);
                showToast(cancelSkipSingle);
            }
        }

        private void onItemPlay(int i, Object v){
            listener.onItemPlay(i, playlistData);
        }

        /**
         * Flips only this row's local flag and leaves the rest to the listener. When the current
         * playlist's etag is the favorites title, the replay hint is added to the toast.
         */
        private void onLikeToggle(SongItem song, SongViewHolder songViewHolder, int i, View view){
            song.favored = !song.favored;
            if (song.favored) {
                songViewHolder.likeIcon.setAlpha(1.0f);
                listener.onLike(song.videoId, song.songName);
                if (favoritesList.equals(playlist.getEtag())) {
                    showToast(addToFavor + replayHint);
                } else {
                    showToast(addToFavor);
                }
            } else {
                // In mode 5 an unliked song leaves the list at once: the row is removed by its
                // bound position, and refreshFavorEmpty shows the empty hint once the last
                // favorite is gone. In other modes only the icon is dimmed.
                if (mode == 5) {
                    items.remove(i);
                    // Rebinding gives the rows below their new positions.
                    notifyDataSetChanged();
                    refreshFavorEmpty();
                    favoriteSongs = items;
                    refreshFavorEmpty();
                } else {
                    songViewHolder.likeIcon.setAlpha(0.2f);
                }
                listener.onUnlike(song.videoId, song.songName);
                if (favoritesList.equals(playlist.getEtag())) {
                    showToast(deleteFromFavor + replayHint);
                } else {
                    showToast(deleteFromFavor);
                }
            }
        }

        class SongViewHolder extends RecyclerView.ViewHolder {
            private ImageView likeIcon, skipIcon;
            private LinearLayout rowLayout;
            private TextView titleText;

            SongViewHolder(View view) { super(view); }
        }
    }
    // endregion

    private static class ViewEntry {
        int index;
        View view;
        WindowManager.LayoutParams params;
        ViewEntry() {}
    }
}
