package com.misaria.g08android.ui.device.connet.esptouch;

import java.net.InetAddress;

/**
 * Interface for result of Esptouch, you can get whether it is succeeded, the device's bssid and ip
 * address.
 */
public interface IEsptouchResult {

    /**
     * check if the result is canceled or not
     *
     * @return whether the task is cancelled or not
     */
    boolean isCancelled();

    /**
     * check the Esptouch task is executed suc or not.
     *
     * @return whether the Esptouch task is executed suc or not
     */
    boolean isSuc();

    /**
     * get the device's bssid
     *
     * @return the device's bssid
     */
    String getBssid();

    /**
     * get the device's ip address
     *
     * @return the device's ip address
     */
    InetAddress getInetAddress();
}
