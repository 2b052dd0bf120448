package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

/**
 * In this enum the different states in which the app or service can be reflected.
 */
public enum UserState {

    /**
     * The numbers are given explicitly, so reordering the constants does not change them.
     */
    INITIAL(0), NEWPND(1), ASSOCIATED(2), SOFTLINK(3), BUSINESSRULE_VIOLATION(4), ERROR(
            5), GONE(6);


    private final int number;

    private UserState(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Returns null for a number that has no matching state.
     */
    public static UserState fromNumber(int aInt) {
        for (UserState state : UserState.values()) {
            if (state.number == aInt) {
                return state;
            }
        }
        return null;
    }
}
