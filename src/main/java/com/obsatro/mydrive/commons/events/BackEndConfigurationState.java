package com.obsatro.mydrive.commons.events;

import com.google.common.base.Optional;

/**
 * Back-end domain host configuration state published via event driven communication. It contains
 * the configured CSL domain host as well as HOME2 and shop domain hosts.
 */
public class BackEndConfigurationState {
    /**
     * CSL domain host
     */
    public final Optional<String> cslHost;

    /**
     * HOME2 domain host
     */
    public final Optional<String> home2Host;

    /**
     * Shop domain host
     */
    public final Optional<String> shopHost;

    /**
     * Construct with the given back-end host configuration. If any of the hosts are <code>null</code>
     * the respective optional is left absent instead.
     *
     * @param cslHost CSL domain host
     * @param home2Host HOME2 domain host
     * @param shopHost Shop domain host
     */
    public BackEndConfigurationState(String cslHost, String home2Host, String shopHost) {
        // fromNullable turns a null host into an absent Optional, so these fields are never null
        // and callers test isPresent() instead of checking for null.
        this.cslHost = Optional.fromNullable(cslHost);
        this.home2Host = Optional.fromNullable(home2Host);
        this.shopHost = Optional.fromNullable(shopHost);
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "BackEndConfigurationState [cslHost=" + cslHost + ", home2Host=" + home2Host
                + ", shopHost=" + shopHost + "]";
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the three hosts in the same order equals compares them, so equal states give
        // equal hash codes. Two absent Optionals are equal, so two states built with the same
        // nulls are equal too.
        result = prime * result + ((cslHost == null) ? 0 : cslHost.hashCode());
        result = prime * result + ((home2Host == null) ? 0 : home2Host.hashCode());
        result = prime * result + ((shopHost == null) ? 0 : shopHost.hashCode());
        return result;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BackEndConfigurationState other = (BackEndConfigurationState) obj;
        if (cslHost == null) {
            if (other.cslHost != null) {
                return false;
            }
        } else if (!cslHost.equals(other.cslHost)) {
            return false;
        }
        if (home2Host == null) {
            if (other.home2Host != null) {
                return false;
            }
        } else if (!home2Host.equals(other.home2Host)) {
            return false;
        }
        if (shopHost == null) {
            if (other.shopHost != null) {
                return false;
            }
        } else if (!shopHost.equals(other.shopHost)) {
            return false;
        }
        return true;
    }

}
