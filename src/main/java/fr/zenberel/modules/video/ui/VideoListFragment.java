/*
 * load picks one of four repository calls from provider and whichever of playlistId and channelId
 * is set, passing a Callback subclass whose rows method maps that answer's DTO into Row objects of
 * one kind. The Callback forwards the rows to showRows or the exception to showError, and
 * onItemClick acts on the kind of the tapped row. A Dailymotion playlist row starts a new
 * VideoListFragment_ with that playlist id, so the same class shows both levels of the Dailymotion
 * list.
 */
package fr.zenberel.modules.video.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.rest.VideoRepository;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListPlayListDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionListVideoDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionPlayListDTO;
import fr.zenberel.modules.video.core.rest.dto.dailymotionDTO.DailymotionVideoDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeResultDTO;
import fr.zenberel.modules.video.core.rest.dto.youtubeDTO.YoutubeVideoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos of a YouTube channel or playlist (a playlist wins when both are given); a
 * tapped video plays in VideoYoutubeActivity_. For Dailymotion, a channel lists its playlists,
 * each opening the list of its videos, and a tapped video opens its page in the web screen.
 */
public class VideoListFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<VideoListFragment.Row> {

    /**
     * Compared with equals, so any other value, null or a different case such as "Dailymotion",
     * takes the YouTube branch.
     */
    public static final String PROVIDER_DAILYMOTION = "dailymotion";

    /** "youtube" (also when absent) or "dailymotion". */
    String provider;

    String channelId;

    String playlistId;

    /**
     * Each fragment instance has its own repository; the four fetch methods take the id, the cache
     * strategy and a callback.
     */
    private final VideoRepository repository = new VideoRepository();

    private final RowAdapter adapter = new RowAdapter();

    @Override
    protected void afterViews() {
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
        stateDelegate.setEmptyText(R.string.lp_video_list_empty);
        // The adapter is attached before load starts, so the first answer has a list to fill.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        // TextUtils.isEmpty treats null and empty ids alike; with neither id there is no request
        // and the empty state shows at once.
        boolean hasPlaylist = !TextUtils.isEmpty(playlistId);
        if (!hasPlaylist && TextUtils.isEmpty(channelId)) {
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
            return;
        }
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        if (PROVIDER_DAILYMOTION.equals(provider)) {
            // A playlist id wins over a channel id, so with both set the playlist's videos are
            // listed.
            if (hasPlaylist) {
                repository.getDailymotionPlaylistInfos(playlistId, cacheStrategy, new Callback<DailymotionListVideoDTO>() {
                    @Override
                    List<Row> rows(DailymotionListVideoDTO data) {
                        List<Row> rows = new ArrayList<>();
                        if (data.getList() != null) {
                            for (DailymotionVideoDTO video : data.getList()) {
                                rows.add(new Row(Row.DAILYMOTION_VIDEO, video.getId(), video.getTitle(), video.getThumbnailUrl()));
                            }
                        }
                        return rows;
                    }
                });
            } else {
                repository.getDailymotionChannelInfos(channelId, cacheStrategy, new Callback<DailymotionListPlayListDTO>() {
                    @Override
                    List<Row> rows(DailymotionListPlayListDTO data) {
                        List<Row> rows = new ArrayList<>();
                        if (data.getList() != null) {
                            for (DailymotionPlayListDTO playList : data.getList()) {
                                // Playlist rows carry no image, so the adapter shows the
                                // placeholder for them.
                                rows.add(new Row(Row.DAILYMOTION_PLAYLIST, playList.getId(), playList.getName(), null));
                            }
                        }
                        return rows;
                    }
                });
            }
        } else {
            // Both YouTube routes answer with YoutubeResultDTO, so one callback serves either
            // call.
            Callback<YoutubeResultDTO> callback = new Callback<YoutubeResultDTO>() {
                @Override
                List<Row> rows(YoutubeResultDTO data) {
                    List<Row> rows = new ArrayList<>();
                    if (data.getItems() != null) {
                        for (YoutubeVideoDTO video : data.getItems()) {
                            rows.add(new Row(Row.YOUTUBE_VIDEO, video.getVideoId(), video.getTitle(), video.getThumbnail()));
                        }
                    }
                    return rows;
                }
            };
            if (hasPlaylist) {
                repository.getYoutubePlaylistInfos(playlistId, cacheStrategy, callback);
            } else {
                repository.getYoutubeChannelInfos(channelId, cacheStrategy, callback);
            }
        }
    }

    /**
     * Run on the main thread by the generated subclass.
     */
    void showRows(List<Row> rows) {
        adapter.replaceAll(rows);
        // An answer whose list is null or empty leaves zero rows and so the empty state.
        stateDelegate.setState(rows.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    void showError(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    public void onItemClick(int position, Row row) {
        // A row without id is ignored, since each branch builds its target from the id.
        if (row == null || row.id == null) {
            return;
        }
        if (row.kind == Row.YOUTUBE_VIDEO) {
            VideoYoutubeActivity_.intent(getContext()).videoId(row.id).start();
        } else if (row.kind == Row.DAILYMOTION_PLAYLIST) {
            // channelId is not passed on, so the new fragment's load takes the playlist branch;
            // the playlist name becomes the title override.
            startFragment(VideoListFragment_.builder()
                    .provider(PROVIDER_DAILYMOTION)
                    .playlistId(row.id)
                    .sourceId(sourceId)
                    .themeId(themeId)
                    .overrideTitle(row.title));
        } else if (row.kind == Row.DAILYMOTION_VIDEO) {
            // The video page address is built from the Dailymotion id and handed to
            // redirectDataModel as a Network item with the row title.
            redirectDataModel(new Network(row.title, "https://www.dailymotion.com/video/" + row.id, false));
        }
    }

    /**
     * Turns an answer into rows; failures show the error state.
     */
    private abstract class Callback<T> implements ApiCache.Callback<T> {

        /**
         * Called on the thread that delivers the reply; only showRows and showError touch the
         * views.
         */
        abstract List<Row> rows(T data);

        @Override
        public void onDataRetrieved(T data, boolean wasInCache, Exception e) {
            // Each delivery, cached or fresh, replaces the whole list through showRows.
            showRows(rows(data));
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            showError(e);
        }
    }

    /**
     * One line of the list: a video or a Dailymotion playlist.
     */
    static class Row {
        /**
         * onItemClick chooses its action from these kinds: play in VideoYoutubeActivity_, open the
         * playlist's list, or open the video's web page.
         */
        static final int YOUTUBE_VIDEO = 0;
        static final int DAILYMOTION_PLAYLIST = 1;
        static final int DAILYMOTION_VIDEO = 2;

        final int kind;
        final String id;
        final String title;
        /**
         * Null for playlist rows and when a video has no thumbnail.
         */
        final String image;

        Row(int kind, String id, String title, String image) {
            this.kind = kind;
            this.id = id;
            this.title = title;
            this.image = image;
        }
    }

    static class RowAdapter extends ArrayListRecyclerAdapter<Row, RowAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Row row = getItem(position);
            holder.title.setText(row.title);
            // An empty image shows the placeholder; otherwise Picasso loads the url with the same
            // placeholder while loading, scaled to the view and center-cropped.
            if (TextUtils.isEmpty(row.image)) {
                holder.image.setImageResource(R.drawable.widget_placeholder);
            } else {
                Picasso.get().load(row.image).placeholder(R.drawable.widget_placeholder).fit().centerCrop().into(holder.image);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView image;
            final TextView title;

            ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the current list even after the
                // rows were replaced.
                fireOnClick(getAdapterPosition());
            }
        }
    }
}
