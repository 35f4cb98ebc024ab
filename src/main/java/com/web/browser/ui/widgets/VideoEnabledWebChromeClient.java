/*
 * Moves a page's fullscreen custom view into the host's fullscreen container and back.
 * onShowCustomView hides the main container, adds the view to the fullscreen container and, when
 * the view's focused child is a VideoView, registers itself for that player's events.
 * onHideCustomView reverses these steps and clears the stored view, callback and VideoView.
 * isCustomViewShown ties the two together, so a hide without a prior show does nothing. The class
 * also supplies a video loading view and a default poster.
 */
package com.web.browser.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.web.browser.managers.Logger;

import iron.web.jalepano.browser.R;

public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    private VideoView videoView;
    private boolean isCustomViewShown = false;

    private TabListener tabListener;

    public VideoEnabledWebChromeClient(final TabListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only FrameLayout views are handled; anything else is logged, no state changes and the
        // callback is not stored.
        if (view instanceof FrameLayout) {
            Logger.debug("Go to full screen mode show custom view","WEBVIEW");
            tabListener.onEnterFullscreen();
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();
            isCustomViewShown = true;
            customViewContainer = frameLayout;
            customViewCallback = callback;
            tabListener.getMainContainer().setVisibility(View.INVISIBLE);
            tabListener.getFullscreenContainer().addView(customViewContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tabListener.getFullscreenContainer().setVisibility(View.VISIBLE);
            if (focusedChild instanceof VideoView) {
                videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }
        }else{
            Logger.warn("Failed go to full screen mode customView class:" + view.getClass().getSimpleName(),"WEBVIEW");
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (isCustomViewShown) {
            Logger.debug("Go to default mode hide custom view","WEBVIEW");
            tabListener.onExitFullscreen();
            // Mirrors onShowCustomView in reverse: the view is hidden and removed from the
            // fullscreen container before the main container is shown again.
            customViewContainer.setVisibility(View.GONE);
            tabListener.getFullscreenContainer().setVisibility(View.INVISIBLE);
            tabListener.getFullscreenContainer().removeView(customViewContainer);
            tabListener.getMainContainer().setVisibility(View.VISIBLE);
            // the callback is not invoked for Chromium implementations
            if (customViewCallback != null &&
                    !customViewCallback.getClass().getName().contains(".chromium.")) {
                // An IllegalStateException from the callback is swallowed so the cleanup below
                // still runs.
                try {
                    customViewCallback.onCustomViewHidden();
                }catch (IllegalStateException e){}
            }
            // Resetting the flag makes a second hide call a no-op.
            isCustomViewShown = false;
            customViewContainer = null;
            customViewCallback = null;
            if(videoView != null){
                Logger.debug("Stop Playback with VideoView","WEBVIEW");
                videoView.stopPlayback();
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView = null;
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        View progressView = super.getVideoLoadingProgressView();
        // Falls back to an inflated layout only when the platform supplies no view.
        if(progressView == null){
            Logger.debug("Show video loading view","WEBVIEW");
            progressView = LayoutInflater.from(tabListener.getActivityContext()).inflate(R.layout.video_progress,null);
        }
        return progressView;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.debug("MediaPlayer is prepared to play","WEBVIEW");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Finishing playback leaves fullscreen through the same path as the page's own hide
        // request.
        onHideCustomView();
        Logger.debug("MediaPlayer is completion to play","WEBVIEW");
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so an error also
        // leaves fullscreen.
        return false;
    }

    @Override
    public @Nullable Bitmap getDefaultVideoPoster() {
        // Decodes a platform drawable on every call; the result is not cached.
        return  BitmapFactory.decodeResource(tabListener.getActivityContext().getResources(),android.R.drawable.spinner_background);
    }

}
