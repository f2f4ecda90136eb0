package com.valredor.connectors.Ssa;

import com.ssaglobal.bdeserver.IReceiverControlListener;
import com.ssaglobal.bdeserver.xml.ElementReceiver;

/**
 * Handler for events received from BDE.
 * 
 */
public class SsaEventServer implements IReceiverControlListener {

    /** The <code>ElementReceiver</code>. */
    private ElementReceiver m_receiver = null;

    /**
     * Constructor for <code>SsaEventServer</code>, which is prohibited since it does nothing
     * == assigns default values.
     */
    @SuppressWarnings("unused")
	private SsaEventServer(String args) {
    }


    /**
     * Constructor for <code>SsaEventServer</code> given user service name.
     * 
     * @param name The agent name to use.
     */
    @SuppressWarnings("unused")
	private SsaEventServer(String name, int portNumber) {
    }


    /**
     * Create the <code>SsaEventServer</code>.
     * 
     * @param agent The agent
     * @param agentProperties The agent properties
     */
    public SsaEventServer(SsaAgent agent, SsaAgentProperties agentProperties) {
        // Create the element handler
        SsaEventHandler listener = new SsaEventHandler(agent, agentProperties);

        // Create the element receiver.
        m_receiver = new ElementReceiver(listener, agentProperties.agentBusComponent);
        // The license settings are applied to the receiver at construction, before start can be
        // called.
        m_receiver.setLicenseId(-795243658, false);
        m_receiver.setLicenseServerName("C4WBI Event Server");
    }


    /**
     * Start the event receiver.
     */
    public void start() {
        // Starting is left entirely to the receiver. Calling start before this object is
        // constructed is not possible, because m_receiver is only set there.
        m_receiver.start();
    }


    /**
     * Stop the event receiver.
     *  
     */
    public void stop() {
        m_receiver.stop();
    }


    /**
     * Handle close of receiver.
     * 
     * @see com.ssaglobal.bdeserver.IReceiverControlListener#onClose()
     */
    public boolean onClose() {
        // Returning true always accepts the close of the receiver; no cleanup is done here.
        return true;
    }
}
