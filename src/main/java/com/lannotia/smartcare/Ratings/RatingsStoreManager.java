package com.lannotia.smartcare.Ratings;

import android.content.Context;

import com.lannotia.core.accessibility.utils.StringUtils;
import com.lannotia.firebase.FirebaseConfigManager;
import com.lannotia.firebase.ICompleteListener;
import com.lannotia.firebase.IFirebaseConfig;
import com.lannotia.sandy.core.RuntimeContext;
import com.lannotia.sandy.core.ratings.RatingsUtil;

/**
 * Process-wide holder of the remote ratings config plus the prompt decision logic. All prompt
 * state lives in preferences accessed through RatingsUtil.
 */
public class RatingsStoreManager {
  private static RatingsStoreManager sInstance;

  private RatingsConfig mConfig;

  /**
   * Constructor
   *
   * @param context Context
   */
  private RatingsStoreManager(final Context context) {
    initRatingsConfig(context);
  }

  /**
   * The first call creates the instance. Later calls start another fetch while no config has
   * arrived or the config has no version. A parse that produced nothing therefore leads to a new
   * fetch on every call.
   */
  public static RatingsStoreManager getInstance(final Context context) {
    if (sInstance == null) {
      sInstance = new RatingsStoreManager(context);
    }

    if (sInstance.mConfig == null || sInstance.getRatingsConfig().version == null) {
      sInstance.initRatingsConfig(context);
    }

    return sInstance;
  }

  /**
   * Fetches values from firebase RemoteConfig for initialization
   */
  private void initRatingsConfig(final Context context) {

    final IFirebaseConfig firebaseConfig = new FirebaseConfigManager();
    // mConfig is assigned only inside the completion callback. Until that runs, getRatingsConfig
    // hands out defaults.
    firebaseConfig.fetchRemoteConfig(
        context,
        new ICompleteListener() {
          @Override
          public void onComplete() {
            mConfig = firebaseConfig.getJsonConfig("PS_RATINGS_CONFIG", RatingsConfig.class);
            // The fallback object has a null version, so getInstance fetches again on its next
            // call.
            if (mConfig == null) {
              mConfig = new RatingsConfig();
            }
          }
        });
  }

  /**
   * Returns whole days, truncated, in either order because of abs. Example: 36 h = 129,600,000 ms
   * gives 1. A non-positive timestamp (an unset preference) gives 0.
   */
  private int calculateTimeDifferenceInDays(long timeStamp1, long timeStamp2) {
    int noOfDaysDifference = 0;
    if (timeStamp1 > 0 && timeStamp2 > 0) {
      long diff_in_days = Math.abs(timeStamp2 - timeStamp1) / (24 * 60 * 60 * 1000);
      noOfDaysDifference = (int) diff_in_days;
    }
    return noOfDaysDifference;
  }

  public boolean shouldShowRatingsPrompt(final Context context) {
    boolean shouldShowRatingsPrompt = false;
    try {
      /*
      1) Check preloaded, if preloaded device and getPlaystoreRatingsEnabledForPreLoaded==false, false
      2) Check getPlaystoreRatingsEnabled, if false, false
      3) If already clicked PS_OR_EMAIL, don't show
      4) If recommendation not applied, don't show
      5) If FirstLaunchedRatingsDisplayed already, check other conditions
      */
      boolean isPreLoadedApp =
              RuntimeContext.getRuntimeContext().getInteractive().isSystemPermissionsApproved()
                      .value;
      // Only the package name compared here can ever get the prompt. A preloaded install also
      // needs the preloaded flag, which defaults to false.
      if (getRatingsConfig().getPlaystoreRatingsEnabled()
              && context.getApplicationContext().getPackageName().equals("com.att.dh")) {
        if (!isPreLoadedApp) {
          shouldShowRatingsPrompt = true;
        } else {
          // The first and last conditions repeat the outer test, so only the preloaded flag
          // decides here.
          if (getRatingsConfig().getPlaystoreRatingsEnabled()
                  && getRatingsConfig().getPlaystoreRatingsEnabledForPreLoaded()
                  && context.getApplicationContext().getPackageName().equals("com.att.dh")) {
            shouldShowRatingsPrompt = true;
          }
        }
      } else {
        shouldShowRatingsPrompt = false;
      }

      /**
       * 1. Don't display ratings dialog, if the don't-prompt-again flag is set.
       * 2. First time, after valid reco, promote playstore ratings once the app has been used
       * for the configured number of days. 3. If user selects NOT NOW, allow user to select
       * NOT NOW up to the configured maximum number of times.
       */
      if (shouldShowRatingsPrompt
          && (Boolean)
              RatingsUtil.getSharedPreferenceValue(
                  context, "dh_key_bool_dont_prompt_again", boolean.class)) {
        // User either rated earlier or provided feedback in smart support.
        shouldShowRatingsPrompt = false;
      } else if (shouldShowRatingsPrompt) {
        Boolean isPsOrEmailSelected =
            (Boolean)
                RatingsUtil.getSharedPreferenceValue(
                    context, "dh_key_bool_ps_or_email_launched", boolean.class);
        if (isPsOrEmailSelected) {
          // Ratings popup shown, user clicked ps or email, set don't ratings popup prompt
          RatingsUtil.setSharedPreference(
              context, "dh_key_bool_dont_prompt_again", true);
          // Stores the current versionCode so that onAppUpdate clears the don't-prompt flag only
          // after a higher version is installed.
          RatingsUtil.setSharedPreference(
              context,
              "dh_key_int_app_version_code",
              context.getApplicationContext().getApplicationInfo().versionCode);
          shouldShowRatingsPrompt = false;
        } else {
          // Valid reco not yet applied, don't show ratings prompt
          Boolean isValidRecoApplied =
              (Boolean)
                  RatingsUtil.getSharedPreferenceValue(
                      context, "dh_key_bool_recommendation_applied", boolean.class);
          if (!isValidRecoApplied) {
            shouldShowRatingsPrompt = false;
          }
          // First Launched ratings popup may be shown, if satisfied other conditions
          else {
            boolean isFirstLaunchedRatingsPopupShown =
                (boolean)
                    RatingsUtil.getSharedPreferenceValue(
                        context,
                        "dh_key_bool_first_launch_ratings_shown",
                        boolean.class);
            if (!isFirstLaunchedRatingsPopupShown) {
              // Check if n days have elapsed since user started using the app. If so show ratings.
              Long lastLaunchTime =
                  (Long)
                      RatingsUtil.getSharedPreferenceValue(
                          context, "dh_key_long_first_app_used_time", long.class);
              // The stored value is the first-use time written by verifyRecommendationSelection.
              // Example: threshold 7 and first use 8 days ago gives a prompt. If the time is
              // unset, the difference is 0 and the prompt waits.
              int daysFromLastLaunch = calculateTimeDifferenceInDays(System.currentTimeMillis(), lastLaunchTime);
              if (daysFromLastLaunch >= getRatingsConfig().getFirstTimeAppUsedDaysThreshold()) {
                // Update first launch shown flag.
                RatingsUtil.setSharedPreference(
                    context, "dh_key_bool_first_launch_ratings_shown", true);
                shouldShowRatingsPrompt = true;
              } else {
                shouldShowRatingsPrompt = false;
              }
            } else {
              // With a count of 0 neither branch below runs, and the earlier true result stands.
              int noOFNotsNowSelectedCount =
                  (int)
                      RatingsUtil.getSharedPreferenceValue(
                          context, "dh_key_int_not_now_selected", int.class);

              // Not now selected correct no of times
              if (noOFNotsNowSelectedCount > 0
                  && noOFNotsNowSelectedCount < getRatingsConfig().getDh_not_now_selection_max_count()) {
                int appOpenedCntAfterNotNowSelected =
                    (int)
                        RatingsUtil.getSharedPreferenceValue(
                            context, "dh_key_int_launched_after_not_now", int.class);
                // Opened x times after not now, this is set in onResume
                if (appOpenedCntAfterNotNowSelected < getRatingsConfig().getDh_launched_y_times_after_not_now()) {
                  // Wait until user opens y times to fill the criteria.
                  shouldShowRatingsPrompt = false;
                } else {
                  Long notNowSelectedTime =
                      (Long)
                          RatingsUtil.getSharedPreferenceValue(
                              context, "dh_key_long_not_now_selection_time", long.class);
                  int daysFromNotNowSelection =
                      calculateTimeDifferenceInDays(System.currentTimeMillis(), notNowSelectedTime);
                  // Strictly greater: with z = 30 the prompt returns from the 31st whole day after
                  // NOT NOW.
                  if (daysFromNotNowSelection > getRatingsConfig().getDh_used_z_days_after_not_now()) {
                    // If more than z days have elapsed since not now selection, then we can promote
                    // ratings.
                    shouldShowRatingsPrompt = true;
                  } else {
                    shouldShowRatingsPrompt = false;
                  }
                }
              }
              // Not now selected more than x times, don't show popup ever again, set
              // dh_key_bool_dont_prompt_again flag
              else if (noOFNotsNowSelectedCount >= getRatingsConfig().getDh_not_now_selection_max_count()) {
                // The flag is permanent until onAppUpdate sees a newer version.
                RatingsUtil.setSharedPreference(
                    context, "dh_key_bool_dont_prompt_again", true);
                shouldShowRatingsPrompt = false;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including a cast of a preference value, suppresses the prompt.
      shouldShowRatingsPrompt = false;
      e.printStackTrace();
    }
    return shouldShowRatingsPrompt;
  }

  /**
   * When a new APK is installed, the ratings preferences are reset to allow the ratings popup
   * again.
   */
  public void onAppUpdate(final Context context) {
    // Only a strictly higher installed versionCode clears the ratings preferences. Reinstalling
    // the same version keeps them.
    int prevAppVersionCode =
        (int)
            RatingsUtil.getSharedPreferenceValue(
                context, "dh_key_int_app_version_code", int.class);
    int currentVersionCode = context.getApplicationContext().getApplicationInfo().versionCode;
    if (prevAppVersionCode < currentVersionCode) {
      RatingsUtil.resetSharedPreferences(context);
    }
  }

  /**
   * IF reco is valid, set the dh_key_bool_recommendation_applied key, this flag is used for
   * allowing playstore ratings popup.
   *
   * @param sanscriptID SansID
   */
  public void verifyRecommendationSelection(final Context context, final String sanscriptID) {
    // Check if reco is applied
    boolean reco_applied =
        (boolean)
            RatingsUtil.getSharedPreferenceValue(
                context, "dh_key_bool_recommendation_applied", boolean.class);

    // If reco is not applied, check if the sanskript id is in 'valid' sansid list
    if (!reco_applied) {
      // Checked only until the flag is first set. Later calls skip the lookup entirely.
      boolean isValidRecoApplied =
          StringUtils.containsIgnoreCase(
              sanscriptID, RatingsUtil.validRecommendationsSanscriptList);

      if (isValidRecoApplied) {
        // Update recommendation flag
        RatingsUtil.setSharedPreference(
            context, "dh_key_bool_recommendation_applied", true);

        // Update first app usage time
        Long firstAppUsedLong =
            (Long)
                RatingsUtil.getSharedPreferenceValue(
                    context, "dh_key_long_first_app_used_time", long.class);
        // The first-use time is written only when unset, so later valid recommendations do not
        // move it forward.
        if (firstAppUsedLong == null || firstAppUsedLong <= 0) {
          // First Launch time is not set. Set this to current date
          RatingsUtil.setSharedPreference(
              context, "dh_key_long_first_app_used_time", System.currentTimeMillis());
        }
      }
    }
  }

  public void onAppResume(final Context context) {
    // Count app launches after NOT NOW was selected
    int noOFNotsNowSelectedCount =
        (int)
            RatingsUtil.getSharedPreferenceValue(
                context, "dh_key_int_not_now_selected", int.class);

    // The NOT NOW count is compared with the NOT NOW maximum. The launch counter is capped at
    // the z-days value. Counting happens only for NOT NOW counts from 1 up to below the maximum.
    if (noOFNotsNowSelectedCount > 0
        && noOFNotsNowSelectedCount < getRatingsConfig().getDh_not_now_selection_max_count()) {
      int opendCntAfterNotNowSelected =
          (int)
              RatingsUtil.getSharedPreferenceValue(
                  context, "dh_key_int_launched_after_not_now", int.class);
      // Increment count if less than max allowed days
      if (opendCntAfterNotNowSelected < getRatingsConfig().getDh_used_z_days_after_not_now()) {
        opendCntAfterNotNowSelected++;
        RatingsUtil.setSharedPreference(
            context, "dh_key_int_launched_after_not_now", opendCntAfterNotNowSelected);
      }
    }
  }

  /**
   * Never returns null. A new defaults object is built on each call until the fetch completes.
   */
  private RatingsConfig getRatingsConfig() {
    if (mConfig != null) {
      return mConfig;
    }
    return new RatingsConfig();
  }
}
