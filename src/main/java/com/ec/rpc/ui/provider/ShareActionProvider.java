/*
 * Shares a message to a target app, with or without a completion callback.
 */
package com.ec.rpc.ui.provider;

public interface ShareActionProvider {
  public void shareTo(String applicationPackage, String message);
  public void shareTo(String appIdentifier, String  message, DefaultProviderCallback  callback);
}
