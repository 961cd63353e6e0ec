/* Robolectric host fix: Robolectric's Activity shadow keeps a parent of its own, so a screen that an ActivityGroup starts would see getParent() == null; this answers the parent the platform gave it. Its managed dialogs also skip the dialog's onCreate before onPrepareDialog (so an AlertDialog's own views are not there yet) and prepare only once; these run the platform's showDialog/dismissDialog/removeDialog, for screens and for tab groups (ActivityGroup) alike. */
package com.norlera.android.lafontaine.shadow;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		// Robolectric's own parent is tried first; only when it is null does the platform's
		// mParent field answer, which is set when an ActivityGroup starts this screen.
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// @Direct runs the platform's Activity.showDialog and not this shadow, so the dialog is
		// created before onPrepareDialog and is prepared on every show.
		return Reflector.reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		Reflector.reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Reflector.reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	/**
	 * ActivityGroup instances get this shadow, not the one above, so the same three calls must be
	 * routed to the platform here too.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityGroup {

		@RealObject
		private ActivityGroup group;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return Reflector.reflector(ManagedDialogs.class, group).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void dismissDialog(int id) {
			Reflector.reflector(ManagedDialogs.class, group).dismissDialog(id);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			Reflector.reflector(ManagedDialogs.class, group).removeDialog(id);
		}
	}

	/**
	 * Typed for Activity, so a screen and an ActivityGroup both reach the same platform methods.
	 */
	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
