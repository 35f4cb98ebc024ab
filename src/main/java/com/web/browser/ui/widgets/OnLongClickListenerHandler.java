/*
 * Handles a long press message on this handler's thread by combining the page's hit test result
 * with the url and title carried in the message, then reports an image or link long press to the
 * web view's TabListener. A hit test extra, when present, takes priority over the message url, and
 * an image whose extra is a data URL is reported as base64. Without an extra, only a message url
 * that passes isValidWebUrl is reported; otherwise nothing happens.
 */
package com.web.browser.ui.widgets;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.web.browser.managers.Logger;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.UrlUtils;

class OnLongClickListenerHandler extends Handler{
    private CustomWebView webView;

    public OnLongClickListenerHandler(CustomWebView webView){
        this.webView = webView;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // The message's data bundle is read for url and title strings; missing keys yield null.
        String url = msg.getData().getString("url");
        String title = (String) msg.getData().get("title");
        WebView.HitTestResult result = webView.getHitTestResult();
        TabListener listener = webView.getTabListener();
        if(result != null && result.getExtra() != null){
            Logger.debug(LoggerUtils.getTabPrefix(webView.getTabId())+"Long press event result with extra:" + result.getExtra(),"TAB");
            String extra  = result.getExtra();
            // Both the image hit type and the image-inside-link hit type count as an image here.
            if(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE){
                Logger.debug(LoggerUtils.getTabPrefix(webView.getTabId())+"Long press event with extra, type image: " + result.getType() + " url from extra:" +  UrlUtils.truncateUrl(extra),"TAB");
                if (!UrlUtils.isDataImageUrl(extra))
                    listener.onLongPressImage(extra,url,title, ContentType.IMAGE);
                else
                    listener.onLongPressImage(extra,url,title,ContentType.IMAGE_BASE64);
            }else{
                if (listener != null)listener.onLongPressLink(extra, title,ContentType.OTHER);
            }
        }else if(UrlUtils.isValidWebUrl(url)){
            if(result != null) {
                // Image hits without an extra are reported as links of type IMAGE using the
                // message url instead of the image source.
                if(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE){
                    Logger.debug(LoggerUtils.getTabPrefix(webView.getTabId())+"Long press event type image: " + result.getType(),"TAB");
                    if (listener != null)listener.onLongPressLink(url,title,ContentType.IMAGE);
                }else{
                    Logger.debug(LoggerUtils.getTabPrefix(webView.getTabId())+"Long press event type:" + String.valueOf(result.getType()),"TAB");
                    if (listener != null)listener.onLongPressLink(url, title,ContentType.OTHER);
                }
            }else{
                Logger.debug(LoggerUtils.getTabPrefix(webView.getTabId())+"Long press event result is null url:" + url,"TAB");
                if (listener != null)listener.onLongPressLink(url, title,ContentType.OTHER);
            }
        }
    }
}
