package com.quavatro.cyvozo.business.login.model;

/**
 * The answer of a login request: the model (the logged-in account) with the request's error code
 * and message.
 */
public class LoginResponse<E> extends JsonModelResponse<E> {

    public LoginResponse(Class<E> modelClass) {
        super(modelClass);
    }

    public E getResult() {
        return getModel();
    }
}
