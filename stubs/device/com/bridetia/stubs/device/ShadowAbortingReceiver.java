// Stands in for the device's BroadcastReceiver.abortBroadcast: Robolectric's stops the ordered
// broadcast but leaves getAbortBroadcast() false, which the game's push receivers read; this one
// sets that too, as a device does. Install it with @Config(shadows = ShadowAbortingReceiver.class).
package com.bridetia.stubs.device;

import android.content.BroadcastReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(BroadcastReceiver.class)
public class ShadowAbortingReceiver extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver real;

	@Implementation
	@Override
	protected void abortBroadcast() {
		super.abortBroadcast();
		real.getPendingResult().abortBroadcast();
	}
}
