package com.sydador.infoneige.laval.model;

/**
 * Body of the request that saves the user's push notification token.
 */
public class SaveUserNotificationTokenRequest {

    private String token;

    public SaveUserNotificationTokenRequest(String token) {
        this.token = token;
    }
}
