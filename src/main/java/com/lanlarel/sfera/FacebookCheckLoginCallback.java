/*
 * Keeps a login checkbox in step with the login outcome. Success ticks it, and failure unticks it
 * and shows a login error toast.
 */
package com.lanlarel.sfera;

import android.widget.CheckBox;
import android.widget.Toast;

final class FacebookCheckLoginCallback implements LoginCallback {
  private FacebookCheckClickListener owner;
  private final CheckBox checkBox;
  
  FacebookCheckLoginCallback(FacebookCheckClickListener owner, CheckBox checkBox) {
    this.owner = owner;
    this.checkBox = checkBox;
  }
  
  @Override
  public final void onSuccess() {
    checkBox.setChecked(true);
  }
  
  @Override
  public final void onFailure() {
    checkBox.setChecked(false);
    Toast.makeText(owner.activity.getApplicationContext(), R.string.facebook_login_error, 
      Toast.LENGTH_SHORT).show();
  }
}
