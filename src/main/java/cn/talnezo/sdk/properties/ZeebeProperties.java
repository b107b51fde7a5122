/*
 * Binds dg.zeebe.*: flowType has no default and stays null unless set, while the gateway defaults
 * to localhost:26500 with plaintext on.
 */
package cn.talnezo.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 工作流: the job type to work on and the Zeebe gateway, which is reached in plaintext only
 */
@ConfigurationProperties(prefix = "dg.zeebe")
public class ZeebeProperties {
    private String flowType;

    private boolean plaintextConnection = true;

    /**
     * In host:port form; 26500 is the usual Zeebe gateway port.
     */
    private String gateWayAddress = "localhost:26500";

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public boolean isPlaintextConnection() {
        return plaintextConnection;
    }

    public void setPlaintextConnection(boolean plaintextConnection) {
        this.plaintextConnection = plaintextConnection;
    }

    public String getGateWayAddress() {
        return gateWayAddress;
    }

    public void setGateWayAddress(String gateWayAddress) {
        this.gateWayAddress = gateWayAddress;
    }

    @Override
    public String toString() {
        // None of the fields holds a credential; with defaults this prints
        // ZeebeProperties{flowType='null', plaintextConnection=true,
        // gateWayAddress='localhost:26500'}.
        return "ZeebeProperties{" +
                "flowType='" + flowType + '\'' +
                ", plaintextConnection=" + plaintextConnection +
                ", gateWayAddress='" + gateWayAddress + '\'' +
                '}';
    }
}
