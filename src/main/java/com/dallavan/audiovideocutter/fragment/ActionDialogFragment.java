/*
 * Shows a dialog of four file actions (rename, delete, share, detail) and forwards the tapped one
 * to a FileActionListener before closing. The listener comes from newInstance, or from the parent
 * fragment when the system has recreated the dialog. The list fragments open it through
 * getChildFragmentManager, which makes them the parent that receives these callbacks.
 */
package com.dallavan.audiovideocutter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * The listener is held in a field, not the bundle; after recreation it is the fragment whose
   * child fragment manager shows this dialog.
   */
  public static ActionDialogFragment newInstance(String fileName, FileActionListener listener) {
    ActionDialogFragment result = new ActionDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("file_name", fileName);
    result.setArguments(bundle);
    result.listener = listener;
    return result;
  }

  private FileActionListener listener;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // After recreation the field is null, so the parent fragment must implement FileActionListener
    // or this cast throws.
    if (listener == null) {
      listener = (FileActionListener) getParentFragment();
    }
    // The inflated layout must contain all four action ids, because each one is looked up and
    // routed to onClick below.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_action, null);
    view.findViewById(R.id.action_rename).setOnClickListener(this);
    view.findViewById(R.id.action_delete).setOnClickListener(this);
    view.findViewById(R.id.action_share).setOnClickListener(this);
    view.findViewById(R.id.action_detail).setOnClickListener(this);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
    builder.setView(view);
    return builder.create();
  }

  @Override
  public void onClick(View v) {
    // An unmatched id calls no listener method, but the dialog is still dismissed.
    switch (v.getId()) {
      case R.id.action_delete:
        listener.onDelete();
        break;
      case R.id.action_detail:
        listener.onDetail();
        break;
      case R.id.action_rename:
        listener.onRename();
        break;
      case R.id.action_share:
        listener.onShare();
        break;
      default:
        break;
    }
    // Every click closes the dialog, so one tap runs at most one action.
    dismiss();
  }

  /**
   * BaseListFragment implements this and applies each action to the row stored in its
   * selectedPosition.
   */
  public interface FileActionListener {

    void onDelete();

    void onRename();

    void onShare();

    void onDetail();
  }
}
