/* Robolectric host fix: each Context gets a LocationManager whose shadow keeps providers and fixes of its own; on a phone they all front one location service, so every context answers the application's. */
package com.norlera.android.lafontaine.shadow;

import android.content.Context;
import android.content.ContextWrapper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class OneLocationServiceShadow extends ShadowContextImpl {

	@RealObject
	private Context context;

	@Implementation
	@Override
	protected Object getSystemService(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// The application's own base context is left out, because sending it to
		// app.getSystemService would come back here without end. Before an application exists,
		// every context keeps its own service.
		if (Context.LOCATION_SERVICE.equals(name) && app != null && ((ContextWrapper) app).getBaseContext() != context) {
			return app.getSystemService(name);
		}
		return super.getSystemService(name);
	}
}
