/*
 * Wraps the Branch.io SDK in a singleton that follows login state and builds short links for
 * module URIs. Construction starts Branch with the application and registers with
 * SessionController, so that controller must exist first. After login the person id becomes the
 * Branch identity, and after logout Branch is logged out. initSession starts a Branch session and
 * notifies initLock when it finishes. That lets buildShortLink, possibly on another thread, wait
 * briefly for initialization before asking Branch for a link.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import org.json.JSONObject;

import java.util.List;

/**
 * Branch.io controller
 *
 * Provides a singleton for using Branch.io APIs.
 *
 */
public class BranchIoController implements SessionController.Callback {

    static final String tag = BranchIoController.class.getSimpleName();

    private static BranchIoController instance;
    private static Object lock = new Object();

    /**
     * The init callback sets initFinished; buildShortLink waits on initLock and the callback
     * notifies it.
     */
    final Object initLock = new Object();
    boolean initFinished = false;

    public static synchronized BranchIoController createInstance(Application context) {
        if (instance == null) {
            instance = new BranchIoController(context);
        }
        return instance;
    }

    public static BranchIoController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("Branch.io controller instance invalid");
            }
            return instance;
        }
    }

    private BranchIoController(Application context) {
        Branch.getAutoInstance(context);
        SessionController.getInstance().addCallback(this);
    }

    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLoginFinished() {
        // A null or empty person id leaves the Branch identity unchanged.
        final String personId = SessionController.getInstance().getPersonId();
        if (!TextUtils.isEmpty(personId)) {
            Branch.getInstance().setIdentity(personId);
        }
    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {
    }

    @Override
    public void onSessionLogoutStarted() {
    }

    @Override
    public void onSessionLogoutFinished() {
        Branch.getInstance().logout();
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {
    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {
    }

    @Override
    public void onSessionFatalFailure(CareDroidException e) {
    }

    public final void initSession(Uri referringUri) {
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Waiters are woken whether init succeeded or failed; a failure is only logged at
                // debug level.
                initFinished = true;
                synchronized (initLock) {
                    initLock.notify();
                }
                if (error != null) {
                    Log.d(BranchIoController.tag, "Branch.io init error: " + error.getMessage());
                } else {
                    Log.d(BranchIoController.tag, "Branch.io init success: " + referringParams.toString());
                }
            }
        }, referringUri);
    }

    public static void trackAction(String action) {
        Branch.getInstance().userCompletedAction(action);
    }

    public final String buildShortLink(Context context, Uri ciuri) {
        // Wait a bit if init has not finished yet.
        if (!initFinished) {
            // Blocks for at most 1000 ms. A timeout or an interrupt simply carries on, so a link
            // may be requested before init has finished. Each notify wakes only one waiting
            // thread.
            synchronized (initLock) {
                try {
                    initLock.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        String shortLink = null;
        try {
            // For a URI that fails ModuleCiUri.isValid, nothing is built and null is returned.
            if (ModuleCiUri.isValid(ciuri)) {
                final BranchShortLinkBuilder builder = new BranchShortLinkBuilder(context);

                // Tags come from both the "tags" and the "tags[]" query parameters. For example,
                // ?tags=a&tags[]=b adds a, then b.
                final List<String> ciuriTags = ciuri.getQueryParameters("tags");
                if (ciuriTags != null && !ciuriTags.isEmpty()) {
                    for (String tag : ciuriTags) {
                        builder.addTag(tag);
                    }
                }

                final List<String> tags = ciuri.getQueryParameters("tags[]");
                if (tags != null && !tags.isEmpty()) {
                    for (String tag : tags) {
                        builder.addTag(tag);
                    }
                }

                // A feature, channel or stage parameter that is empty is left unset on the
                // builder.
                final String feature = ciuri.getQueryParameter("feature");
                if (!TextUtils.isEmpty(feature)) {
                    builder.setFeature(feature);
                }

                final String channel = ciuri.getQueryParameter("channel");
                if (!TextUtils.isEmpty(channel)) {
                    builder.setChannel(channel);
                }

                final String stage = ciuri.getQueryParameter("stage");
                if (!TextUtils.isEmpty(stage)) {
                    builder.setStage(stage);
                }

                shortLink = builder.getShortUrl();
            }
        } catch (Exception e) {
            final String ciuriStr = (ciuri != null ? ciuri.toString() : "null");
            CareDroidBugReport.reportWithException(tag, "Failed to build Branch.io short link for ciuri: " + ciuriStr, e);
        }
        return shortLink;
    }
}
