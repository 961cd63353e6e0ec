/* Robolectric host fix: Robolectric's Activity shadows call onPrepareDialog only when a managed dialog is created; the platform calls it on every showDialog, so a dialog shown again would keep its old text. */
package com.norlera.android.lafontaine.shadow;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Activity.class)
public class PreparedDialogShadow extends ChildActivityShadow {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		prepareAgain(this, activity, id, args);
		return super.showDialog(id, args);
	}

	static void prepareAgain(ShadowActivity shadow, Activity activity, int id, Bundle args) {
		Dialog dialog = shadow.getDialogById(id);
		if (dialog != null) {
			ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityGroup {

		@RealObject
		private ActivityGroup group;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			prepareAgain(this, group, id, args);
			return super.showDialog(id, args);
		}
	}
}
