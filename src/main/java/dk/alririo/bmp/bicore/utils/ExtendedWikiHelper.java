package dk.alririo.bmp.bicore.utils;

/**
 * Holds where the wiki content finds the media files saved on the device.
 */
public class ExtendedWikiHelper {

	public static String INTERNAL_IMAGES_PATH = "";
}
