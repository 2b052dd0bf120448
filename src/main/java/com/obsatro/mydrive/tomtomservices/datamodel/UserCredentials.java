package com.obsatro.mydrive.tomtomservices.datamodel;

import android.util.Xml;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Immutable class with the credentials of the TomTom My Drive Web Services
 * (NSP) user. This class is used in several NSP functions.
 */
@Log(tag = "UserCredentials")
public class UserCredentials {

    /** The username. */
    public final String username;

    /** The password. */
    public final String password;

    /**
     *
     * This class can be used to store the user credentials of the TomTom My Drive Web Services
     * (NSP) user. It is used in several NSP functions.
     *
     * @param username A String for the username.
     * @param password A String for the password.
     */
    public UserCredentials(String username, String password) {
        // Null values throw IllegalArgumentException. Because the fields are final, the null
        // branches in hashCode and equals never apply.
        Preconditions.checkArgument(username != null);
        Preconditions.checkArgument(password != null);
        this.username = username;
        this.password = password;
    }

    /**
     * Returns an URL encoded String based on the username and password.
     *
     * @return Returns a String based on the username and password enabling the application to
     *         perform a query against the NSP to retrieve information about subscriptions, or an
     *         empty String if encoding fails.
     */
    public String getUrlEncodedRequestString() {
        try {
            // Example: username "a b" and password "p&w" give "username=a+b&password=p%26w".
            return String.format("username=%s&password=%s",
                    URLEncoder.encode(username, Xml.Encoding.UTF_8.name()),
                    URLEncoder.encode(password, Xml.Encoding.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            Logger.w(e, "Could not create url encoded request string");
            // On encoding failure the result is an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Overridden from the Objects default implementation. This makes sure that we call the
     * {@link #getUrlEncodedRequestString()} method when the details of this object have to be
     * printed in a String form.
     *
     * @return The String representation of this object.
     */
    @Override
    public String toString() {
        // The returned string contains the password, so anything that prints this object prints
        // the password too.
        return getUrlEncodedRequestString();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always have equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class comparison, so a subclass instance never equals a UserCredentials.
        if (getClass() != obj.getClass())
            return false;
        UserCredentials other = (UserCredentials)obj;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }

}
