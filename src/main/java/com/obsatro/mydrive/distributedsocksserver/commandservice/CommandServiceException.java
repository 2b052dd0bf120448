/*
 * Unchecked exception thrown by CommandService for a received frame whose command code is unknown.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice;

public class CommandServiceException extends RuntimeException {

  private static final long serialVersionUID = -7284582690863631737L;

  CommandServiceException(String message) {
    super(message);
  }
}
