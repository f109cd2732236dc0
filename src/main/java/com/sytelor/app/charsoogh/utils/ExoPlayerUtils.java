/*
 * Builds ExoPlayer instances that are ready to stream one progressive (non-adaptive) media URL but
 * stay paused until the caller starts them. Each method parses the URL, builds a player with
 * default track selection and buffering, attaches a progressive media source and returns the
 * player, which the caller then owns and must release. The first reads through a general data
 * source factory. The second reads only over HTTP, follows cross-protocol redirects and logs
 * playback errors.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.sytelor.app.charsoogh.R;

public class ExoPlayerUtils {

    public ExoPlayer prepareExoPlayerFromURL(Context context, String url) {
        Uri uri_advertising = Uri.parse(url);
        ExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        // DefaultDataSourceFactory serves file, asset, content and http(s) URIs, so local and
        // remote URLs both work here; the null means no transfer listener is attached.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.example.player.android"), null);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The extractors factory picks the container format by sniffing the stream content, not
        // the URL extension.
        MediaSource audioSourceAdvertising = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri_advertising);
        player.prepare(audioSourceAdvertising);
        player.setPlayWhenReady(false); // to avoid playing at beginning loading

        return player;
    }

    public ExoPlayer prepareExoPlayerForVideoUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        ExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        // The final true allows redirects between http and https; timeouts are the library
        // defaults, and non-HTTP URIs cannot be read by this factory.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        player.setPlayWhenReady(false);

        // The listener only prints the error; it neither retries nor releases the player, which
        // stays in its error state.
        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                e.printStackTrace();
            }
        });

        return player;
    }
}
