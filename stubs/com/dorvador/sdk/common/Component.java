/*
 * Stand-in for the converter SDK's base of components, which is outside code: the host calls
 * callBack with the packet and the models, then finish.
 */
package com.dorvador.sdk.common;

import com.dorvador.local.convert.PacketMain;

public abstract class Component {

    protected abstract void callBack(PacketMain packet, Object... args) throws Exception;

    protected abstract void finish();
}
