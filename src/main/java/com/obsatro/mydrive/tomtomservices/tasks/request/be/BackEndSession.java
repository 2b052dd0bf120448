package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.connections.connection.http.HttpSession;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.LoginAndAssociation;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.UserState;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentDataImpl;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the session to be used for http requests to the TomTom backend.
 */
public class BackEndSession extends HttpSession {

    private final InAppPurchasePersistentDataImpl mData;
    private Context mContext;

    /**
     * Creates an BackEndSession with muid
     * @param context           context
     * @param cookies           with tokens
     * @param csl               host server
     * @param muid              muid
     */
    public BackEndSession(Context context, List<HttpCookie> cookies, String csl, String muid) {
        super(cookies, csl);
        // muid is only checked for null here. This constructor does not store it.
        Preconditions.checkArgument(muid != null, "Muid cannot be null");
        this.mData = InAppPurchasePesistentDataGetter.getWriter(context);
        this.mContext = context;
    }

    /**
     * Creates an BackEndSession with persistent data
     * @param data              data to use
     */
    public BackEndSession(InAppPurchasePersistentDataImpl data) {
        this.mData = data;
        if (mData.getCsl().isPresent()) {
            // Calls super directly, which skips the override host and avoids writing the value
            // back into the data it was just read from.
            super.setBackEndHost(mData.getCsl().get());
        }
        // Cookies are restored from their persisted string form without being written back.
        super.setCookieByStrings(mData.getCookies());
    }

    /**
     * Creates an BackEndSession with persistent data from context
     * @param context           context
     */
    public BackEndSession(Context context) {
        this(InAppPurchasePesistentDataGetter.getWriter(context));
        // Set after this(...) runs, so mContext is null while the delegated constructor executes.
        this.mContext = context;
    }

    public void setUserState(UserState userState) {
        mData.setUserState(userState);
    }

    public void setUserEmail(String email) {
        mData.setEmail(email);
    }

    /**
     * Return saved email from table
     * @return              email
     */
    public String getUserEmail() {
        return mData.getUserEmail().orNull();
    }

    /**
     * Return saved muid from table
     * @return              muid
     */
    public String getMuid() {
        return mData.getMuid().orNull();
    }

    public void setMuid(String muid) {
        mData.setMuid(muid);
    }

    /**
     * Removes all saved data from persisted storage.
     */
    public void clear() {
        // These overrides persist into mData first, and mData.clear() then wipes the stored data.
        setCookies(new ArrayList<HttpCookie>(0));
        // If an ODS host override is present, the host becomes that override instead of "".
        setBackEndHost("");
        mData.clear();
    }

    @Override
    public String getHost() {
        if (mContext != null) {
            PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return super.getHost();
    }

    /**
     * Return saved deviceType from table
     * @return              device
     */
    public String getDeviceType() {
        // An absent device type gives "" rather than null.
        if (mData.getDeviceType().isPresent()) {
            return mData.getDeviceType().get();
        }
        return "";
    }

    /**
     * Return saved home2host from table
     * @return              home2host host
     */
    public String getHome2Host() {
        // Returns null when no home2host is stored.
        return mData.getHome2Host().orNull();
    }

    @Override
    public void setBackEndHost(String host) {
        // An ODS host override always wins over the given host. The host that results, not the
        // argument, is what gets persisted as csl.
        super.setBackEndHost(LoginAndAssociation.sOverrideOdsHost.isPresent() ? LoginAndAssociation.sOverrideOdsHost.get() : host);
        mData.setCsl(getHost());
    }

    @Override
    public void setCookies(List<HttpCookie> cookies) {
        // Null is ignored and the current cookies stay. To clear them, pass an empty list.
        if (cookies == null) {
            return;
        }
        super.setCookies(cookies);
        mData.setCookies(getCookies());
    }

    /**
     * Services enable flag to save in table.
     * @param servicesEnabled   true or false
     */
    public void setServicesEnabled(boolean servicesEnabled) {
        mData.setServicesEnabled(servicesEnabled);
    }

    /**
     * Services enable flag from persistent storage.
     * @return whether service is enabled
     */
    public boolean isServicesEnabled() {
        // An absent flag counts as disabled.
        if (mData.isServicesEnabled().isPresent()) {
            return mData.isServicesEnabled().get();
        }
        return false;
    }

    /**
     * Set PND information persisted storage. Remember to clear this using {@link #clear()}
     * @param country       country to save in table
     * @param timeZone      timeZone to save in table
     * @param tmcInfo       info to save in table
     * @param tmcUrl        url to save in table
     * @param notifyUrl     url to save in table
     */
    public void setPndInfo(String country, String timeZone, String tmcInfo, String tmcUrl, String notifyUrl, String language) {
        // The override replaces tmcInfo. All three URLs are trimmed and given a trailing '/', e.g.
        // " x/api " becomes "x/api/".
        tmcInfo = fixUrlPath(LoginAndAssociation.sOverrideOdsHost.isPresent() ? LoginAndAssociation.sOverrideOdsHost.get() : tmcInfo);
        tmcUrl = fixUrlPath(tmcUrl);
        notifyUrl = fixUrlPath(notifyUrl);
        // super bypasses the override-aware setter and its setCsl write. tmcInfo is persisted only
        // as part of the PND info.
        super.setBackEndHost(tmcInfo);

        // country, timeZone and language are trimmed, so they must not be null.
        mData.setPndInfo(country.trim(), timeZone.trim(), tmcInfo, tmcUrl, notifyUrl, language.trim());
    }

    private String fixUrlPath(String url) {
        if (url == null) {
            return null;
        }
        final String trim = url.trim();
        // url must contain a non-blank character. A blank string makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        return trim.charAt(trim.length() - 1) == '/' ? trim : trim + "/";
    }
}
