/*
 * Looks up the spinners and the frame for a DriverRegister by id and assigns them to its fields,
 * using the window's decor view as the root unless another view is given. A missing view or a view
 * of the wrong type makes the lookup fail. unbind nulls the same fields and forgets the target.
 */
package com.taldatec.wasalni_driver;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DriverRegister_ViewBinding implements Unbinder {
  private DriverRegister target;

  @UiThread
  public DriverRegister_ViewBinding(DriverRegister target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriverRegister_ViewBinding(DriverRegister target, View source) {
    this.target = target;

    target.spinnerGender = Utils.findRequiredViewAsType(source, R.id.spinner_gender, "field 'spinnerGender'", Spinner.class);
    target.spinnerGovernate = Utils.findRequiredViewAsType(source, R.id.spinner_governorate, "field 'spinnerGovernate'", Spinner.class);
    target.spinnerMarkaz = Utils.findRequiredViewAsType(source, R.id.spinner_markaz, "field 'spinnerMarkaz'", Spinner.class);
    target.marakzFrame = Utils.findRequiredViewAsType(source, R.id.marakzFrame, "field 'marakzFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverRegister target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerGender = null;
    target.spinnerGovernate = null;
    target.spinnerMarkaz = null;
    target.marakzFrame = null;
  }
}
