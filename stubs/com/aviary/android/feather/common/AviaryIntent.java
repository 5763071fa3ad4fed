/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: the intent that starts its
 * content service (explicit, as services must be started on newer Android).
 */
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

import com.aviary.android.feather.cds.AviaryCdsService;

public class AviaryIntent {

	public static Intent createCdsInitIntent(Context context, String apiSecret, String billingPublicKey) {
		return new Intent(context, AviaryCdsService.class);
	}
}
