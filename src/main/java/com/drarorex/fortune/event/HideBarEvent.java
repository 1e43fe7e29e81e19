/*
 * A mutable event carrying a single hide flag, false until set.
 */
package com.drarorex.fortune.event;

public class HideBarEvent {
    private boolean isHide = false;

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }
}
