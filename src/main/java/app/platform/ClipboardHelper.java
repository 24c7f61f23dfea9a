/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "text", using the
 * context AppContextHolder keeps; it replaces any earlier primary clip.
 */
package app.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    public static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
