/* Robolectric host fix: lets the real android.widget.TabHost run (Robolectric's own shadow never adds the tabs or starts their screens). */
package com.norlera.android.lafontaine.shadow;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
/**
 * No method is replaced, so the real TabHost code runs.
 */
@Implements(android.widget.TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
	/**
	 * An empty shadow, so TabSpec runs its real code too.
	 */
	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpecShadow {}
}
