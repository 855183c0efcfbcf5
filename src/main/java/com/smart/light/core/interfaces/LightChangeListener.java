/*
 * Callback that receives a light's LightState.
 */
package com.smart.light.core.interfaces;

import com.smart.light.core.symbol.LightState;

public interface LightChangeListener {
    public void change(LightState state);
}
