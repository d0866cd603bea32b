// Stand-in for the app update library's settings (outside library, served by no registry here): the setters
// that AppActivity.update_apk calls, under their obfuscated names.
package com.azhon.appupdate.config;

public class UpdateConfiguration {
    boolean enableLog;
    boolean jumpInstallPage = true;
    int dialogImage;
    int dialogButtonColor;
    int dialogProgressBarColor;
    int dialogButtonTextColor;
    boolean showNotification;
    boolean forcedUpgrade;
    boolean showBgdToast;

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public UpdateConfiguration a(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public UpdateConfiguration c(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public UpdateConfiguration c(int dialogImage) {
        this.dialogImage = dialogImage;
        return this;
    }

    public UpdateConfiguration a(int dialogButtonColor) {
        this.dialogButtonColor = dialogButtonColor;
        return this;
    }

    public UpdateConfiguration d(int dialogProgressBarColor) {
        this.dialogProgressBarColor = dialogProgressBarColor;
        return this;
    }

    public UpdateConfiguration b(int dialogButtonTextColor) {
        this.dialogButtonTextColor = dialogButtonTextColor;
        return this;
    }

    public UpdateConfiguration e(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateConfiguration d(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public UpdateConfiguration b(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }
}
