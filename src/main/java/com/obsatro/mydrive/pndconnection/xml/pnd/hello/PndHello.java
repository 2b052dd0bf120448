/*
 * Carries the fields of a parsed hello message that the rest of the code reads: device id, model,
 * csl, home2, shop and software version. createByXmlHello copies them from the Hello protocol
 * object, and isValid checks only that csl parses as a URL.
 */
package com.obsatro.mydrive.pndconnection.xml.pnd.hello;

import com.obsatro.mydrive.pndconnection.xml.pnd.hello.protocol.Hello;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple Wrapper class for PNDs protocol hello object
 */
public class PndHello {

    private final String mMuid;

    private final String mDeviceModel;

    private final String mCsl;

    private final String mHome2;

    private final String mShop;

    private final String mSoftwareVersion;

    public PndHello(final String muid, final String deviceModel, final String csl,
                    final String home2, final String shop, final String softwareVersion) {
        mMuid = muid;
        mDeviceModel = deviceModel;
        mCsl = csl;
        mHome2 = home2;
        mShop = shop;
        mSoftwareVersion = softwareVersion;
    }

    /**
     * Maps deviceid to muid and modelname to the device model; swversion is optional in Hello, so
     * the software version may be null.
     */
    public static PndHello createByXmlHello(final Hello hello) {
        return new PndHello(hello.getDeviceId(), hello.getModelName(), hello.getCsl(), hello.getHome2(), hello.getShop(), hello.getSwVersion());
    }

    public String getMuid() {
        return mMuid;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getCsl() {
        return mCsl;
    }

    public String getHome2() {
        return mHome2;
    }

    public String getShop() {
        return mShop;
    }
    public String getSoftwareVersion() { return mSoftwareVersion; }

    @Override
    public String toString() {
        return "PndHello [mMuid=" + mMuid + ", mDeviceModel="
                + mDeviceModel + ", mCsl=" + mCsl + ", mHome2=" + mHome2
                + ", mShop=" + mShop + ", mSoftwareVersion=" + mSoftwareVersion + "]";
    }

    public boolean isValid() {
        try {
            new URL(mCsl);
            return true;
        } catch (final MalformedURLException e) {
            return false;
        }
    }

}
