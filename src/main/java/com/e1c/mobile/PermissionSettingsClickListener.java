/*
 * A dialog button handler that opens a vendor-specific permission editor screen for this app,
 * identified by its uid and package name, and then cancels the dialog.
 */
package com.e1c.mobile;

import android.content.DialogInterface;
import android.content.Intent;

public final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    public final App this$0;

    public PermissionSettingsClickListener(App app) {
        this.this$0 = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_package_uid", android.os.Process.myUid());
        App app = this.this$0;
        intent.putExtra("extra_pkgname", app.getPackageName());
        intent.setFlags(268435456);
        app.startActivity(intent);
        // The dialog is cancelled after starting the activity whichever button was pressed, since
        // which is not read.
        dialog.cancel();
    }
}
