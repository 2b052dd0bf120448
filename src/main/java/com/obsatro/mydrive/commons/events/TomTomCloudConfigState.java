package com.obsatro.mydrive.commons.events;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Carry the states of TomTom cloud configuration: the type (real or mocked) and, for the real
 * type, the environment (production or solaris).
 */
public class TomTomCloudConfigState {

    /**
     * Stored logger tag.
     */
    private static final String TAG = "TomTomCloudConfigState";

    /**
     * Flag telling if we are in real mode.
     */
    private static boolean mIsReal;

    /**
     * Flag telling if we are in mock mode.
     */
    private static boolean mIsMocked;

    /**
     * Flag telling if we are in production environment.
     */
    private static boolean mIsProduction;

    /**
     * Flag telling if we are in solaris environment.
     */
    private static boolean mIsSolaris;

    /**
     * Creates the state object; the states themselves are static.
     */
    public TomTomCloudConfigState() {
        // All flags are static, so every instance and every caller sees the same process-wide
        // state. An instance carries nothing, and creating one only logs.
        Logger.d(TAG, "TomTomCloudConfigState(): object created");
    }

    /**
     * Check if type has been set. Type can be only either real or mocked.
     * <p>
     * @return True, if type has been already set, false otherwise.
     */
    public static boolean typeAlreadySet() {
        // At most one of real and mocked is ever true, because both mark methods throw once either
        // is set.
        return mIsReal || mIsMocked;
    }

    /**
     * Check if environment has been set. Environment can be only either production or solaris.
     * <p>
     * @return True, if environment has been already set, false otherwise.
     */
    public static boolean environmentAlreadySet() {
        // At most one of production and solaris is ever true, because both mark methods throw once
        // either is set.
        return mIsProduction || mIsSolaris;
    }

    /**
     * Query method.
     * <p>
     * @return Value of mIsReal member variable.
     */
    public static boolean isReal() {
        return mIsReal;
    }

    /**
     * Query method.
     * <p>
     * @return Value of mIsMocked member variable.
     */
    public static boolean isMocked() {
        return mIsMocked;
    }

    /**
     * Query method.
     * <p>
     * @return Value of mIsProduction member variable.
     */
    public static boolean isProduction() {
        return mIsProduction;
    }

    /**
     * Query method.
     * <p>
     * @return Value of mIsSolaris member variable.
     */
    public static boolean isSolaris() {
        return mIsSolaris;
    }

    /**
     * Marks type as real.
     *
     * @throws RuntimeException If type is already set by marker method.
     */
    public static void markTypeAsReal()
            throws RuntimeException {
        Logger.d(TAG + ".markTypeAsReal(): called");
        // The type is set once. To switch between real and mocked, call unmarkType first, or this
        // throws.
        if (typeAlreadySet()) {
            throw new RuntimeException(TAG + ".markTypeAsReal(): type already set, "
                    + "change not expected in runtime, mIsReal = '" + mIsReal
                    + "', mIsMocked = '" + mIsMocked + "'");
        }
        mIsReal = true;
    }

    /**
     * Marks type as mocked.
     *
     * @throws RuntimeException If type is already set by marker method.
     */
    public static void markTypeAsMocked()
            throws RuntimeException {
        Logger.d(TAG + ".markTypeAsMocked(): called");
        if (typeAlreadySet()) {
            throw new RuntimeException(TAG + ".markTypeAsMocked(): type already set, "
                    + "change not expected in runtime, mIsReal = '" + mIsReal
                    + "', mIsMocked = '" + mIsMocked + "'");
        }
        mIsMocked = true;
    }

    /**
     * Marks production environment.
     *
     * @throws RuntimeException If environment is already set by marker method or type is not set to real.
     */
    public static void markEnvironmentAsProduction()
            throws RuntimeException {
        Logger.d(TAG + ".markEnvironmentAsProduction(): called");
        // An environment can only be set after the type is marked real. A mocked or unset type
        // throws here, so order matters: markTypeAsReal comes first.
        if (!mIsReal) {
            throw new RuntimeException(TAG + ".markEnvironmentAsProduction(): environment variant "
                    + "setting expected only for type already set to real, mIsReal = '" + mIsReal
                    + "', mIsMocked = '" + mIsMocked + "'");
        }
        if (environmentAlreadySet()) {
            throw new RuntimeException(TAG + ".markEnvironmentAsProduction(): changing already set "
                    + "environment not expected, mIsProduction = '" + mIsProduction
                    + "', mIsSolaris = '" + mIsSolaris + "'");
        }
        mIsProduction = true;
    }

    /**
     * Marks solaris environment.
     *
     * @throws RuntimeException If environment is already set by marker method or type is not set to real.
     */
    public static void markEnvironmentAsSolaris()
            throws RuntimeException {
        Logger.d(TAG + ".markEnvironmentAsSolaris(): called");
        // Same ordering rule as production: the type must already be real, and no environment may
        // already be set.
        if (!mIsReal) {
            throw new RuntimeException(TAG + ".markEnvironmentAsSolaris(): environment variant "
                    + "setting expected only for type already set to real, mIsReal = '" + mIsReal
                    + "', mIsMocked = '" + mIsMocked + "'");
        }
        if (environmentAlreadySet()) {
            throw new RuntimeException(TAG + ".markEnvironmentAsSolaris(): changing already set "
                    + "environment not expected, mIsProduction = '" + mIsProduction
                    + "', mIsSolaris = '" + mIsSolaris + "'");
        }
        mIsSolaris = true;
    }

    /**
     * Unmarks type.
     *
     * @throws RuntimeException If not yet marked.
     */
    public static void unmarkType()
            throws RuntimeException {
        Logger.d(TAG + ".unmarkType(): called");
        if (!typeAlreadySet()) {
            throw new RuntimeException(TAG + ".unmarkType(): unmarking type that "
                    + "has not been set yet, mIsReal = '" + mIsReal
                    + "', mIsMocked = '" + mIsMocked + "'");
        }
        // Clears only the type. The environment flags stay as they are, so an environment can stay
        // set while the type is unset; call unmarkEnvironment separately to clear it.
        mIsReal = false;
        mIsMocked = false;
    }

    /**
     * Unmarks environment.
     *
     * @throws RuntimeException If not yet marked.
     */
    public static void unmarkEnvironment()
            throws RuntimeException {
        Logger.d(TAG + ".unmarkEnvironment(): called");
        if (!environmentAlreadySet()) {
            throw new RuntimeException(TAG + ".unmarkEnvironment(): unmarking environment that "
                    + "has not been set yet, mIsProduction = '" + mIsProduction
                    + "', mIsSolaris = '" + mIsSolaris + "'");
        }
        // Clears both environment flags, whichever one was set. The type flags are left untouched.
        mIsProduction = false;
        mIsSolaris = false;
    }
}
