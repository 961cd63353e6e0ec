package com.norlera.android.lafontaine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * The app's tab widget: taps on a tab go to the app's TabHost, and a tab can be shown as selected
 * without switching to it.
 */
public class TabWidget extends android.widget.TabWidget {

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// addView appends, so the new tab is the last one; its index is fixed here for the
		// listener.
		final int index = getTabCount() - 1;
		child.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ViewParent parent = getParent();
				// Walks up to the nearest app TabHost; without one, the tap does nothing.
				while (parent != null && !(parent instanceof TabHost)) {
					parent = parent.getParent();
				}
				if (parent != null) {
					((TabHost) parent).tabClicked(index);
				}
			}
		});
	}

	/**
	 * Marks the tab select as selected and the tab deselect as not, leaving the current tab as it
	 * is.
	 */
	public void focusCurrentTabWithoutModifyingCurrentTab(int select, int deselect) {
		// Deselect runs first, so when select equals deselect the tab ends up selected.
		getChildTabViewAt(deselect).setSelected(false);
		getChildTabViewAt(select).setSelected(true);
	}
}
