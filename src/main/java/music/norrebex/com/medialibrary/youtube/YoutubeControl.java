/*
 * Plays a video by loading a generated HTML page into a WebView, with the IFrame player set to
 * autoplay from the start offset. play and pause run JavaScript against the page's player
 * variable. JavascriptInterface calls arrive on a background thread, so Bridge posts each report
 * to the main thread, records the state there and notifies the PlaybackCallback. isPlaying and
 * getState read only that recorded state, so they change only after the page reports.
 */
package music.norrebex.com.medialibrary.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import music.norrebex.com.medialibrary.MediaControl;
import music.norrebex.com.medialibrary.playlist.PlaylistResponse;

/**
 * Plays videos in a WebView running the YouTube IFrame player. The page reports the player's
 * state changes and errors through the "Bridge" JavaScript interface.
 */
public class YoutubeControl implements MediaControl {
    /** YouTube's states: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering, 5 cued. */
    public static final int STATE_ERROR = 100;

    private final WebView webView;
    private final PlaybackCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last state the page reported, or STATE_ERROR. Bridge's posted tasks write it on
     * the main thread, and load resets it to -1.
     */
    private int state = -1;

    /**
     * Autoplay needs setMediaPlaybackRequiresUserGesture(false). The name "Bridge" must match the
     * object the page's script calls.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public YoutubeControl(Context context, PlaybackCallback callback) {
        this.callback = callback;
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new Bridge(), "Bridge");
    }

    @Override
    public void load(PlaylistResponse.VideoItem item, String startSeconds) {
        // Reset before loading, so isPlaying stays false until the new video reports playing.
        state = -1;
        // The YouTube base URL gives the inline document that origin instead of a blank one.
        webView.loadDataWithBaseURL("https://www.youtube.com", page(item.getVideoId(), startSeconds),
                "text/html", "utf-8", null);
    }

    private static String page(String videoId, String startSeconds) {
        return "<!DOCTYPE html><html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',"
                + "{width:'100%',height:'100%',videoId:'" + videoId + "',"
                + "playerVars:{autoplay:1,controls:0,playsinline:1,start:" + toSeconds(startSeconds) + "},"
                + "events:{onStateChange:function(e){Bridge.onStateChange(e.data);},"
                + "onError:function(e){Bridge.onError(e.data);}}});}"
                + "</script></body></html>";
    }

    /**
     * A null or non-numeric start, such as "1:30", throws NumberFormatException and gives 0, so
     * playback starts at the beginning; "90" gives 90.
     */
    private static int toSeconds(String startSeconds) {
        try {
            return Integer.parseInt(startSeconds);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void play() {
        // Uses the page's player variable, which is set only once onYouTubeIframeAPIReady has run.
        webView.evaluateJavascript("player.playVideo();", null);
    }

    @Override
    public void pause() {
        webView.evaluateJavascript("player.pauseVideo();", null);
    }

    @Override
    public boolean isPlaying() {
        return state == 1;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void release() {
        // After this the WebView is destroyed, so the control is not loaded again.
        webView.removeJavascriptInterface("Bridge");
        webView.destroy();
    }

    /**
     * Called by the page; the callback runs on the main thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void onStateChange(int newState) {
            // States other than 0, 1 and 2, such as buffering or cued, only update state and call
            // no callback.
            mainHandler.post(() -> {
                state = newState;
                switch (newState) {
                    case 0:
                        callback.onEnded();
                        break;
                    case 1:
                        callback.onPlaying();
                        break;
                    case 2:
                        callback.onPaused();
                        break;
                    default:
                        break;
                }
            });
        }

        @JavascriptInterface
        public void onError(int code) {
            // The page's error code is dropped: every error sets STATE_ERROR, which isPlaying
            // treats as not playing.
            mainHandler.post(() -> {
                state = STATE_ERROR;
                callback.onError();
            });
        }
    }

    public interface PlaybackCallback {
        void onPlaying();

        void onPaused();

        void onEnded();

        void onError();
    }
}
