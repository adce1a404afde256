package dk.alririo.weathernews.portapp.models;

/**
 * A model that can return its name in a given language.
 */
public interface IBmpModelLocalization {
    /**
     * Get the string for the specified locale
     *
     * @param language Specified language code
     * @return the string respectively to the language code
     *
     */
    String getName(String language);
}
