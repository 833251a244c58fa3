package com.privarex.devicecomponents.status;

/**
 * A camera's status strip on the player page (battery, signal), handed from the presenter to the
 * player UI as it is.
 */
public class StatusInfo {
}
