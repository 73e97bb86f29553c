/*
 * Exercises the update check that init runs. With a higher version on the backend, a dialog offers
 * the package; its positive button downloads it under a progress dialog and checks it. A good
 * package opens the installer, and any failure shows a toast and the dialog again. setUp gives the
 * installed package a known signature, fixes where the download is saved and clears static state
 * so each test starts a new SDK. registerArchive decides what the saved file parses as, so each
 * test can pick a matching package, a foreign one or no package.
 */
package com.mirino.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Job 10: init's update check, the download with its progress dialog, the package check and the
 * install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Package name used for the installed app, the saved file name and the provider authority
     * expected below.
     */
    private static final String PKG = "com.peldarix.bs";
    /**
     * 20000 zero bytes, shown in the dialog as 0.02MB and expected as the progress dialog's
     * maximum.
     */
    private static final byte[] APK = new byte[20000];
    /**
     * Signature of the installed app; the tests refuse a download that carries any other.
     */
    private static final Signature OURS = new Signature("0a0b0c0d");

    private Activity game;
    private File apkFile;

    /**
     * Polls the condition up to 250 times with 20 ms sleeps, about 5 s, idling the main looper
     * each round. It idles once more at the end, so work posted in the last round also runs.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        // Storage starts writable; one test later removes it to reach the unwritable branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed package's signatures are what the downloaded archive is compared with.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[]{OURS};
        // The download is expected in the app's external Download folder as the package name plus
        // .apk.
        apkFile = new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), PKG + ".apk");
        // Each test is a fresh process: a new SDK, and FileProvider's roots for this test's files folder.
        ReflectionHelpers.setStaticField(BSSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Starts init with a newer version on the server and returns the update dialog it shows. */
    private AlertDialog initWithNewerVersion() throws Exception {
        // Version 2 is above the installed one (the check sends version_code 1), so init must
        // offer the update.
        Backend.setLatestVersion(PKG, 2, APK);
        BSSDK.getInstance().init(game);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("大小:0.02MB"));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Tells the package manager what the file at apkFile parses to. Without it, the download is
     * not a package at all.
     */
    private void registerArchive(String packageName, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signature};
        shadowOf(game.getPackageManager()).setPackageArchiveInfo(apkFile.getAbsolutePath(), archive);
    }

    /** Clicks "立即更新" and waits for the download to end in a toast. */
    private void update(AlertDialog dialog) throws Exception {
        // Reset so the wait below ends only on a toast from this download.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /** The failure toast and a new update dialog. */
    private void assertFailedAndAskedAgain(AlertDialog first) {
        // A refused or failed download must toast the failure, show a new update dialog instance
        // and start no installer activity.
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertEquals("发现新版本", shadowOf(again).getTitle().toString());
        assertTrue(again.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void matchingPackageDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        AlertDialog dialog = initWithNewerVersion();
        registerArchive(PKG, OURS);
        update(dialog);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The whole package was written to apkFile.
        assertEquals(APK.length, apkFile.length());

        ProgressDialog progress = null;
        // Keeps the last ProgressDialog shown, which is the download's.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                progress = (ProgressDialog) shown;
            }
        }
        assertEquals("正在下载更新包", shadowOf(progress).getTitle().toString());
        assertEquals(APK.length, progress.getMax());
        // Progress was reported at least once during the download.
        assertTrue(progress.getProgress() > 0);
        // Idling a simulated second runs any delayed main-looper work; after that, the progress
        // dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());

        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the FileProvider authority <package>.provider, not
        // a file path. The read-permission flag lets it open the file.
        assertEquals("content://" + PKG + ".provider/download/" + PKG + ".apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void foreignPackagesAreRefusedAndTheDialogComesBack() throws Exception {
        AlertDialog dialog = initWithNewerVersion();
        // Not a package at all.
        update(dialog);
        assertFailedAndAskedAgain(dialog);
        // A file that is not a package is not left behind.
        assertFalse(apkFile.exists());

        // Another package name with our signature.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The retry uses the replacement dialog. An archive with another package name but the
        // installed signature is still refused.
        registerArchive("com.other.game", OURS);
        update(dialog);
        assertFailedAndAskedAgain(dialog);

        // Our name, another signature.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The right name with a different signature is refused too.
        registerArchive(PKG, new Signature("0f0e0d0c"));
        update(dialog);
        assertFailedAndAskedAgain(dialog);
    }

    @Test
    public void failedDownloadOrUnwritableStorageAsksAgain() throws Exception {
        AlertDialog dialog = initWithNewerVersion();
        // The server no longer has the package.
        Backend.reset();
        // With the backend reset the package is no longer served, so the download itself fails.
        update(dialog);
        assertFailedAndAskedAgain(dialog);

        // The package arrives but cannot be saved.
        Backend.setLatestVersion(PKG, 2, APK);
        registerArchive(PKG, OURS);
        // A directory at apkFile's path makes saving the downloaded bytes fail.
        assertTrue(apkFile.mkdirs());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        update(dialog);
        assertFailedAndAskedAgain(dialog);

        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With storage removed, the unwritable-storage toast appears and a new update dialog is
        // shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        update(dialog);
        assertEquals("外存储器状态不可写入", ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void slowServerStillOffersTheUpdate() throws Exception {
        // The backend delays its answers by 1500 ms; the check must still offer the update within
        // the 5 s wait.
        Backend.answerAfter(1500);
        initWithNewerVersion();
    }

    @Test
    public void noHigherVersionShowsNothing() throws Exception {
        Backend.setLatestVersion(PKG, 1, APK);
        BSSDK.getInstance().init(game);
        // Waits for the upgrade request, then gives a dialog 200 ms and an idle to appear before
        // asserting that none did.
        waitFor(() -> Backend.requests().contains("/bs/sdk_upgrade"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The request carries the package name and the installed version code 1.
        assertEquals(PKG, Backend.sent("/bs/sdk_upgrade").get("package_name"));
        assertEquals("1", Backend.sent("/bs/sdk_upgrade").get("version_code"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
