/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: its content service, which
 * downloads effect and sticker packs. The stand-in editor has no packs, so the service stops at once.
 */
package com.aviary.android.feather.cds;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AviaryCdsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
