// Stand-in for the vendor player SDK's player handle: which player an event came from.
package com.v2.clsdk.player;

public class PlayerHandle {
    private final PlayerController controller;

    public PlayerHandle(PlayerController controller) {
        this.controller = controller;
    }

    public PlayerController getController() {
        return controller;
    }
}
