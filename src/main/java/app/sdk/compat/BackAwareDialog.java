/*
 * A dialog that routes the back button to its owner. The constructor that was used sets both mode
 * and owner: an AuthFragment owner gets mode 0, and an ActionModePreDrawListener owner gets mode 1
 * with a constant theme resource. onBackPressed branches on mode, so the cast of owner matches the
 * type that constructor stored.
 */
package app.sdk.compat;

import android.content.Context;

import ui.payment.flow.ActionModePreDrawListener;

public final class BackAwareDialog extends o3.d_2 {
    // 0 for an AuthFragment owner, 1 for an ActionModePreDrawListener owner.
    public final int mode;
    public final o3.e_2 owner;

    public BackAwareDialog(AuthFragment authFragment, Context context, int themeResId) {
        super(context, themeResId);
        this.mode = 0;
        this.owner = authFragment;
    }

    @Override
    public final void onBackPressed() {
        switch (this.mode) {
            // AuthFragment handles back itself; super.onBackPressed is not called on this path.
            case 0:
                ((AuthFragment) this.owner).handleBackPressed();
                return;
            default:
                {
                    ActionModePreDrawListener fragment = (ActionModePreDrawListener) this.owner;
                    // Web history is walked back first. Only when none is left does the dialog
                    // take the default back action.
                    if (fragment.getBinding().webContainer.webView.canGoBack()) {
                        fragment.getBinding().webContainer.webView.goBack();
                    } else {
                        // super runs before onClosed, so the view model is told of the close only
                        // after the default back handling.
                        super.onBackPressed();
                        fragment.getViewModel().onClosed();
                    }
                    return;
                }
        }
    }

    public BackAwareDialog(ActionModePreDrawListener actionModePreDrawListener, Context context) {
        super(context, 2131887272);
        this.mode = 1;
        this.owner = actionModePreDrawListener;
    }
}
