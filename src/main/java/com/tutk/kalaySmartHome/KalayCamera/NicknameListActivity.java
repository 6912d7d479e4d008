package com.tutk.kalaySmartHome.KalayCamera;

/**
 * Holds the gallery mode value that GridViewGalleryActivity compares its "mode" extra with.
 */
public class NicknameListActivity {

	public static final int GALLERY_VIDEO = 1;
}
