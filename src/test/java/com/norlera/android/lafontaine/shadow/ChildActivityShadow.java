/* Robolectric host fix: Robolectric's Activity shadow keeps a parent of its own, so a screen that an ActivityGroup starts would see getParent() == null; this answers the parent the platform gave it. Also: Robolectric prepares a managed dialog only when it creates it; the platform runs onPrepareDialog on every showDialog. */
package com.norlera.android.lafontaine.shadow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle bundle) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, bundle));
		}
		return super.showDialog(id, bundle);
	}
}
