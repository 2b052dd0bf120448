/*
 * Parses the XML service-rights payload of a get-service response, caches it and reports the
 * outcome as a GetServiceTaskResult. When a model is given, the outcome is also reported through
 * the model's setters. Each call builds its own XStream with a type whitelist and aliases. The
 * parsed rights are stored under the key servicesRights only when they contain intervals.
 */
package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

import android.text.TextUtils;

import com.anupcowkur.reservoir.Reservoir;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.obsatro.mydrive.tomtomservices.datamodel.Interval;
import com.obsatro.mydrive.tomtomservices.datamodel.IntervalConverter;
import com.obsatro.mydrive.tomtomservices.datamodel.ServicesRights;
import com.obsatro.mydrive.tomtomservices.datamodel.SubscriptionsProcedureModel;
import com.obsatro.mydrive.tomtomservices.tasks.GetServiceTaskResponse;
import com.obsatro.mydrive.tomtomservices.tasks.GetServiceTaskResponse.GetServiceTaskResult;

import java.util.Collection;

/**
 * Model class that processes the subscriptions scenario.
 */
public class SubscriptionsLogic {

    public static GetServiceTaskResult getServicesRights(SubscriptionsProcedureModel model,
            GetServiceTaskResponse response) {
        GetServiceTaskResult result;
        // A null body means no answer: the result is SERVICE_UNAVAILABLE and the model is not
        // touched.
        if (response.getResponse() == null) {
            result = GetServiceTaskResult.SERVICE_UNAVAILABLE;
        } else {
            try {
                XStream stream = new XStream();
                // Denies every type first, then allows only null, primitives, collections and the
                // three payload classes; an XML type outside this set raises an XStreamException.
                stream.addPermission(NoTypePermission.NONE);
                stream.addPermission(NullPermission.NULL);
                stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                stream.allowTypeHierarchy(Collection.class);
                stream.allowTypes(new Class[] {ServicesRights.class, Interval.class, String.class});
                stream.registerConverter(new IntervalConverter());
                // The aliases map the servicesRights and interval element names to the classes,
                // and the implicit collection gathers repeated interval elements directly into the
                // intervals field.
                stream.alias("servicesRights", ServicesRights.class);
                stream.alias("interval", Interval.class);
                stream.addImplicitCollection(ServicesRights.class, "intervals");
                // An empty body counts as RETRIEVED without parsing, caching or notifying the
                // model.
                if (TextUtils.isEmpty(response.getResponse())) {
                    result = GetServiceTaskResult.RETRIEVED;
                } else {
                    ServicesRights servicesRights = (ServicesRights) stream
                            .fromXML(response.getResponse());
                    // The response's server date overrides whatever the XML carried, but only when
                    // the response has one.
                    if (response.getServerDate() != null) {
                        servicesRights.setServerDate(response.getServerDate());
                    }
                    // With no intervals nothing is written and the previously cached entry stays;
                    // otherwise occurrences are removed before storing.
                    if (!servicesRights.getIntervals().isEmpty()) {
                        servicesRights.removeOcurences();
                        // A failed cache write is printed and swallowed, so the result is still
                        // RETRIEVED and the model is still marked retrieved.
                        try {
                            Reservoir.put("servicesRights", servicesRights);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (model != null) {
                        model.setSubscriptionsRetrieved();
                    }
                    result = GetServiceTaskResult.RETRIEVED;
                }
            } catch (XStreamException e) {
                e.printStackTrace();
                if (model != null) {
                    model.setWrongDataFromat();
                }
                result = GetServiceTaskResult.WRONG_DATA_FORMAT;
            } catch (Exception e) {
                e.printStackTrace();
                if (model != null) {
                    model.setcacheError();
                }
                result = GetServiceTaskResult.CACHE_ERROR;
            }
        }
        return result;
    }

}
