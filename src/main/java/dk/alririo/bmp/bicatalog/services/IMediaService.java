package dk.alririo.bmp.bicatalog.services;

/**
 * A service that downloads the media not synced yet.
 */
public interface IMediaService
{
	void startDownloadMedias(int maxWidth, int maxHeight);
}
