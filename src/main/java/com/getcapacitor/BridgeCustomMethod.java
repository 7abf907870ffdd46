/*
 * Declares a one-method callback that receives a single Object argument.
 */
package com.getcapacitor;

public interface BridgeCustomMethod {
    void invoke(Object o);
}
