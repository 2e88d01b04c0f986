package com.sydador.infoneige.laval.model;

/**
 * Body of the create-user request.
 */
public class CreateUserRequest {

    private int platform;

    public CreateUserRequest(int platform) {
        this.platform = platform;
    }
}
