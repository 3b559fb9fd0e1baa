package com.misaria.g08android.ui.device.connet.esptouch;

import java.util.List;

/**
 * Interface for interacting with Esptouch.
 */
public interface IEsptouchTask {
    /**
     * The version info of the Esptouch
     */
    String ESPTOUCH_VERSION = "v0.3.7.1";

    /**
     * Execute the Esptouch task and get the first result. If you want get many results, use {@link
     * #executeForResults(int)} instead.
     *
     * @return the first Esptouch result received from the device
     */
    IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Execute the Esptouch task for <tt>expectTaskResultCount</tt> results.
     *
     * @param expectTaskResultCount the number of expected results
     * @return the Esptouch results received from the devices
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount)
            throws RuntimeException;

    /**
     * check if the Esptouch task has been interrupted
     *
     * @return true if the Esptouch task has been interrupted
     */
    boolean isCancelled();

    /**
     * Interrupt the Esptouch task
     */
    void interrupt();

    /**
     * set whether UDP packages are sent by broadcast or multicast
     *
     * @param packageBroadcast broadcast UDP package when it is true, or multicast UDP package
     */
    void setPackageBroadcast(boolean packageBroadcast);

    /**
     * Set the listener of this Esptouch task
     *
     * @param esptouchListener The listener used to receive Esptouch result
     */
    void setEsptouchListener(IEsptouchListener esptouchListener);
}
