// Stand-in for the controller SDK's device; the project reads nothing from it.
package com.nibiru.lib.controller;

public class ControllerDevice {
}
