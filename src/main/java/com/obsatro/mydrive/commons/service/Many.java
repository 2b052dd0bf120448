package com.obsatro.mydrive.commons.service;

/** This interface is a marker indicating that the field needs to be handled as a list. */
public interface Many<T> extends Iterable<T> {

}
