package dk.alririo.bmp.biauthentication.v20;

/**
 * Marks the classes that talk to version 2.0 of the authentication service.
 */
public @interface V20 {
}
