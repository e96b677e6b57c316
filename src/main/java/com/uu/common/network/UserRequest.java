package com.uu.common.network;

/**
 * Requests made for a user of a service: the service names its base url and whether the user
 * is signed in.
 */
public abstract class UserRequest extends SafeRequest {

    protected abstract boolean isAuthorized();

    protected abstract String getBaseUrl();
}
