package com.obsatro.mydrive.commons.service;

/** This is a copy of the R class. DON'T USE UNLESS YOU KNOW WHAT YOU ARE DOING! */
public final class R {
    private R() {
    }
}
