package dk.alririo.bmp.bicore.adapters;

/**
 * Common type of the cursor adapters, whichever platform constructor they use.
 */
public interface ICursorAdapter
{
}
