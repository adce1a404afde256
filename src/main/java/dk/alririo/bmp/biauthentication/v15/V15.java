package dk.alririo.bmp.biauthentication.v15;

/**
 * Marks the classes that talk to version 1.5 of the authentication service.
 */
public @interface V15 {
}
