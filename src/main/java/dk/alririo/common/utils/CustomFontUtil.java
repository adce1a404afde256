package dk.alririo.common.utils;

/**
 * Fonts the custom-font widgets can be given through their customFont attribute.
 */
public class CustomFontUtil {

    public enum Font {
        LIGHT(7);

        private final int value;

        Font(int value) {
            this.value = value;
        }

        /**
         * Returns the font whose attribute value is given, or LIGHT when none has it.
         */
        public static Font get(int value) {
            // Any unmatched value, such as 0 for an absent attribute, falls back to LIGHT, so this
            // never returns null.
            for (Font font : values()) {
                if (font.value == value) {
                    return font;
                }
            }
            return LIGHT;
        }
    }
}
