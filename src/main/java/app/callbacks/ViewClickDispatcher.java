/*
 * Shared click listener whose kind picks the target it drives. It opens PpsAdActivity or
 * OAIDMoreSettingActivity from the settings screens and asks for confirmation before an OAID
 * reset. It forwards a dialog controller's button messages and sets w before calling finish on an
 * overlay's b. It swaps a calendar's g between 1 and 2, clears a text field, shows a dropdown,
 * toggles password masking, or cancels a CancelableDialog. The target is cast in each branch, so
 * the constructor's kind must match its type.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.opendevice.open.OAIDMoreSettingActivity;
import com.huawei.opendevice.open.OAIDSettingActivity;
import com.huawei.opendevice.open.PpsAdActivity;

import dialogs.CancelableDialog;
import widgets.IconTintHelper;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                if (view.getId() == R.id.btn_develop_center) {
                    OAIDMoreSettingActivity oAIDMoreSettingActivity = (OAIDMoreSettingActivity) obj;
                    oAIDMoreSettingActivity.startActivity(new Intent(oAIDMoreSettingActivity, PpsAdActivity.class));
                    return;
                }
                return;
            case 1:
                lw.a("OAIDSettingActivity", "onclick");
                int id = view.getId();
                OAIDSettingActivity oAIDSettingActivity = (OAIDSettingActivity) obj;
                // Only these two view ids react, and a click on any other view does nothing.
                if (id == R.id.limit_oaid_btn) {
                    int i = OAIDSettingActivity.O0;
                    String string = oAIDSettingActivity.getString(R.string.opendevice_reset_oaid_title);
                    String string2 = oAIDSettingActivity.getString(R.string.opendevice_reset_oaid_message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(oAIDSettingActivity);
                    // Nothing is reset here; the reset is left to the kind-0 DialogClickListener
                    // on the confirm button, and the cancel button gets a DismissClickListener.
                    builder.setTitle(string).setMessage(string2).setPositiveButton(oAIDSettingActivity.getString(R.string.opendevice_confirm), new DialogClickListener(0, oAIDSettingActivity)).setNegativeButton(oAIDSettingActivity.getString(R.string.opendevice_cancel), new DismissClickListener()).show().getButton(-1).requestFocus();
                    return;
                } else if (view.getId() == R.id.item_more_btn) {
                    oAIDSettingActivity.startActivity(new Intent(oAIDSettingActivity, OAIDMoreSettingActivity.class));
                    return;
                } else {
                    return;
                }
            case 2:
                androidx.appcompat.app.e_2 controller = (androidx.appcompat.app.e_2) obj;
                Button button = controller.h_3;
                Message message = null;
                Message message2;
                // A copy of message k is sent only when the clicked view is button i and k is set.
                // Message.obtain makes that copy, so k itself is never sent and stays available
                // for later clicks.
                if (view == controller.i && (message2 = controller.k) != null) {
                    message = Message.obtain(message2);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Whichever view was clicked, message 1 carrying the controller's b is then
                // obtained from z and sent.
                controller.z.obtainMessage(1, controller.b).sendToTarget();
                return;
            case 3:
                com.google.android.gms.ads.internal.overlay.b_2 overlay = (com.google.android.gms.ads.internal.overlay.b_2) obj;
                overlay.w = 2;
                overlay.b.finish();
                return;
            case 4:
                com.google.android.material.datepicker.j_2 calendar = (com.google.android.material.datepicker.j_2) obj;
                int i2 = calendar.g;
                // g alternates through k: g=2 calls k(1), g=1 calls k(2), and any other value
                // changes nothing.
                if (i2 == 2) {
                    calendar.k(1);
                    return;
                } else if (i2 == 1) {
                    calendar.k(2);
                    return;
                } else {
                    return;
                }
            case 5:
                com.google.android.material.datepicker.k_2 datePicker = (com.google.android.material.datepicker.k_2) obj;
                Button headerToggle = datePicker.I;
                datePicker.n();
                throw null;
            case 6:
                com.google.android.material.textfield.n_2 endIconDelegate = (com.google.android.material.textfield.f_2) obj;
                // A null Editable skips only the clearing; the icon state is refreshed either way.
                Editable text = endIconDelegate.a.getEditText().getText();
                if (text != null) {
                    text.clear();
                }
                TextInputLayout textInputLayout = endIconDelegate.a;
                IconTintHelper.refreshIconState(textInputLayout, textInputLayout.e0, textInputLayout.B0);
                return;
            case 7:
                com.google.android.material.textfield.m_2 dropdownDelegate = (com.google.android.material.textfield.m_2) obj;
                com.google.android.material.textfield.m_2.d(dropdownDelegate, (AutoCompleteTextView) dropdownDelegate.a.getEditText());
                return;
            case 8:
                com.google.android.material.textfield.s_2 passwordDelegate = (com.google.android.material.textfield.s_2) obj;
                EditText editText = passwordDelegate.a.getEditText();
                if (editText != null) {
                    // The selection end is saved before the transformation method changes and
                    // restored afterwards. Restoring is skipped when it is -1, which
                    // getSelectionEnd returns when there is no selection.
                    int selectionEnd = editText.getSelectionEnd();
                    // When s_2.d returns true, the transformation is removed and plain text shows;
                    // otherwise the password mask is applied.
                    if (com.google.android.material.textfield.s_2.d(passwordDelegate)) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }
                    TextInputLayout textInputLayout2 = passwordDelegate.a;
                    IconTintHelper.refreshIconState(textInputLayout2, textInputLayout2.e0, textInputLayout2.B0);
                    return;
                }
                return;
            default:
                CancelableDialog dialog = (CancelableDialog) obj;
                // Only a cancelable dialog that is currently showing reacts to the click.
                if (dialog.cancelable && dialog.isShowing()) {
                    // The styled attribute is read from the theme once, defaulting to true when it
                    // is absent. closeOnTouchOutsideSet then caches the result so later clicks
                    // skip the lookup.
                    if (!dialog.closeOnTouchOutsideSet) {
                        TypedArray obtainStyledAttributes = dialog.getContext().obtainStyledAttributes(new int[]{16843611});
                        dialog.closeOnTouchOutside = obtainStyledAttributes.getBoolean(0, true);
                        obtainStyledAttributes.recycle();
                        dialog.closeOnTouchOutsideSet = true;
                    }
                    // cancel runs only when the cached closeOnTouchOutside value is true.
                    if (dialog.closeOnTouchOutside) {
                        dialog.cancel();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
