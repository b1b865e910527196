/*
 * Previews one call theme. Images fill the background, avatar, reject and accept icons, the name
 * is shown, and an animated GIF background is loaded as a saved file, as the built-in default, or
 * through a download with progress. setThemeBean must be called before the view exists, since
 * every load reads mThemeBean. initView calls loadThemeMedia with download allowed, and
 * onViewCreated calls it to show an already finished file. Download callbacks update the theme's
 * complete flag and ThemeManager's set of downloading themes. They then hop to the main thread to
 * update views and post ThemeStatusEvent(8) so listeners redraw.
 */
package com.welvelio.callshow.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;
import com.welvelio.callshow.ui.view.ProgressView;
import com.welvelio.callshow.util.Firebase;

import g.c.ThemeManager;
import g.c.ThemeDownloader;
import g.c.FileUtils;
import g.c.ImageLoader;
import app.common.BaseFragment;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;

import javax.inject.Inject;

import pl.droidsonroids.gif.GifImageView;

public class ThemeFragment extends BaseFragment {

    /**
     * Set only through setThemeBean; it is not saved in the instance state.
     */
    private ThemeBean mThemeBean;

    @BindView(R.id.avatar_icon)
    ImageView mIvAvatarIcon;
    @BindView(R.id.number)
    TextView mTvNumber;
    @BindView(R.id.reject_icon)
    ImageView mIvRejectIcon;
    @BindView(R.id.accept_icon)
    ImageView mIvAcceptIcon;
    @BindView(R.id.name)
    TextView mTvName;
    @BindView(R.id.bg)
    ImageView mIvBg;
    @BindView(R.id.progress)
    TextView mTvProgress;
    @BindView(R.id.progress_download)
    ProgressView mPvDownLoad;
    @BindView(R.id.bg_gif)
    GifImageView mGifBg;

    @Inject
    public ThemeManager mThemeManager;
    @Inject
    public ThemeDownloader mDownloader;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    public void setThemeBean(ThemeBean themeBean) {
        mThemeBean = themeBean;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.getInstance(getActivity()).logEvent("主题详情界面Fragment", "显示");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception from loading images or media is printed, and the rest of this setup is
        // skipped.
        try {
            if (mThemeBean != null) {
                ImageLoader.loadBackground(getContext(), mThemeBean.getBackgroundUrl(), mIvBg);
                ImageLoader.loadAvatar(getContext(), mThemeBean.getAvatarUrl(), mIvAvatarIcon);
                ImageLoader.loadRejectIcon(getContext(), mThemeBean.getRejeptPhoneImg(), mIvRejectIcon);
                ImageLoader.loadAcceptIcon(getContext(), mThemeBean.getAcceptPhoneImg(), mIvAcceptIcon);
                mTvName.setText(mThemeBean.getUserName());
                mThemeManager.animateAcceptIcon(mIvAcceptIcon);
            }

            loadThemeMedia(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        loadThemeMedia(true);
    }

    /**
     * Shows the downloaded theme if its file exists; otherwise, when allowed, shows the
     * built-in theme (id 0) or starts downloading. A complete flag of -1 means not finished.
     */
    private void loadThemeMedia(boolean isNeedDownload) {
        String path = mThemeManager.getThemeFilePath(mThemeBean);
        if (FileUtils.isFileExists(path)) {
            int completeFlag = mThemeBean.getCompleteFlag();
            // An existing file is shown only when download is not allowed and the flag is not -1.
            // A file with flag -1, still being written, stays hidden, and the initView call (true)
            // shows nothing here.
            if (!isNeedDownload && completeFlag != -1) {
                ImageLoader.loadGif(getContext(), path, mGifBg);
                mPvDownLoad.setVisibility(View.GONE);
                mGifBg.setVisibility(View.VISIBLE);
            }
        } else if (isNeedDownload) {
            if (mThemeBean != null
                    && mThemeBean.getThemeId() == 0) {
                // The built-in theme (id 0) is loaded from its video URL without a download.
                ImageLoader.loadDefaultGif(getContext(), mThemeBean.getVideoUrl(), mGifBg);
                mPvDownLoad.setVisibility(View.GONE);
                mTvProgress.setVisibility(View.GONE);
                mGifBg.setVisibility(View.VISIBLE);
                // Event 8 tells listeners such as MainShowFragment to redraw for the changed
                // selection.
                RxBus.getDefault().post(new ThemeStatusEvent(8));
            } else if (mThemeBean != null) {
                startDownload();
            }
        }
    }

    private void startDownload() {
        Firebase.getInstance(getActivity()).logEvent("主题详情界面Fragment", "下载主题");
        // A maximum of 100 matches the progress numbers written into the theme_loading text.
        mPvDownLoad.setMaxCount(100.0F);
        mPvDownLoad.setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText(getString(R.string.theme_loading, 0));
        // Marked as downloading before the request starts; the mark is removed in the success and
        // failure callbacks.
        mThemeManager.addDownloadingTheme(mThemeBean.getThemeId());
        mDownloader.download(mThemeBean.getVideoUrl(), mThemeBean.getThemeId(), new ThemeDownloader.DownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                mThemeManager.removeDownloadingTheme(mThemeBean.getThemeId());
                // Flag 1 lets a later loadThemeMedia(false) show the saved file.
                mThemeBean.setCompleteFlag(1);
                // An empty Observable observed on the main thread runs the completion action
                // there, because the callback may arrive on another thread. The null checks cover
                // a view that was unbound meanwhile.
                addSubscribe(Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(() -> {
                            if (mPvDownLoad != null && mIvBg != null && mTvProgress != null) {
                                ImageLoader.loadGif(getContext(), file.getAbsolutePath(), mGifBg);
                                mPvDownLoad.setVisibility(View.GONE);
                                mTvProgress.setVisibility(View.GONE);
                                mGifBg.setVisibility(View.VISIBLE);
                                RxBus.getDefault().post(new ThemeStatusEvent(8));
                            }
                        }).subscribe());
            }

            @Override
            public void onDownloadProgress(int progress) {
                // Flag -1 while bytes arrive keeps loadThemeMedia from showing a partial file.
                mThemeBean.setCompleteFlag(-1);
                addSubscribe(Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(() -> {
                            if (mPvDownLoad != null && mTvProgress != null) {
                                mPvDownLoad.setCurrentCount(progress);
                                mTvProgress.setText(getString(R.string.theme_loading, progress));
                            }
                        }).subscribe());
            }

            @Override
            public void onDownloadFailed() {
                // On failure the flag stays -1 and the theme leaves the downloading set.
                mThemeBean.setCompleteFlag(-1);
                mThemeManager.removeDownloadingTheme(mThemeBean.getThemeId());
            }
        });
    }

    @Override
    public void initializeInjector() {
        // Fills mThemeManager and mDownloader, which loadThemeMedia and startDownload use.
        getFragmentComponent().inject(this);
    }

}
