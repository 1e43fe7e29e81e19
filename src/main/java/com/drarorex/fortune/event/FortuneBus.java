/*
 * An Otto event bus with one shared instance, reached through main.
 */
package com.drarorex.fortune.event;

import com.squareup.otto.Bus;

public class FortuneBus extends Bus {
    public static final FortuneBus main = new FortuneBus();
}
