package com.welvelio.callshow.bean;

/**
 * A call-show theme as the theme server lists it (themes.json). Media addresses are relative to
 * the theme server, or file:///android_asset/ paths for the built-in theme (id 0).
 */
public class ThemeBean {
    private int themeId;
    private String userName;
    private String backgroundUrl;
    private String avatarUrl;
    private String rejeptPhoneImg;
    private String acceptPhoneImg;
    private String videoUrl;
    /**
     * -1 while the GIF is not completely downloaded, 1 once it is.
     */
    private int completeFlag;

    public ThemeBean(int themeId, String userName, String backgroundUrl, String avatarUrl,
                     String rejeptPhoneImg, String acceptPhoneImg, String videoUrl) {
        this.themeId = themeId;
        this.userName = userName;
        this.backgroundUrl = backgroundUrl;
        this.avatarUrl = avatarUrl;
        this.rejeptPhoneImg = rejeptPhoneImg;
        this.acceptPhoneImg = acceptPhoneImg;
        this.videoUrl = videoUrl;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getUserName() {
        return userName;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRejeptPhoneImg() {
        return rejeptPhoneImg;
    }

    public String getAcceptPhoneImg() {
        return acceptPhoneImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }
}
