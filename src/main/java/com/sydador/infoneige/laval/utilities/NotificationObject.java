/*
 * Plain holder for a notification's title, message and action, with public mutable fields set by
 * the constructor in title, message, action order.
 */
package com.sydador.infoneige.laval.utilities;

public class NotificationObject {

    public String message;
    public String title;
    public String action;

    public NotificationObject(String title,
                              String message,
                              String action) {
        this.title = title;
        this.message = message;
        this.action = action;
    }
}
