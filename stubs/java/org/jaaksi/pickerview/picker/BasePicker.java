// Stand-in for PickerView's BasePicker: a picker shown in an AlertDialog; OK confirms the choice.
package org.jaaksi.pickerview.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class BasePicker {
    protected final Context context;
    private Dialog dialog;

    protected BasePicker(Context context) {
        this.context = context;
    }

    protected abstract View createView();

    protected abstract void onConfirm();

    public Dialog dialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setView(createView())
                    .setPositiveButton(android.R.string.ok, (d, which) -> onConfirm())
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        return dialog;
    }

    public void show() {
        dialog().show();
    }
}
