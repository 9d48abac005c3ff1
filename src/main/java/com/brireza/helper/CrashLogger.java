/*
 * Wraps Crashlytics reporting in one static method per app area, each sending a non-fatal report.
 * Most methods first add a fixed label with Crashlytics.log, so the label travels with the report,
 * then pass the caller's exception to Crashlytics.logException inside a try block. If either call
 * throws, the catch records a second label starting with "Crash inside" and a new
 * NullPointerException, and the caller keeps running unless that fallback also throws. A few
 * methods skip the label, skip the try block, or take no exception at all. Callers pick the method
 * for their area and need no set-up or call order.
 */
package com.brireza.helper;

import com.crashlytics.android.Crashlytics;

public class CrashLogger {

    /**
     * Takes no exception. It reports a new NullPointerException built here, so the report's stack
     * trace starts in this method and shows its caller, with the save label as the breadcrumb.
     * Nothing is caught, so a Crashlytics failure reaches the caller.
     */
    public static void logProfileEditSave() {
        Crashlytics.log("ProfileEditActivity.save");
        Crashlytics.logException(new NullPointerException());
    }

    /**
     * Unlike the guarded methods below, nothing here is caught, so if Crashlytics throws, the
     * exception reaches the caller.
     */
    public static void logDatePickerFailure(Exception e) {
        Crashlytics.log("logDatePickerFail");
        Crashlytics.logException(e);
    }

    public static void logConfig(Exception e) {
        // The label is logged before the exception so it is already in the log that Crashlytics
        // attaches to this report. Reversing the two calls would leave the label for a later
        // report instead.
        try {
            Crashlytics.log("logConfigException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logConfigException");
            // Reports a new NullPointerException instead of e. This call is not guarded, so if
            // Crashlytics throws again it propagates to the caller.
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Same guarded pattern as logConfig. Only the label text differs, and that label is the only
     * field that tells these reports apart from logConfig's.
     */
    public static void logRequestTimeout(Exception e) {
        try {
            Crashlytics.log("logRequestTimeoutException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logRequestTimeoutException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logShare(Exception ex) {
        try {
            Crashlytics.log("logShareException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logShareException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logCall(Exception ex) {
        try {
            Crashlytics.log("logCallException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logCallException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logListing(Exception ex) {
        try {
            Crashlytics.log("logListingException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logListingException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logContactFilter(Exception ex) {
        try {
            Crashlytics.log("logContactFilterException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logContactFilterException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Its label "galleryException" differs from logGallery's "logGalleryException", so reports
     * from the two methods carry different breadcrumbs.
     */
    public static void logGalleryFailure(Exception ex) {
        try {
            Crashlytics.log("galleryException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside galleryException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logGallery(Exception ex) {
        try {
            Crashlytics.log("logGalleryException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logGalleryException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logSearch(Exception ex) {
        try {
            Crashlytics.log("logSearchException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logSearchException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logSmartlockHint(Exception ex) {
        try {
            Crashlytics.log("logSmartlockHintException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logSmartlockHintException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logBroadcast(Exception ex) {
        try {
            Crashlytics.log("logBroadcastException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logBroadcastException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logMsgResume(Exception ex) {
        try {
            Crashlytics.log("logMsgResumeException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logMsgResumeException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logMsgPush(Exception ex) {
        try {
            Crashlytics.log("logMsgPushException");
            Crashlytics.logException(ex);
        } catch (Exception exx) {
            Crashlytics.log("Crash inside logMsgPushException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logMsgs(Exception e) {
        try {
            Crashlytics.log("logMsgsException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logMsgsException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logProfileEdit(Exception ex) {
        try {
            Crashlytics.log("logProfileEditException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logProfileEditException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Like logProfileEditSave, it takes no argument and reports a new NullPointerException made
     * here, with the method label as breadcrumb. Nothing is caught.
     */
    public static void logRegisterContinue() {
        Crashlytics.log("RegisterSecondStepActivity.continueAction");
        Crashlytics.logException(new NullPointerException());
    }

    /**
     * Sends e with no breadcrumb label, so the report has only the exception itself. The label in
     * the catch appears only when logging fails.
     */
    public static void logEmpty(Exception e) {
        try {
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logEmptyException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Package-private, so only classes in com.brireza.helper can call it. Its fallback label is
     * the same text that logScrollAd and logPhotos use, so a fallback report from any of the three
     * carries the same label.
     */
    static void logInterstitial(Exception ex) {
        try {
            Crashlytics.log("logInterstitialException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logPhotosException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Public, unlike logInterstitial, but it uses the same fallback label.
     */
    public static void logScrollAd(Exception ex) {
        try {
            Crashlytics.log("logScrollAdException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logPhotosException");
            Crashlytics.logException(new NullPointerException());
        }
    }


    /**
     * Logs photo exceptions.
     */
    public static void logPhotos(Exception e) {
        // The labels here and in logPhotosSecond and logPhotosThird differ only by the suffix
        // (none, 2 or 3), which is what separates the three call sites in reports.
        try {
            Crashlytics.log("logPhotosException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logPhotosException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logPhotosSecond(Exception e) {
        try {
            Crashlytics.log("logPhotosException2");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logPhotosException2");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logPhotosThird(Exception e) {
        try {
            Crashlytics.log("logPhotosException3");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logPhotosException3");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Logs an exception with an optional message.
     */
    public static void logTempFile(String message, Exception e) {
        try {
            // A null message only skips the breadcrumb. e is still reported, so callers may pass
            // null when they have nothing to add.
            if (message != null) Crashlytics.log(message);

            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logTempFileException");
            Crashlytics.logException(new NullPointerException());
        }
    }


    /**
     * Logs Profile exceptions.
     */
    public static void logUserProfile(Exception e) {
        try {
            Crashlytics.log("logUserProfileException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logUserProfileException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logFBAds(Exception e) {
        try {
            Crashlytics.log("logFBAdsException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logFBAdsException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logSubtitle(Exception e) {
        try {
            Crashlytics.log("logSubtitleException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logSubtitleException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logOverflow(Exception e) {
        try {
            Crashlytics.log("logOverflowException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logOverflowException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logActivity(Exception e) {
        try {
            Crashlytics.log("logActivityException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logActivityException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logOutOfBounds(Exception e) {
        try {
            // Same as logEmpty: no breadcrumb, only e.
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logOutOfBoundsException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    static void logGoogleLogin(Exception ex) {
        try {
            Crashlytics.log("logGoogleLoginException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logGoogleLoginException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Package-private like logGoogleLogin and the two methods after it. SmartLockActivity, in this
     * package, calls this one when starting the saved-credential request throws.
     */
    static void logSmartLock(Exception ex) {
        try {
            Crashlytics.log("logSmartLockException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logSmartLockException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Called by SmartLockActivity when launching the credential picker throws.
     */
    static void logSmartLockResolve(Exception ex) {
        try {
            Crashlytics.log("logSmartLockResolveException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logSmartLockResolveException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * Called by SmartLockActivity from two places, handling a returned credential and reading the
     * picker result, so its reports do not say which of the two failed.
     */
    static void logSmartLockGet(Exception ex) {
        try {
            Crashlytics.log("logSmartLockGetException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logSmartLockGetException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logPause(Exception e) {
        try {
            Crashlytics.log("logPauseException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logPauseException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logResume(Exception e) {
        try {
            Crashlytics.log("logResumeException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            // The fallback label reads logPauseException, the same text logPause uses, so a
            // fallback report from either method carries that label.
            Crashlytics.log("Crash inside logPauseException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logHome(Exception e) {
        try {
            Crashlytics.log("logHomeException");
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logHomeException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logToFabric(Exception e) {
        try {
            // Reports only e with no breadcrumb, like logEmpty and logOutOfBounds. It differs from
            // them only in the fallback label.
            Crashlytics.logException(e);
        } catch (Exception ex) {
            Crashlytics.log("Crash inside logToFabric");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logGlide(Exception ex) {
        try {
            // The labels here and in logRewarded lack the "log" prefix most others use, so a
            // search on that prefix will not find them.
            Crashlytics.log("glideException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside glideException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logRewarded(Exception ex) {
        try {
            Crashlytics.log("rewardedException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside rewardedException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logCamera(Exception ex) {
        try {
            Crashlytics.log("logCameraException");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside logCameraException");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logCameraSecond(Exception ex) {
        try {
            // logCameraSecond to logCameraFourth use the labels cameraException2 to
            // cameraException4, while logCamera uses logCameraException.
            Crashlytics.log("cameraException2");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside cameraException2");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logCameraThird(Exception ex) {
        try {
            Crashlytics.log("cameraException3");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside cameraException3");
            Crashlytics.logException(new NullPointerException());
        }
    }

    public static void logCameraFourth(Exception ex) {
        try {
            Crashlytics.log("cameraException4");
            Crashlytics.logException(ex);
        } catch (Exception e) {
            Crashlytics.log("Crash inside cameraException4");
            Crashlytics.logException(new NullPointerException());
        }
    }

    /**
     * This method and the two below have no try block, so a Crashlytics failure while logging
     * reaches the caller instead of being reported.
     */
    public static void logSinch(Exception e) {
        Crashlytics.log("logSinchException");
        Crashlytics.logException(e);
    }

    public static void logAds(Exception e) {
        Crashlytics.log("logAdsException");
        Crashlytics.logException(e);
    }

    public static void logStrictMode(Exception e) {
        Crashlytics.log("logStrictModeException");
        Crashlytics.logException(e);
    }
}
