package com.misaria.g08android.ui.device.connet.esptouch;

/**
 * Interface for listener of receiving Esptouch result.
 */
public interface IEsptouchListener {

    /**
     * Called when an Esptouch result is received.
     *
     * @param result the received result
     */
    void onEsptouchResultAdded(final IEsptouchResult result);
}
