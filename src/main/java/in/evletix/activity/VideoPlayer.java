/*
 * Plays the video named by the "VideoURL" extra in a full-screen ExoPlayer, showing a spinner
 * while buffering and a play/pause layer once ready. initializePlayer builds the player when none
 * exists, and releasePlayer tears it down after saving play-when-ready, window and position into
 * fields. The next initializePlayer seeks back to that saved point. On API 24 and above this pair
 * runs in onStart/onStop, and below it in onResume/onPause. The back and done buttons appear only
 * while the playback controls are visible; done returns RESULT_OK, and back closes with no result.
 */
package in.evletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import in.evletix.R;

import java.util.ArrayList;

import app.helpers.ViewUtils;

public class VideoPlayer extends AppCompatActivity
{
    public static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Null whenever released; initializePlayer builds a new one only in that case.
     */
    public ExoPlayer player;
    public PlayerView playerView;

    public Activity activity;

    public String videoUrl;

    public ProgressBar loadingProgress;
    public FrameLayout playPauseLayout;
    public ImageView backButton;
    public ImageView doneButton;

    public PlayerStateListener playerListener;
    /**
     * Resume state, written by releasePlayer and applied by initializePlayer; the defaults start
     * playing at once from position 0 of window 0.
     */
    public boolean playWhenReady = true;
    public int resumeWindow = 0;
    public long resumePosition = 0;

    public VideoPlayer()
    {
        new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        activity = this;

        playerView = findViewById(R.id.video_view);
        loadingProgress = findViewById(R.id.PbLoading);
        backButton = findViewById(R.id.imgBack);
        doneButton = findViewById(R.id.imgDone);
        playPauseLayout = findViewById(R.id.flPlayPause);
        playPauseLayout.setVisibility(View.INVISIBLE);

        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("VideoURL"))
        {
            // Trims the URL and percent-encodes its spaces so Uri.parse gets a usable address,
            // e.g. " my clip.mp4 " becomes "my%20clip.mp4"; without the extra, videoUrl stays
            // null.
            videoUrl = extras.getString("VideoURL").trim().replace(" ", "%20");
            ViewUtils.logErrorBuilder(new StringBuilder("onCreate: "), videoUrl, TAG);
        }

        // Back only closes, leaving the default RESULT_CANCELED, while done returns RESULT_OK with
        // an empty intent.
        backButton.setOnClickListener(view -> finish());
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Kept in a field so releasePlayer can remove the same instance it added.
        playerListener = new PlayerStateListener();
    }

    /**
     * Picks the media source from the inferred content type; C.CONTENT_TYPE_OTHER is a plain
     * progressive file read through the default extractors.
     */
    public final MediaSource buildMediaSource(Uri uri, String scheme)
    {
        // The user agent string is passed to DefaultDataSourceFactory, which uses it for network
        // requests.
        String userAgent = "exoplayer-sampleapp";

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);

        // The scheme argument acts as an extension override, and the result is one of ExoPlayer's
        // C.CONTENT_TYPE_* values, where 0, 1 and 2 are DASH, SmoothStreaming and HLS.
        int type = Util.inferContentType(uri, scheme);
        switch (type)
        {
            case 0:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case 1:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case 2:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.CONTENT_TYPE_OTHER:
                // The loader checks whether to continue loading after each 1024 * 1024 bytes, i.e.
                // every 1 MiB read.
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
                        .setContinueLoadingCheckIntervalBytes(1024 * 1024)
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
            {
                // Any other type (RTSP) aborts player setup with an exception.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    public final void initializePlayer()
    {
        // An existing player is reused; on API 24 and above, onResume reaches here only when
        // onStart did not leave a player.
        if (player == null)
        {
            // The default track-selector parameters with only the maximum video size changed.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity);
            // Tracks up to 1279x719 fit, so a 1280x720 rendition falls outside the cap.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(1279, 719));

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // The calling thread's looper, or the main looper if it has none; player callbacks
            // arrive on it.
            Looper looper = Util.getCurrentOrMainLooper();
            DefaultAnalyticsCollector analyticsCollector = new DefaultAnalyticsCollector(Clock.DEFAULT);
            // The bandwidth meter is shared process-wide.
            BandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(activity);

            // The bandwidth meter drives adaptive track choice, while the analytics collector is
            // driven by the default clock.
            player = new ExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector)
                    .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter)
                    .setAnalyticsCollector(analyticsCollector).setLooper(looper).build();
        }

        playerView.setPlayer(player);

        Uri uri = Uri.parse(videoUrl);
        String scheme = uri.toString().contains(".") ? uri.toString().substring(uri.toString().lastIndexOf(".") + 1) : "mp4";
        MediaSource mediaSource = buildMediaSource(uri, scheme);

        // The saved state is applied before prepare so the source starts at the restored point; on
        // first launch it plays from the start.
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(resumeWindow, resumePosition);

        // releasePlayer removes this listener before release, and each new player gets it again
        // here.
        player.addListener(playerListener);

        // The source is prepared keeping the restored position and state.
        player.prepare(mediaSource, false, false);

        // Drives the loading UI from state changes and shows playback errors to the user.
        Player.Listener eventListener = new Player.Listener()
        {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason)
            {
                Log.e(TAG, "onTimelineChanged: ");
            }

            @Override
            public void onTracksChanged(Tracks tracks)
            {
                Log.e(TAG, "onTracksChanged: ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {
                Log.e(TAG, "onLoadingChanged: " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                Log.e(TAG, "onPlayerStateChanged: " + playWhenReady);
                // The literals are Player.STATE_IDLE (1), BUFFERING (2), READY (3) and ENDED (4).
                // Buffering shows the spinner and hides play/pause, and ready reverses this. Idle
                // and ended only log, so the last visibility stays after an error or the end.
                if (playbackState == 2)
                {
                    Log.e(TAG, "onPlayerStateChanged: BUFFERING");
                    loadingProgress.setVisibility(View.VISIBLE);
                    playPauseLayout.setVisibility(View.INVISIBLE);
                }
                else if (playbackState == 1)
                {
                    Log.e(TAG, "onPlayerStateChanged: IDLE");
                }
                else if (playbackState == 3)
                {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    playPauseLayout.setVisibility(View.VISIBLE);
                    Log.e(TAG, "onPlayerStateChanged: READY");
                }
                else if (playbackState == 4)
                {
                    Log.e(TAG, "onPlayerStateChanged: ENDED");
                }
            }

            @Override
            public void onPlayerError(PlaybackException error)
            {
                Log.e(TAG, "onPlayerError: ");
                // An error is shown as a short toast of its message; the player is not prepared
                // again here.
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPositionDiscontinuity(int reason)
            {
                Log.e(TAG, "onPositionDiscontinuity: ");
                ExoPlaybackException playbackError = player.getPlayerError();
            }
        };

        // Each call registers a new listener object.
        player.addListener(eventListener);

        // Ties the back and done buttons to the controller: they appear with the playback controls
        // and hide with them.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener()
        {
            @Override
            public void onVisibilityChange(int visibility)
            {
                if(visibility == View.VISIBLE)
                {
                    backButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    backButton.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reads the state before release, since the player is dropped afterwards. Setting the field to
     * null lets initializePlayer build a new player and makes a second call a no-op.
     */
    public final void releasePlayer()
    {
        if (player != null)
        {
            playWhenReady = player.getPlayWhenReady();
            resumePosition = player.getCurrentPosition();
            resumeWindow = player.getCurrentWindowIndex();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Below API 24 the player lives only from onResume to onPause; from 24 it spans onStart to
        // onStop, as the matching checks below show.
        if (Util.SDK_INT < 24) releasePlayer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplied on every resume so the status and navigation bars stay hidden in sticky
        // immersive mode.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Below API 24 this rebuilds the player released in onPause; above it, it only fills in
        // when no player exists.
        if (Util.SDK_INT < 24 || player == null) initializePlayer();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (Util.SDK_INT >= 24) initializePlayer();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (Util.SDK_INT >= 24) releasePlayer();
    }

    /**
     * Logs each state change with a readable name for states 1 to 4 and "UNKNOWN_STATE" for any
     * other value; this is the listener that releasePlayer removes.
     */
    public class PlayerStateListener implements Player.Listener
    {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            String stateString;
            switch (playbackState)
            {
                case 1:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case 2:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case 3:
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case 4:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
        }
    }
}
