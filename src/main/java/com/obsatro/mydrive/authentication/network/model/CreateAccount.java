/*
 * Request body that Gson turns into JSON. Each SerializedName fixes the JSON key regardless of the
 * field name, so renaming a field does not change what is sent. All fields are final and set once
 * in the constructor, and there are no getters.
 */
package com.obsatro.mydrive.authentication.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the services backend's create-account request.
 */
public class CreateAccount {
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("locale")
    private final String locale;
    @SerializedName("country")
    private final String country;
    @SerializedName("state")
    private final String state;
    @SerializedName("optIn")
    private final boolean optIn;

    public CreateAccount(String email, String password, String locale, String country, String state, boolean optIn) {
        this.email = email;
        this.password = password;
        this.locale = locale;
        this.country = country;
        this.state = state;
        this.optIn = optIn;
    }
}
