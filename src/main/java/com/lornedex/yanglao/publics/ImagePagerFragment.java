/*
 * Shows one image downloaded from a URL and lets the user save it from a long-press dialog. The
 * view type is chosen from the downloaded file: a GIF view for GIFs, a zoomable tiled view for
 * everything else. newInstance stores the URL under "param1", handleArguments reads it back, and
 * setImageUrl can overwrite it directly. onViewCreated starts a Glide download-only request whose
 * callbacks add the chosen view to rootLayout and attach the tap and long-press handlers; taps go
 * to the host, which onAttach requires to implement OnClickImageListener. A save fetches the URL
 * again with a separate HTTP client into cacheFile, renames it with an image extension and asks
 * the media scanner to index it; onDestroy cancels a save still running.
 */
package com.lornedex.yanglao.publics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.util.FileUtil;
import com.lornedex.yanglao.publics.util.ImageUtils;
import com.lornedex.yanglao.publics.util.Logger;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.UUID;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifImageView;

/**
 * 单一图片的fragment
 */
public class ImagePagerFragment extends BaseFragment {
    /**
     * Log tag used when handing the downloaded file to the image view throws.
     */
    private final static String TAG = Logger.tag(ImagePagerFragment.class);

    private String imageUrl;
    private ViewGroup rootLayout;
    private ProgressBar loadingProgress;
    /**
     * The image view added to rootLayout after the download, either a GifImageView or a
     * SubsamplingScaleImageView; null until onResourceReady runs while the fragment is added.
     */
    private View currentView;
    private OnClickImageListener listener;

    /**
     * Set when a save starts and cleared in onSuccess or onFailure while the fragment is added;
     * while it is non-null the dialog ignores further save requests, and onDestroy cancels through
     * it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Download target for saving, created at the end of onViewCreated in the image directory with
     * a random UUID name and no extension; renamed once the save succeeds.
     */
    private File cacheFile;

    public ImagePagerFragment() {
        // Required empty public constructor
    }

    /**
     * The URL goes into the arguments bundle, which is kept when the fragment is re-created;
     * handleArguments reads it back with the same "param1" key.
     */
    public static ImagePagerFragment newInstance(String imageUrl) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putString("param1", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle arguments) {
        imageUrl = arguments.getString("param1");
    }

    /**
     * The Glide load reads imageUrl in onViewCreated and the save reads it when the dialog item is
     * chosen, so a new value affects only steps that run after this call.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void initViews() {
        // rootLayout may be missing from the layout, so its tap handler is attached only when it
        // is found; loadingProgress has no such check and must be in the layout.
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        if (rootLayout != null)
            rootLayout.setOnClickListener(rootClickListener);
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
        // Stays hidden until Glide calls onLoadStarted.
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_pager;
    }

    @Override
    public void onAttach(Context context) {
        // Checking at attach time lets the tap listeners forward to the host without a cast; a
        // host that does not implement OnClickImageListener gets a RuntimeException here.
        super.onAttach(context);
        if (context instanceof OnClickImageListener) {
            listener = (OnClickImageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClickImageListener");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any save download for this activity, allowing it to be interrupted, and drops
        // the client before the fragment goes away.
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
            httpClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the GIF view gets its source cleared when the views are torn down; the tiled view
        // gets no explicit release here.
        if (currentView != null && currentView instanceof GifImageView) {
            // 释放当前的GIF图片对象
            ((GifImageView) currentView).setImageURI(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so both tap listeners, which check for null, stop forwarding once the host is
        // gone.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Glide download and the cache file are set up only while the fragment is added.
        if (isAdded()) {
            // downloadOnly returns the downloaded file rather than a decoded image, so the same
            // file can be type-checked and then handed to either view.
            Glide.with(this)
                    .load(imageUrl)
                    .downloadOnly(new SimpleTarget<File>() {

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            loadingProgress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The download can finish after the fragment is removed; nothing is
                            // shown then.
                            if (isAdded()) {
                                ToastUtil.showBottom("载入图片失败");
                                loadingProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            if (isAdded()) {
                                // The branch is chosen by calling ImageUtils.isGifImage on the
                                // downloaded file, not by looking at the URL.
                                if (ImageUtils.isGifImage(resource)) {
                                    // GIF图片
                                    loadingProgress.setVisibility(View.GONE);
                                    // In the GIF branch the progress bar is hidden as soon as the
                                    // view is added; its image is set in the try block below.
                                    currentView = layoutInflater.inflate(
                                            R.layout.imageview_gif, null);
                                    rootLayout.addView(currentView);
                                    currentView.setOnClickListener(imageClickListener);
                                } else {
                                    // JPG等图片
                                    SubsamplingScaleImageView jpgImageView = (SubsamplingScaleImageView) layoutInflater
                                            .inflate(R.layout.imageview_touch, rootLayout, false);
                                    jpgImageView.setOrientation(-1);
                                    currentView = jpgImageView;
                                    rootLayout.addView(currentView);
                                    currentView.setOnClickListener(imageClickListener);

                                    // For the tiled view the progress bar stays visible until the
                                    // view reports onReady or onImageLoadError.
                                    jpgImageView
                                            .setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {

                                                @Override
                                                public void onReady() {
                                                    if (isAdded()) {
                                                        loadingProgress.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onImageLoadError(Exception e) {
                                                    if (isAdded()) {
                                                        ToastUtil.showBottom("载入图片失败");
                                                        loadingProgress.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                }
                                // The long-press opens a one-item dialog; returning true consumes
                                // the press, so the tap listener does not also fire.
                                currentView
                                        .setOnLongClickListener(new View.OnLongClickListener() {

                                            @Override
                                            public boolean onLongClick(View v) {

                                                new AlertDialog.Builder(
                                                        getActivity()).setItems(
                                                        new String[]{"保存到手机"},
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int which) {
                                                                // which is the index of the tapped item, and the
                                                                // save entry is the only item, at index 0.
                                                                if (which == 0) {
                                                                    // While a save is still running httpClient is
                                                                    // non-null, so choosing save again does nothing
                                                                    // until onSuccess or onFailure clears it.
                                                                    if (httpClient == null) {
                                                                        httpClient = ApiClient
                                                                                .createAsyncClient(getActivity());
                                                                        // The response body is written into cacheFile, which
                                                                        // has no extension; the handler below gives the file
                                                                        // its final name.
                                                                        httpClient
                                                                                .get(getActivity(),
                                                                                        imageUrl,
                                                                                        new FileAsyncHttpResponseHandler(
                                                                                                cacheFile) {

                                                                                            @Override
                                                                                            public void onSuccess(
                                                                                                    int statusCode,
                                                                                                    Header[] headers,
                                                                                                    File file) {
                                                                                                // Results are applied while the fragment is added, paused
                                                                                                // or not; onDestroy cancels a save still running.
                                                                                                if (isAdded()) {
                                                                                                    // Cleared first so that a later save can start a new
                                                                                                    // request.
                                                                                                    httpClient = null;
                                                                                                    String imageFormat = ImageUtils
                                                                                                            .getImageExtension(file);
                                                                                                    // The saved file takes the extension of the
                                                                                                    // detected image type, falling back to jpg when
                                                                                                    // detection returns null.
                                                                                                    String fileName = ImageUtils
                                                                                                            .createTempFileName(imageFormat == null ? "jpg"
                                                                                                                    : imageFormat);
                                                                                                    // The new name is created in the download's own
                                                                                                    // directory, so the rename below only changes the
                                                                                                    // file name.
                                                                                                    File fileNew = FileUtil
                                                                                                            .createFile(file.getParentFile(),
                                                                                                                    fileName);
                                                                                                    file.renameTo(fileNew);

                                                                                                    ToastUtil
                                                                                                            .showBottom("图片已保存到:"
                                                                                                                    + fileNew
                                                                                                                    .getPath());
                                                                                                    // 通知媒体扫描服务
                                                                                                    Intent mediaScanIntent = new Intent(
                                                                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                                                    // The scan is requested for the renamed file, so the
                                                                                                    // image is indexed under its new name and extension.
                                                                                                    Uri contentUri = Uri
                                                                                                            .fromFile(fileNew);
                                                                                                    mediaScanIntent
                                                                                                            .setData(contentUri);
                                                                                                    getActivity()
                                                                                                            .sendBroadcast(
                                                                                                                    mediaScanIntent);
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onFailure(
                                                                                                    int statusCode,
                                                                                                    Header[] headers,
                                                                                                    Throwable e,
                                                                                                    File file) {
                                                                                                if (isAdded()) {
                                                                                                    // The client is released on failure too, so the user
                                                                                                    // can try the save again.
                                                                                                    httpClient = null;
                                                                                                    ToastUtil
                                                                                                            .showBottom("保存失败");
                                                                                                }
                                                                                            }
                                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        }).show();

                                                return true;
                                            }
                                        });
                                // The source is set only after the listeners are attached, so
                                // onReady or onImageLoadError cannot fire before the tiled view's
                                // listener exists. An exception here is only logged; no toast is
                                // shown and, for the tiled view, the progress bar stays visible.
                                try {
                                    if (currentView instanceof GifImageView) {
                                        ((GifImageView) currentView)
                                                .setImageURI(Uri.fromFile(resource));
                                    } else if (currentView instanceof SubsamplingScaleImageView) {
                                        ((SubsamplingScaleImageView) currentView).setImage(ImageSource
                                                .uri(resource.getAbsolutePath()));
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }

                    });

            // Each fragment instance gets its own UUID-named file, so pages that are saved one
            // after another do not write to the same file.
            cacheFile = FileUtil.createFile(
                    FileUtil.getImageDir(), UUID.randomUUID().toString());
        }
    }

    /**
     * Implemented by the host activity; taps on the background and on the image both end up here.
     */
    public interface OnClickImageListener {
        void onImageClick();
    }

    /**
     * Handles taps on rootLayout. It does nothing after onDetach has cleared listener.
     */
    private final View.OnClickListener rootClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onImageClick();
            }
        }
    };

    /**
     * Attached to the image view in both branches and forwards to the host in the same way as
     * rootClickListener.
     */
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onImageClick();
            }
        }
    };
}
