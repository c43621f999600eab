// Stand-in for the controller SDK's key event; the project reads nothing from it.
package com.nibiru.lib.controller;

public class ControllerKeyEvent {
}
