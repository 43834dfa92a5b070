/*
 * Asks for a name in an alert dialog that holds one single-line text field, prefilled with the
 * default text and fully selected so typing replaces it. Only the OK button reaches the callback,
 * with the text exactly as typed, possibly empty; Cancel closes the dialog without a call. Callers
 * must check the value themselves.
 */
package com.dallavan.audiovideocutter.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

/**
 * Shows a dialog that asks for a name (for a new or renamed file).
 */
public class DialogUtils {

    /** Receives the text entered when the user confirms. */
    public interface SaveCallback {
        void onSave(String name);
    }

    public static void showInputDialog(Context context, String title, String defaultText, final SaveCallback callback) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(defaultText);
        editText.selectAll();

        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed untrimmed, so a name made only of spaces is not empty
                        // here.
                        callback.onSave(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
