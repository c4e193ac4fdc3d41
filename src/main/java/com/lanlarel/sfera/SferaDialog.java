/*
 * Wraps an AlertDialog in three shapes. The first is a message with optional positive and negative
 * buttons, reported through PromptClickListener. The second is a custom content view with optional
 * buttons, reported through ConfirmClickListener. The third is a message with a single OK button,
 * reported through DismissClickListener. Each listener gets this wrapper and the caller's
 * ResultCallback. The dialog is built in the constructor, so show, dismiss and getNegativeButton
 * act on that one instance.
 */
package com.lanlarel.sfera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class SferaDialog {
  private AlertDialog dialog;
  /**
   * Package-visible flag that the listeners given this wrapper may use; this class never sets it.
   */
  boolean cancelled;
  
  SferaDialog(Context context, int titleId, int messageId, boolean cancelable, 
      int positiveButtonId, int negativeButtonId, ResultCallback callback) {
    this(context, titleId, context.getResources().getString(messageId), cancelable, 
      positiveButtonId, negativeButtonId, callback);
  }
  
  SferaDialog(Context context, int titleId, String message, boolean cancelable, 
      int positiveButtonId, int negativeButtonId, ResultCallback callback) {
    DialogInterface.OnClickListener listener = new PromptClickListener(this, callback);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    
    builder.setTitle(titleId);
    builder.setMessage(message);
    
    // A button id of 0 means the button is left out. For example, passing 0 and 0 gives a dialog
    // with no buttons.
    if (positiveButtonId != 0) {
      builder.setPositiveButton(positiveButtonId, listener);
    }
    
    if (negativeButtonId != 0) {
      builder.setNegativeButton(negativeButtonId, listener);
    }
    
    builder.setCancelable(cancelable);
    
    // A cancel listener is installed only when back-press cancelling is allowed, so non-cancelable
    // dialogs report only button presses.
    if (cancelable) {
      builder.setOnCancelListener(new PromptCancelListener(this, callback));
    }
    
    dialog = builder.create();
  }
  
  SferaDialog(Context context, int titleId, View contentView, boolean cancelable, 
      int positiveButtonId, int negativeButtonId, ResultCallback callback) {
    DialogInterface.OnClickListener listener = new ConfirmClickListener(this, callback);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    
    builder.setTitle(titleId);
    builder.setView(contentView);
    
    if (positiveButtonId != 0) {
      builder.setPositiveButton(positiveButtonId, listener);
    }
    
    if (negativeButtonId != 0) {
      builder.setNegativeButton(negativeButtonId, listener);
    }
    
    builder.setCancelable(cancelable);
    
    if (cancelable) {
      builder.setOnCancelListener(new ConfirmCancelListener(this, callback));
    }
    
    dialog = builder.create();
  }
  
  SferaDialog(Context context, int titleId, int messageId, ResultCallback callback) {
    this(context, titleId, context.getResources().getString(messageId), callback);
  }
  
  /**
   * This dialog is always cancelable, and its cancel goes to ChoiceCancelListener rather than a
   * prompt or confirm cancel listener.
   */
  SferaDialog(Context context, int titleId, String message, ResultCallback callback) {
    DialogInterface.OnClickListener listener = new DismissClickListener(this, callback);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    
    builder.setTitle(titleId);
    builder.setMessage(message);
    builder.setNeutralButton(R.string.ok, listener);
    builder.setCancelable(true);
    builder.setOnCancelListener(new ChoiceCancelListener(this, callback));
    
    dialog = builder.create();
  }
  
  final void show() {
    dialog.show();
  }
  
  final void dismiss() {
    dialog.dismiss();
  }
  
  /**
   * Returns null when no negative button was configured.
   */
  final Button getNegativeButton() {
    return dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
  }
}
