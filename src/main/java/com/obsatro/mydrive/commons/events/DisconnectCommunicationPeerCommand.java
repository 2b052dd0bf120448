package com.obsatro.mydrive.commons.events;

/**
 * Command posted on the model event bus to drop the link to the device.
 */
public enum DisconnectCommunicationPeerCommand {
    DISCONNECT
}
