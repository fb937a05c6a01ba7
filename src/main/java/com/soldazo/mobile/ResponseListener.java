/*
 * Callback interface whose implementers receive an Account through handleMessage.
 */
package com.soldazo.mobile;

public interface ResponseListener
{
    public abstract void handleMessage(Account account);
}
