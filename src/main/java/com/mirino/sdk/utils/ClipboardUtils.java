/*
 * Reads and writes the system clipboard's primary clip as plain text, a Uri or an Intent, always
 * going through the activity held by BSSDK.getInstance(), so that activity must exist before any
 * call. Each getter looks only at the first item of the primary clip. When there is no clip or no
 * item, the text getter returns an empty string, the Uri getter an empty Uri and the Intent getter
 * null.
 */
package com.mirino.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirino.sdk.BSSDK;

/**
 * 剪切板
 */

public class ClipboardUtils {

    /**
     * Throwing here keeps the class static-only, so even reflective construction fails.
     */
    private ClipboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void copyText(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static CharSequence getClipText() {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // coerceToText yields text even when the first item holds a Uri or an Intent rather
            // than plain text.
            return clipData.getItemAt(0).coerceToText(BSSDK.getInstance().getActivity());
        }
        return "";
    }

    public static Uri getClipUri() {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // A first item holding only text gives null here, not the empty-Uri fallback below.
            return clipData.getItemAt(0).getUri();
        }
        return Uri.parse("");
    }

    public static void copyUri(Uri uri) {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Passing the content resolver lets ClipData take the clip's MIME type from the Uri.
        ClipData clip = ClipData.newUri(BSSDK.getInstance().getActivity().getContentResolver(), "uri", uri);
        cm.setPrimaryClip(clip);
    }

    public static void copyIntent(Intent intent) {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newIntent("intent", intent);
        cm.setPrimaryClip(clip);
    }

    //返回第一项的Intent
    public static Intent getClipIntent() {
        ClipboardManager cm = (ClipboardManager) BSSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            return clipData.getItemAt(0).getIntent();
        }
        return null;
    }


}
