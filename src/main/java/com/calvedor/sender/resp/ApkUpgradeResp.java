package com.calvedor.sender.resp;

/**
 * Reply of the version check; an empty url means no newer APK is offered.
 */
public class ApkUpgradeResp extends BaseResp {

    /**
     * Download url, version name, release note and whether the upgrade may not be skipped.
     */
    public static class ApkUpgrade {
        String url;
        String appVersion;
        String note;
        boolean forceUpgrade;

        public String getUrl() {
            return url;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getNote() {
            return note;
        }

        public boolean getForceUpgrade() {
            return forceUpgrade;
        }
    }

    ApkUpgrade data;

    public ApkUpgrade getData() {
        return data;
    }
}
