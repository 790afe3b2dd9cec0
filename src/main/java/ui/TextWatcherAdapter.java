/*
 * One TextWatcher class serves three uses chosen by $kind, with _this as the target. Kind 0 copies
 * every text change into a Presenter's input state and refreshes the presenter. Kind 1 acts after
 * a change on an f_2 object. Any other kind updates a TextInputLayout after the change.
 * beforeTextChanged does nothing for any kind.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;

import actions.StateAction;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.f_2;
import viewstate.TextInputState;

public final class TextWatcherAdapter implements TextWatcher {
    /**
     * This value must match the type of _this: 0 needs a Presenter, 1 an f_2, and every other
     * value a TextInputLayout, or the casts throw ClassCastException.
     */
    public final int $kind;

    public final Object _this;

    public TextWatcherAdapter(int i10, Object _this) {
        this.$kind = i10;
        this._this = _this;
    }

    private final void afterTextChanged$lambda$2(Editable editable) {
    }

    private final void beforeTextChanged$lambda$1(int i10, int i11, int i12, CharSequence charSequence) {
    }

    private final void beforeTextChanged$lambda$5(int i10, int i11, int i12, CharSequence charSequence) {
    }

    private final void onTextChanged$lambda$0(int i10, int i11, int i12, CharSequence charSequence) {
    }

    private final void onTextChanged$lambda$3(int i10, int i11, int i12, CharSequence charSequence) {
    }

    private final void onTextChanged$lambda$4(int i10, int i11, int i12, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.$kind) {
            case 0:
                return;
            case 1:
                // Nothing to update while a suffix text is shown.
                if (((f_2) this._this).a.getSuffixText() != null) {
                    return;
                }
                ((f_2) this._this).e(f_2.d((f_2) this._this));
                return;
            default:
                ((TextInputLayout) this._this).t(!((TextInputLayout) this._this).c1, false);
                if (((TextInputLayout) this._this).l) {
                    ((TextInputLayout) this._this).m(editable.length());
                }
                if (((TextInputLayout) this._this).s) {
                    ((TextInputLayout) this._this).u(editable.length());
                    return;
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i10, int i11, int i12) {
        int kind = this.$kind;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i10, int i11, int i12) {
        int i13 = this.$kind;
        if (i13 == 0) {
            TextInputState inputState = ((Presenter) this._this).getInputState();
            // String.valueOf turns a null sequence into the text null rather than throwing.
            String text = String.valueOf(charSequence);
            // The state is updated before refresh is called, so the refresh sees the new text.
            inputState.update(new StateAction(inputState, 13, text));
            ((Presenter) this._this).refresh();
        }
    }
}
