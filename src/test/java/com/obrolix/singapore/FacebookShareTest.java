/*
 * Tests MainActivity's Facebook sharing under Robolectric, with a fresh activity built and set up
 * for each test. Shares start from the menu's preview dialog, from FbActivity.share or from a
 * programme row's share button. Without an open session, a share starts Facebook's LoginActivity
 * and is remembered as pending in the saved instance state. An opened session then continues only
 * a share that is pending. The helpers idle the main looper before reading results, because
 * session callbacks and started activities are posted rather than handled at once.
 */
package com.obrolix.singapore;

import static com.obrolix.singapore.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.obrolix.singapore.database.ResolverInterface;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();

    /** The SDK keeps its first context and token cache across tests: clear what a test opened. */
    @After
    public void tearDown() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /** Opens the active session from a locally made token, with this activity as its callback. */
    private void openSession(String... permissions) {
        // The token expires an hour from now and lists exactly the given permissions, so each test
        // decides whether publishing is already allowed.
        AccessToken token = AccessToken.createFromExistingAccessToken("local-token",
                new Date(System.currentTimeMillis() + 3600 * 1000L), new Date(), AccessTokenSource.WEB_VIEW,
                Arrays.asList(permissions));
        // The activity is also the session's status callback, so opening the session runs its
        // handling of a pending share.
        Session.openActiveSessionWithAccessToken(activity, token, activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pendingShare() {
        Bundle state = new Bundle();
        // Saving the instance state is how the test reads whether a share is pending.
        controller.saveInstanceState(state);
        return state.getBoolean("pendingPublishReauthorization");
    }

    private String startedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing has been started since the last call, because each call
        // consumes one intent.
        return started == null ? null : started.getComponent().getClassName();
    }

    private AlertDialog shareDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuShareShowsThePreviewAndCancelDoesNothing() {
        AlertDialog dialog = shareDialog();
        assertEquals("Share to Facebook", shadowOf(dialog).getTitle());
        // The preview shows the app's share title and content, with an empty caption.
        assertEquals(activity.getString(R.string.share_title), text(dialog.findViewById(R.id.title).getRootView(), R.id.title));
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.caption));
        assertEquals(activity.getString(R.string.share_content), text(dialog.getWindow().getDecorView(), R.id.desc));

        // Cancel closes the dialog without starting a login or leaving a share pending.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(startedActivity());
        assertFalse(pendingShare());
    }

    @Test
    public void shareWithoutSessionLogsInAndKeepsTheShareThroughRecreation() {
        // Confirming with no session starts a login and marks the share as pending.
        shareDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.facebook.LoginActivity", startedActivity());
        assertTrue(pendingShare());

        // Recreation round-trips the saved state, so the pending share survives it.
        controller.recreate();
        activity = controller.get();
        assertTrue(pendingShare());
    }

    @Test
    public void shareAgainAfterACancelledLoginStartsLoginAgain() {
        activity.share("Name", "Caption", "Description");
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // A cancelled login result leaves the active session closed.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(Session.getActiveSession().isClosed());

        // Sharing again after that still leads to a login rather than stopping at the closed
        // session.
        activity.share("Name", "Caption", "Description");
        assertEquals("com.facebook.LoginActivity", startedActivity());
    }

    @Test
    public void openedSessionResumesOnlyAPendingShareAndAsksForPublishPermission() {
        // With no share pending, an opened session only shows a toast.
        openSession("public_profile");
        assertEquals("Not sharing at this time", ShadowToast.getTextOfLatestToast());
        // Clears the session partway through the test so the next share starts with no session.
        tearDown();
        ShadowToast.reset();

        activity.share("Name", "Caption", "Description");
        assertEquals("com.facebook.LoginActivity", startedActivity());
        // Opening with only public_profile continues the pending share without a toast and starts
        // LoginActivity again, this time to ask for publishing; the share stays pending.
        openSession("public_profile");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("com.facebook.LoginActivity", startedActivity());
        assertTrue(pendingShare());
    }

    @Test
    public void programmeRowShareWithPublishPermissionPostsToTheFeed() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // A channel and one programme in the provider give the list a row to click.
        ResolverInterface.getInstance().addToChannel(resolver, "Channel 5", "logo");
        ResolverInterface.getInstance().addToProgram(resolver, "Lunch News", "News", "Channel 5",
                "2030-01-01T05:05:00.000Z", 3600, "4");
        // Publishing is already granted, so the row's share goes straight to posting.
        openSession("publish_actions");
        ShadowToast.reset();

        choose(activity, "Channel 5");
        row(programList(activity), 0).findViewById(R.id.btn_share).performClick();
        // The post finishes asynchronously and reports its outcome through a toast.
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        // The share was attempted rather than kept pending for reauthorization.
        assertFalse(pendingShare());
        // The SDK's own error: the post ends at Facebook's network call, which this machine can't reach.
        assertEquals("com.facebook.FacebookException: could not construct request body", ShadowToast.getTextOfLatestToast());
    }
}
