package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.Collections;

/**
 * Launcher shortcuts. They open the app through its own link {@code chayns://selecttapp?...},
 * which the main activity handles for the action {@code INTENT_ACTION_CHAYNS_PROTOCOL}.
 */
public final class ShortcutBuilder {

    private static final String ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
    private static final String SCAN_SHORTCUT_ID = "shortcut_scan_qr";

    private ShortcutBuilder() {
    }

    private static Intent createIntent(Context context, Uri data) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The action must match what the main activity handles for the link.
        Intent intent = new Intent(ACTION_CHAYNS_PROTOCOL, data);
        if (launch != null && launch.getComponent() != null) {
            // The launcher activity is the explicit target; without one, the intent is at least
            // limited to this package.
            intent.setComponent(launch.getComponent());
        } else {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }

    /** Asks the launcher to pin a shortcut that opens this tapp; nothing for a null tab. */
    public static void createShortcut(Tab tab) {
        Context context = SlitteApp.getAppContext();
        // A null tab or a launcher that can't pin ends here without notice.
        if (tab == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        // A tab without text is labelled with the location name.
        CharSequence label = tab.getText() != null ? tab.getText() : context.getString(R.string.location_name);
        Uri data = Uri.parse("chayns://selecttapp?TappID=" + tab.getTappID());
        // The id depends only on the tapp id, so the same tapp always gets the same shortcut id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "tapp_" + tab.getTappID())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, R.drawable.icon_286x286))
                .setIntent(createIntent(context, data))
                .build();
        // With no callback, the app doesn't learn whether the user pinned it.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /** Publishes the app's own launcher shortcut: open the QR scanner. */
    public static void createAppFlag() {
        Context context = SlitteApp.getAppContext();
        Uri data = Uri.parse("chayns://selecttapp?tappAction=scan_qr");
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SCAN_SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.shortcut_scan_qr))
                .setIcon(IconCompat.createWithResource(context, R.drawable.qr_scanner_logo))
                .setIntent(createIntent(context, data))
                .build();
        // Replaces every dynamic shortcut the app published with this one.
        ShortcutManagerCompat.setDynamicShortcuts(context, Collections.singletonList(shortcut));
    }
}
