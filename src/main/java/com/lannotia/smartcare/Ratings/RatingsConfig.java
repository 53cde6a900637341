package com.lannotia.smartcare.Ratings;

/**
 * Ratings prompt settings parsed from the remote "PS_RATINGS_CONFIG" JSON. Fields are boxed so a
 * missing key stays null. Every getter then returns a default instead, so an absent key behaves
 * like the default and is never read as 0 or false.
 */
public class RatingsConfig {

    Boolean isPlaystoreRatingsEnabled;
    Boolean isPlaystoreRatingsEnabledForPreLoaded;
    // Don't prompt again, if user selects NOT NOW more than X times(dh_not_now_selection_max_count) while prompting ratings popup
    Integer dh_not_now_selection_max_count;
    // App should be used at least X days before promoting
    Integer dh_used_x_days_ago;
    // Should not promote app ratings until user launches the app y times(dh_launched_y_times_after_not_now) after clicking NOT NOW
    Integer dh_launched_y_times_after_not_now;
    // Should not promote app ratings until z days have elapsed after clicking NOT NOW(dh_used_z_days_after_not_now).
    Integer dh_used_z_days_after_not_now;
    String version;

    public Boolean getPlaystoreRatingsEnabled() {
        if( isPlaystoreRatingsEnabled == null ) {
            return true; // Default true if not set explicitly
        }
        return isPlaystoreRatingsEnabled;
    }

    public void setPlaystoreRatingsEnabled(Boolean playstoreRatingsEnabled) {
        isPlaystoreRatingsEnabled = playstoreRatingsEnabled;
    }

    public Boolean getPlaystoreRatingsEnabledForPreLoaded() {
        if( isPlaystoreRatingsEnabledForPreLoaded == null ) {
            return false; // Default false if not set explicitly
        }
        return isPlaystoreRatingsEnabledForPreLoaded;
    }

    public void setPlaystoreRatingsEnabledForPreLoaded(Boolean playstoreRatingsEnabledForPreLoaded) {
        isPlaystoreRatingsEnabledForPreLoaded = playstoreRatingsEnabledForPreLoaded;
    }

    /**
     * Default of 3 means the prompt can be dismissed with NOT NOW at most twice before it is
     * turned off for good.
     */
    public Integer getDh_not_now_selection_max_count() {
        if( dh_not_now_selection_max_count == null ) {
            return 3;
        }
        return dh_not_now_selection_max_count;
    }

    public void setDh_not_now_selection_max_count(Integer dh_not_now_selection_max_count) {
        this.dh_not_now_selection_max_count = dh_not_now_selection_max_count;
    }

    /**
     * The getter name differs from the field it reads, dh_used_x_days_ago. The default is 7 days.
     */
    public Integer getFirstTimeAppUsedDaysThreshold() {
        if(dh_used_x_days_ago == null) {
            return 7;
        }
        return dh_used_x_days_ago;
    }

    public void setDh_used_x_days_ago(Integer dh_used_x_days_ago) {
        this.dh_used_x_days_ago = dh_used_x_days_ago;
    }

    public Integer getDh_launched_y_times_after_not_now() {
        if(dh_launched_y_times_after_not_now == null) {
            return 2;
        }
        return dh_launched_y_times_after_not_now;
    }

    public void setDh_launched_y_times_after_not_now(Integer dh_launched_y_times_after_not_now) {
        this.dh_launched_y_times_after_not_now = dh_launched_y_times_after_not_now;
    }

    /**
     * The default is 30. The same value also caps the post-NOT NOW launch counter in
     * RatingsStoreManager.onAppResume.
     */
    public Integer getDh_used_z_days_after_not_now() {
        if(dh_used_z_days_after_not_now == null) {
            return 30;
        }
        return dh_used_z_days_after_not_now;
    }

    public void setDh_used_z_days_after_not_now(Integer dh_used_z_days_after_not_now) {
        this.dh_used_z_days_after_not_now = dh_used_z_days_after_not_now;
    }

    /**
     * RatingsStoreManager.getInstance checks the raw field, not this getter, to decide whether to
     * fetch again. The "0.0" default does not stop a refetch.
     */
    public String getVersion() {
        if( version == null ) {
            return "0.0";
        }
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
