package in.evletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import b.b.k.j_2;

import c.f.a.b.a0;
import c.f.a.b.b0;
import c.f.a.b.d1.d0;
import c.f.a.b.d1.t;
import c.f.a.b.d1.w;
import c.f.a.b.f1.m;
import c.f.a.b.h1.f_2;
import c.f.a.b.h1.p;
import c.f.a.b.h1.r;
import c.f.a.b.h1.u;
import c.f.a.b.i1.c0;
import c.f.a.b.j0;
import c.f.a.b.n0;
import c.f.a.b.t0;
import c.f.a.b.u0;
import c.f.a.b.w0.k;
import c.f.a.b.x;
import c.f.a.b.z;
import c.f.a.b.z0.e_2;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import in.evletix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.helpers.ViewUtils;

/**
 * Full-screen player for the URL in the "VideoURL" extra; the done button returns RESULT_OK with
 * no data.
 */
public class VideoPlayer extends j_2
{
    public static final String TAG = VideoPlayer.class.getSimpleName();

    public t0 player;
    public PlayerView playerView;

    public Activity activity;

    public String videoUrl;

    public ProgressBar loadingProgress;
    public FrameLayout playPauseLayout;
    public ImageView backButton;
    public ImageView doneButton;

    public PlayerStateListener playerListener;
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
            // Spaces are percent-encoded after trimming, so "a b.mp4 " becomes "a%20b.mp4"; a
            // missing extra leaves videoUrl null and Uri.parse will fail later.
            videoUrl = extras.getString("VideoURL").trim().replace(" ", "%20");
            ViewUtils.logErrorBuilder(new StringBuilder("onCreate: "), videoUrl, TAG);
        }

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

        playerListener = new PlayerStateListener();
    }

    /**
     * Picks the media source from the inferred content type; case 3 is a plain progressive file
     * read through the default extractors.
     */
    public final t buildMediaSource(Uri uri, String scheme)
    {
        String userAgent = "exoplayer-sampleapp";

        r dataSourceFactory = new r(activity, userAgent);

        int type = c0.L(uri, scheme);
        switch (type)
        {
            case 0:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 1:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 2:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case 3:
                // 1024 * 1024 = 1,048,576 bytes is passed as an interval argument to the
                // progressive source.
                return new w(uri, dataSourceFactory, new e_2(), new u(), null, 1024 * 1024, null);
            default:
            {
                // Any type outside 0..3 aborts player setup with an exception.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Builds the player once and reuses it; each call re-attaches the view and starts preparing a
     * new source.
     */
    public final void initializePlayer()
    {
        if (player == null)
        {
            // Copies the default track-selector parameters with only the maximum video size
            // changed, so overrides and disabled renderers carry over unchanged.
            c.f.a.b.f1.d_2 trackSelector = new c.f.a.b.f1.d_2();
            c.f.a.b.f1.d_2.c_2 current = trackSelector.d.get();
            SparseArray overrides = current.B;
            SparseArray overridesCopy = new SparseArray<>();
            for (int i = 0; i < overrides.size(); i++)
            {
                // Every override map is copied so the new parameters share no mutable maps with
                // the defaults.
                overridesCopy.put(overrides.keyAt(i), new HashMap<>((Map) overrides.valueAt(i)));
            }
            SparseBooleanArray disabledCopy = current.C.clone();
            // Same parameters as before, with the maximum video size limited to 1279x719
            c.f.a.b.f1.d_2.c_2 parameters = new c.f.a.b.f1.d_2.c_2(1279, 719, current.j, current.k, current.l_2,
                    current.m, current.n, current.o, current.p, current.q, current.b, current.r, current.s,
                    current.t, current.u, current.v, current.w, current.c_4, current.d, current.e, current.f,
                    current.x, current.y, current.z, current.A, overridesCopy, disabledCopy);
            // Only a real parameter change notifies the listener and asks the playback thread to
            // reselect tracks.
            if (!trackSelector.d.getAndSet(parameters).equals(parameters))
            {
                m.a_2 listener = trackSelector.a;
                if (listener != null)
                {
                    ((a0) listener).h.c(11);
                }
            }

            c.f.a.b.w renderersFactory = new c.f.a.b.w(activity);
            c.f.a.b.u loadControl = new c.f.a.b.u();
            Looper looper = c0.B();
            c.f.a.b.v0.a_2.a_3 analyticsCollector = new c.f.a.b.v0.a_2.a_3();
            f_2 bandwidthMeter;
            // The bandwidth meter is created lazily and shared process-wide; the class lock keeps
            // two players from each building one.
            synchronized (b.b0.t.class)
            {
                if (b.b0.t.a_5 == null)
                {
                    p.a_2 meterBuilder = new p.a_2(activity);
                    b.b0.t.a_5 = new p(meterBuilder.a, meterBuilder.b, meterBuilder.c_4, meterBuilder.d, meterBuilder.e);
                }
                bandwidthMeter = b.b0.t.a_5;
            }

            player = new t0(activity, renderersFactory, trackSelector, loadControl, null, bandwidthMeter, analyticsCollector, looper);
        }

        playerView.setPlayer(player);

        Uri uri = Uri.parse(videoUrl);
        // The text after the last '.' is used as the extension hint, e.g. "clip.m3u8" gives
        // "m3u8"; without a dot it falls back to "mp4". A dot in the host with no extension in the
        // path yields junk, which the type lookup then has to handle.
        String scheme = uri.toString().contains(".") ? uri.toString().substring(uri.toString().lastIndexOf(".") + 1) : "mp4";
        t mediaSource = buildMediaSource(uri, scheme);

        // The resume window and position saved by releasePlayer are restored here, before the new
        // source is prepared.
        player.f(playWhenReady);
        player.k(resumeWindow, resumePosition);

        player.r(playerListener);

        player.O();
        // Any earlier source is detached and its analytics media periods are reported as released
        // before it is replaced.
        t previousSource = player.A;
        if (previousSource != null)
        {
            previousSource.f(player.m);
            c.f.a.b.v0.a_2 collector = player.m;
            for (c.f.a.b.v0.a_2.b_2 info : new ArrayList<>(collector.e.a))
            {
                collector.O(info.c, info.a);
            }
        }
        player.A = mediaSource;
        mediaSource.e(player.d, player.m);
        k focusManager = player.n;
        boolean playWhenReadyNow = player.l();
        int command;
        // When play is requested and audio focus is not in its initial state, focus is requested
        // first; the command 1 or -1 then gates playback.
        if (playWhenReadyNow)
        {
            if (focusManager.d != 0)
            {
                focusManager.a(true);
            }
            command = 1;
        }
        else
        {
            command = -1;
        }
        player.N(player.l(), command);
        z playerImpl = player.c_4;
        playerImpl.s = null;
        // Resets the playback info and bumps the pending-operation count before posting the
        // prepare message to the playback thread, so the UI state and the thread stay in step.
        j0 playbackInfo = playerImpl.H(false, false, 2);
        playerImpl.p = true;
        playerImpl.o++;
        playerImpl.f.h.a.obtainMessage(0, 0, 0, mediaSource).sendToTarget();
        playerImpl.V(playbackInfo, false, 4, 1, false);

        // Drives the loading spinner and play/pause overlay from the playback state: 2 buffering,
        // 3 ready.
        n0.a_2 eventListener = new n0.a_2()
        {
            @Override
            public void k(u0 timeline, Object manifest, int reason)
            {
                Log.e(TAG, "onTimelineChanged: ");
            }

            @Override
            public void t(d0 trackGroups, c.f.a.b.f1.k trackSelections)
            {
                Log.e(TAG, "onTracksChanged: ");
            }

            @Override
            public void f(boolean isLoading)
            {
                Log.e(TAG, "onLoadingChanged: " + isLoading);
            }

            @Override
            public void e(boolean playWhenReady, int playbackState)
            {
                Log.e(TAG, "onPlayerStateChanged: " + playWhenReady);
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
            public void m(x error)
            {
                Log.e(TAG, "onPlayerError: ");
                // Playback errors are surfaced to the user only as a short toast.
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void g(int reason)
            {
                Log.e(TAG, "onPositionDiscontinuity: ");
                t0 currentPlayer = player;
                currentPlayer.O();
                x playbackError = currentPlayer.c_4.s;
            }
        };

        player.O();
        // addIfAbsent stops the same wrapper from being registered twice, but each call builds a
        // new listener object.
        player.c_4.h.addIfAbsent(new c.f.a.b.p.a_2(eventListener));

        playerView.setControllerVisibilityListener(new c.f.a.b.g1.e_2.d_2()
        {
            @Override
            public void a(int visibility)
            {
                // Back and done buttons follow the controller's visibility.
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
     * Stores the play state, position and window for the next initializePlayer, then tears the
     * player down completely.
     */
    public final void releasePlayer()
    {
        if (player != null)
        {
            playWhenReady = player.l();
            resumePosition = player.E();
            resumeWindow = player.B();
            player.z(playerListener);
            t0 releasing = player;
            releasing.O();
            releasing.n.a(true);
            z playerImpl = releasing.c_4;
            Log.i("ExoPlayerImpl",
                    new StringBuilder("Release ").append(Integer.toHexString(System.identityHashCode(playerImpl))).append(" [")
                    .append("ExoPlayerLib/2.10.5").append("] [").append(c0.e).append("] [").append(b0.b()).append("]")
                    .toString());
            a0 internalPlayer = playerImpl.f;
            // Blocks until the playback thread sets its released flag; an interrupt is remembered
            // and re-asserted afterwards so it is not lost.
            synchronized (internalPlayer)
            {
                if (!internalPlayer.x)
                {
                    internalPlayer.h.c(7);
                    boolean wasInterrupted = false;
                    // Wait until the playback thread reports that it has been released
                    while (!internalPlayer.x)
                    {
                        try
                        {
                            internalPlayer.wait();
                        }
                        catch (InterruptedException e)
                        {
                            wasInterrupted = true;
                        }
                    }
                    if (wasInterrupted)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            playerImpl.e.removeCallbacksAndMessages(null);
            playerImpl.t_2 = playerImpl.H(false, false, 1);
            releasing.I();
            Surface surface = releasing.q;
            if (surface != null)
            {
                // The surface is released only when the player created it itself.
                if (releasing.r_2)
                {
                    surface.release();
                }
                releasing.q = null;
            }
            t source = releasing.A;
            if (source != null)
            {
                source.f(releasing.m);
                releasing.A = null;
            }
            if (releasing.G)
            {
                throw null;
            }
            releasing.l.b(releasing.m);
            releasing.B = Collections.emptyList();
            // A null player is the signal onResume uses to rebuild.
            player = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Before API 24 there is no multi-window, so the player is released on pause and rebuilt
        // on resume; from 24 on, onStart and onStop handle this instead.
        if (c0.a < 24) releasePlayer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Also rebuilds on 24+ if onStart ran before the player existed or after it was released.
        if (c0.a < 24 || player == null) initializePlayer();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (c0.a >= 24) initializePlayer();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (c0.a >= 24) releasePlayer();
    }

    /**
     * Only logs state changes; it keeps no state of its own.
     */
    public class PlayerStateListener implements n0.a_2
    {
        @Override
        public void e(boolean playWhenReady, int playbackState)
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
