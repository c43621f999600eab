// Stand-in for the controller SDK's checked exception.
package com.nibiru.lib.controller;

public class ControllerServiceException extends Exception {

    public ControllerServiceException(String message) {
        super(message);
    }
}
