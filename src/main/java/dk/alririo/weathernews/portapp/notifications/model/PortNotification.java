/*
 * Serializable notification payload holding one port code, passed as an intent extra.
 */
package dk.alririo.weathernews.portapp.notifications.model;

import java.io.Serializable;

public class PortNotification implements Serializable {

    public String portCode;

}
