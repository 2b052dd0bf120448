/*
 * Gives subclasses a Simple XML Persister that is created once per parser instance and reused for
 * every read.
 */
package com.obsatro.mydrive.pndconnection.xml;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BaseParser {

    private final Serializer mSerializer = new Persister();

    public Serializer getSerializer(){
        return mSerializer;
    }

}
