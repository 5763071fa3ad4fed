/*
 * Stand-in for the Aviary photo-editor SDK, which no registry serves: the editor screen under the
 * package of the SDK's older versions (the old-version classes start it by this name); it is the same
 * editor as com.aviary.android.feather.sdk.FeatherActivity.
 */
package com.aviary.android.feather;

public class FeatherActivity extends com.aviary.android.feather.sdk.FeatherActivity {
}
