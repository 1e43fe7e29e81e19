package com.drarorex.fortune.event;

/**
 * Posted on FortuneBus.main by the lucky-star game once the draw of an order has been recorded;
 * the check-in screen that started the game closes itself when the result is true.
 */
public class GameResultEvent {

    /**
     * Stays false until setResult(true). A posted event left false keeps the check-in screen open.
     */
    private boolean result = false;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
