package music.norrebex.com.medialibrary;

/**
 * The media library's resource ids: the generated R values of the names it uses.
 */
public final class MediaResources {
    private MediaResources() {
    }

    public static final class AnimRes {
        public static final int smart_onclick = R.anim.smart_onclick;
    }

    public static final class ColorRes {
        public static final int media_full_bg = R.color.media_full_bg;
        public static final int translucent = R.color.translucent;
        public static final int violet = R.color.violet;
    }

    public static final class DrawableRes {
        public static final int baseline_music_note_white_48dp = R.drawable.baseline_music_note_white_48dp;
        public static final int drawable_music_item_bg = R.drawable.drawable_music_item_bg;
        public static final int drawable_music_item_bg_click = R.drawable.drawable_music_item_bg_click;
        public static final int ic_fullscreen = R.drawable.ic_fullscreen;
        public static final int ic_fullscreen_exit = R.drawable.ic_fullscreen_exit;
        public static final int ic_media_list = R.drawable.ic_media_list;
        public static final int ic_music_skip_click = R.drawable.ic_music_skip_click;
        public static final int ic_music_skip_unclick = R.drawable.ic_music_skip_unclick;
        public static final int music_group = R.drawable.music_group;
    }

    public static final class IdRes {
        public static final int csl_arrow = R.id.csl_arrow;
        public static final int csl_tool_bar = R.id.csl_tool_bar;
        public static final int cvl = R.id.cvl;
        public static final int fl_center = R.id.fl_center;
        public static final int fl_close = R.id.fl_close;
        public static final int fl_container_view = R.id.fl_container_view;
        public static final int fl_control = R.id.fl_control;
        public static final int fl_error_bar = R.id.fl_error_bar;
        public static final int fl_gv_list = R.id.fl_gv_list;
        public static final int fl_playing_album = R.id.fl_playing_album;
        public static final int fl_shadow = R.id.fl_shadow;
        public static final int fl_toggle_state = R.id.fl_toggle_state;
        public static final int fl_touch = R.id.fl_touch;
        public static final int gv_album = R.id.gv_album;
        public static final int igv_album_photo = R.id.igv_album_photo;
        public static final int igv_control = R.id.igv_control;
        public static final int igv_favor = R.id.igv_favor;
        public static final int igv_fullScreen = R.id.igv_fullScreen;
        public static final int igv_last = R.id.igv_last;
        public static final int igv_like = R.id.igv_like;
        public static final int igv_next = R.id.igv_next;
        public static final int igv_photo = R.id.igv_photo;
        public static final int igv_skip = R.id.igv_skip;
        public static final int igv_volume_down = R.id.igv_volume_down;
        public static final int igv_volume_up = R.id.igv_volume_up;
        public static final int lin_album_info = R.id.lin_album_info;
        public static final int lin_album_item = R.id.lin_album_item;
        public static final int lin_album_photo = R.id.lin_album_photo;
        public static final int lin_content = R.id.lin_content;
        public static final int lin_error = R.id.lin_error;
        public static final int lin_hint_bg = R.id.lin_hint_bg;
        public static final int lin_list = R.id.lin_list;
        public static final int lin_main = R.id.lin_main;
        public static final int lin_pb = R.id.lin_pb;
        public static final int lin_status_bar = R.id.lin_status_bar;
        public static final int lin_tb_control = R.id.lin_tb_control;
        public static final int lin_tb_favor = R.id.lin_tb_favor;
        public static final int lin_tb_home = R.id.lin_tb_home;
        public static final int lin_tb_list = R.id.lin_tb_list;
        public static final int lin_tb_mini = R.id.lin_tb_mini;
        public static final int rv_list = R.id.rv_list;
        public static final int txv_error = R.id.txv_error;
        public static final int txv_msg = R.id.txv_msg;
        public static final int txv_name = R.id.txv_name;
        public static final int txv_playing = R.id.txv_playing;
        public static final int txv_playing_count = R.id.txv_playing_count;
        public static final int txv_playing_name = R.id.txv_playing_name;
        public static final int txv_singer = R.id.txv_singer;
        public static final int txv_song_name = R.id.txv_song_name;
        public static final int txv_tb_control = R.id.txv_tb_control;
        public static final int txv_tb_favor = R.id.txv_tb_favor;
        public static final int txv_title = R.id.txv_title;
    }

    public static final class LayoutRes {
        public static final int layout_medialibrary_album_item = R.layout.layout_medialibrary_album_item;
        public static final int layout_medialibrary_list_item = R.layout.layout_medialibrary_list_item;
        public static final int layout_medialibrary_player = R.layout.layout_medialibrary_player;
        public static final int layout_medialibrary_toast = R.layout.layout_medialibrary_toast;
    }

    public static final class StringRes {
        public static final int add_to_favor = R.string.add_to_favor;
        public static final int cancel_skip_single = R.string.cancel_skip_single;
        public static final int delete_from_favor = R.string.delete_from_favor;
        public static final int discovery = R.string.discovery;
        public static final int favorites_list = R.string.favorites_list;
        public static final int favorites_singer = R.string.favorites_singer;
        public static final int replay_hint = R.string.replay_hint;
        public static final int single_count = R.string.single_count;
        public static final int skip_single = R.string.skip_single;
        public static final int toolbar_list = R.string.toolbar_list;
    }
}
