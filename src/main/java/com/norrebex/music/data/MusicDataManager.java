/*
 * Gives the app one shared entry point for its music data. Local play and like records are read
 * and written through store and repository singletons, each fetched with the saved context.
 * Searches and type lists go to ApiClient with the cached account. Remote results are accepted
 * only when their status is "OK", and playlist search results are copied into the media library's
 * own PlaylistResponse types. The remote methods block the calling thread until the server
 * answers, while the local accessors only delegate.
 */
package com.norrebex.music.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrebex.music.CacheHelper;
import com.norrebex.music.data.remote.ApiClient;
import com.norrebex.music.data.repository.media.LikeMusicTypeRepository;
import com.norrebex.music.data.repository.media.LikeSingersRepository;
import com.norrebex.music.data.repository.media.MusicUsageRepository;
import com.norrebex.music.model.response.ItemsResponse;
import com.norrebex.music.model.response.SingerResponse;

import java.util.ArrayList;
import java.util.List;

import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.store.RecentPlayStore;

public class MusicDataManager {

    /**
     * Holds one instance for the process. The context given on first creation is kept, and
     * contexts passed to later getInstance calls are ignored until clearInstance resets it.
     */
    @SuppressLint("StaticFieldLeak")
    private static MusicDataManager instance;

    private Context context;
    private MusicUsageRepository repository;

    private MusicDataManager(Context context) {
        this.context = context;
        this.repository = MusicUsageRepository.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized MusicDataManager getInstance(Context context) {
        //第一次使用
        if (instance == null) {
            instance = new MusicDataManager(context);
        }

        return instance;
    }

    public List<RecentPlayStore.RecentPlayRecord> getRecentPlays() {
        RecentPlayStore recentPlayStore = RecentPlayStore.getInstance(context);
        return recentPlayStore.getRecords();
    }

    public List<LikeRecordStore.LikeRecord> getLikeRecords() {
        LikeRecordStore likeRecordStore = LikeRecordStore.getInstance(context);
        return likeRecordStore.getRecords();
    }

    public List<LikeSingersRepository.SingerRecord> getLikeSingers() {
        LikeSingersRepository likeSingersRepository = LikeSingersRepository.getInstance(context);
        return likeSingersRepository.getLikeSingers();
    }

    public List<LikeMusicTypeRepository.LikeMusicTypeRecord> getLikeMusicTypes() {
        LikeMusicTypeRepository likeMusicTypeRepository = LikeMusicTypeRepository.getInstance(context);
        return likeMusicTypeRepository.getMusicTypes();
    }

    public void postLikeRecord(String videoId, String name, long time, int action) {
        LikeRecordStore likeRecordStore = LikeRecordStore.getInstance(context);
        likeRecordStore.postLikeRecord(videoId, name, time, action);
    }

    public void postLikeSinger(String singer, int action) {
        LikeSingersRepository likeSingersRepository = LikeSingersRepository.getInstance(context);
        likeSingersRepository.postLikeSingers(singer, action);
    }

    public void postLikeMusicType(String musicType, int action) {
        LikeMusicTypeRepository likeMusicTypeRepository = LikeMusicTypeRepository.getInstance(context);
        likeMusicTypeRepository.postMusicType(musicType, action);
    }

    /**
     * Returns null when the call yields no body or a status other than "OK". Errors inside the
     * blocking call come out as exceptions rather than null. A null attr list and a null or empty
     * etag both become empty strings, so those parameters are never null.
     */
    public PlaylistResponse searchMusic(String keyword, String etag, List<String> attr) {
        PlaylistResponse result = new PlaylistResponse();
        List<PlaylistResponse.VideoItem> videoItems = new ArrayList<>();
        List<PlaylistResponse.Playlist> playlists = new ArrayList<>();

        String strAttr = "";
        if (attr != null) {
            // Joins the attributes with commas, so ["x", "y"] is sent as "x,y".
            strAttr = TextUtils.join(",", attr);
        }
        if (TextUtils.isEmpty(etag)) {
            etag = "";
        }
        Log.d("searchMusicYoutube", "keyword=" + keyword + ", etag=" + etag + ", attr=" + strAttr);
        com.norrebex.music.model.response.PlaylistResponse playlistResponse = ApiClient.getInstance().searchYoutube(
                CacheHelper.getAccount(context), keyword, etag, strAttr);

        if (playlistResponse != null && "OK".equals(playlistResponse.getStatus())) {

            // Replaces the server's name with the search keyword, which result.setName copies
            // below.
            playlistResponse.setName(keyword);
            if (playlistResponse.getPlaylists().size() > 0) {
                List<String> playlistEtags = new ArrayList<>();
                for (com.norrebex.music.model.response.PlaylistResponse.Playlist source : playlistResponse.getPlaylists()) {
                    playlistEtags.add(source.getEtag());

                    PlaylistResponse.Playlist playlist = new PlaylistResponse.Playlist();
                    playlist.setDesc(source.getDesc());
                    playlist.setSinger(source.getSinger());
                    playlist.setEtag(source.getEtag());
                    playlist.setName(source.getName());
                    playlist.setThumbnail(source.getThumbnail());

                    playlists.add(playlist);
                }
                // Picks the playlist whose etag equals the response's own etag, falling back to
                // the first one. With playlist etags [a, b, c], a response etag of b gives index
                // 1, and an unknown etag gives 0.
                int idx = playlistEtags.indexOf(playlistResponse.getEtag());
                if (idx == -1) {
                    idx = 0;
                }

                // Gives the first video that playlist's thumbnail. This runs before the item copy
                // loop below, so the copied first item carries the new thumbnail.
                playlistResponse.getItems().get(0).setThumbnail(
                        playlistResponse.getPlaylists().get(idx).getThumbnail());
            }

            result.setEtag(playlistResponse.getEtag());
            result.setDesc(playlistResponse.getDesc());
            result.setName(playlistResponse.getName());

            // Copies only the id, title and thumbnail of each video into the library's item type.
            for (com.norrebex.music.model.response.PlaylistResponse.VideoItem source : playlistResponse.getItems()) {
                PlaylistResponse.VideoItem video = new PlaylistResponse.VideoItem();
                video.setVideoId(source.getVideoId());
                video.setVideoTitle(source.getVideoTitle());
                video.setThumbnail(source.getThumbnail());

                videoItems.add(video);
            }
            result.setItems(videoItems);
            result.setPlaylists(playlists);

            return result;
        }

        return null;
    }

    /**
     * Never returns null. A missing body or a non-"OK" status yields a fresh empty SingerResponse,
     * so callers cannot tell a failure from an empty result.
     */
    public SingerResponse searchSingers(String keyword) {
        Log.d("searchSingersInfo", "keyword=" + keyword);
        SingerResponse singerResponse = ApiClient.getInstance().searchSingers(
                CacheHelper.getAccount(context), keyword);

        if (singerResponse != null && "OK".equals(singerResponse.getStatus())) {

            return singerResponse;
        }

        return new SingerResponse();
    }

    /**
     * Only drops the static reference. The next getInstance call builds a new manager with the
     * context it is given.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Fills the list from the item strings of the getLanguages response. On a null body or a
     * non-"OK" status the list stays empty, never null.
     */
    public List<String> getMusicTypes() {
        List<String> musicTypes = new ArrayList<>();

        Log.d("searchMusicTypeInfo", "keyword= " + null);
        ItemsResponse itemsResponse = ApiClient.getInstance().getLanguages(
                CacheHelper.getAccount(context));

        if (itemsResponse != null && "OK".equals(itemsResponse.getStatus())) {

            for (String item : itemsResponse.getItems()) {
                musicTypes.add(item);
            }
        }

        return musicTypes;
    }
}
