package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

/**
 * Which side a command's channel belongs to (upper bits of the command byte): PROXY (001) for
 * the SOCKS proxy on this phone, SERVICE (000) for connections the device asks this phone to open.
 */
public enum CommandSocksTarget {
    PROXY,
    SERVICE
}
