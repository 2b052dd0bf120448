/*
 * Immutable record of a user's login state and optional email address. isLoggedIn treats every
 * state except NOT_LOGGED_IN as logged in. equals and hashCode compare emails through or(""), so
 * an absent email and a present empty string count as the same. The copy constructor rebuilds the
 * Optional from the source's present or absent value.
 */
package com.obsatro.mydrive.commons.events;

import com.google.common.base.Optional;

public class UserInfo {

    private final LoggedInState mLoggedInState;
    private final Optional<String> mEmailAddress;

    public static enum LoggedInState {
        NOT_LOGGED_IN, LOGGED_IN, ASSOCIATED
    }

    /**
     * Both arguments are stored as given; a null Optional is tolerated by equals and hashCode
     * through their null checks.
     */
    public UserInfo(final LoggedInState loggedInstatus, final Optional<String> emailAddress) {
        this.mLoggedInState = loggedInstatus;
        this.mEmailAddress = emailAddress;
    }

    /**
     * Present emails are re-wrapped with Optional.of and absent ones become Optional.absent(), so
     * the copy never holds a null Optional.
     */
    public UserInfo(final UserInfo user) {
        this.mLoggedInState = user.getLoggedInState();
        if (user.getEmailAddress().isPresent()) {
            this.mEmailAddress = Optional.of(user.getEmailAddress().get());
        } else {
            this.mEmailAddress = Optional.absent();
        }
    }

    public LoggedInState getLoggedInState() {
        return mLoggedInState;
    }

    public Optional<String> getEmailAddress() {
        return mEmailAddress;
    }

    public boolean isLoggedIn() {
        // Example: LOGGED_IN and ASSOCIATED both return true, and only NOT_LOGGED_IN returns
        // false.
        return mLoggedInState != LoggedInState.NOT_LOGGED_IN;
    }

    @Override
    public String toString() {
        return "UserInfo [mLoggedInState=" + mLoggedInState + ", mEmailAddress=" + mEmailAddress + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // or("") maps absent to "", matching equals so that objects it treats as equal also share
        // a hash code.
        result = prime * result + ((mEmailAddress == null) ? 0 : mEmailAddress.or("").hashCode());
        result = prime * result + ((mLoggedInState == null) ? 0 : mLoggedInState.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        UserInfo other = (UserInfo) obj;
        if (mEmailAddress == null) {
            if (other.mEmailAddress != null) {
                return false;
            }
        } else if (other.mEmailAddress == null || !mEmailAddress.or("").equals(other.mEmailAddress.or(""))) {
            return false;
        }

        return mLoggedInState == other.mLoggedInState;
    }

}
