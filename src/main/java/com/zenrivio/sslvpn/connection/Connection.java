/*
 * Mutable model of one VPN connection. It holds a fixed host and port, an id that can be set at
 * most once, an optional target parsed from a config string, username, date, current and previous
 * state, and a set of integer error codes. Instances come from ConnectionBuilder through the
 * package-private constructor. Equality and hashing use only the id. Codes 14 to 16 count as
 * certificate validation errors, are logged and map to message resources; code 13 marks a
 * certificate warning.
 */
package com.zenrivio.sslvpn.connection;

import com.zenrivio.sslvpn.R;
import com.zenrivio.sslvpn.service.ConnectionState;
import com.zenrivio.sslvpn.service.LogService;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a connection for a set of information. Relates to one
 * particular VPN target.
 */
public class Connection {
    private Long id;
    private final String host;
    private final int port;
    private ConnectionTarget target;

    /**
     * This default is always replaced by the builder's date in the constructor.
     */
    private Date date = new Date();
    private String username;

    private ConnectionState state = ConnectionState.DISCONNECTED;
    private ConnectionState previousState = ConnectionState.DISCONNECTED;

    /**
     * The raw set holds autoboxed Integers, so contains(13) boxes the literal and matches codes
     * added through addErrorCode.
     */
    private Set errorCodes = new HashSet();

    Connection(ConnectionBuilder builder) {
        this.id = builder.id;
        this.host = builder.host;
        this.port = builder.port;
        this.target = builder.target;
        this.date = builder.date;
        this.username = builder.username;
    }

    public Long getId() {
        return id;
    }

    /**
     * Adding a code that is already present leaves the set unchanged but logs the message again.
     * Only codes 14 to 16 are logged.
     */
    public void addErrorCode(int errorCode) {
        this.errorCodes.add(errorCode);
        switch (errorCode) {
            case 14:
                LogService.error("Connection", "Gateway certificate cannot be verified using trusted CAs");
                break;
            case 15:
                LogService.error("Connection", "Gateway certificate identity does not match the one specified in the gateway configuration");
                break;
            case 16:
                LogService.error("Connection", "Gateway certificate is invalid");
                break;
            default: break;
        }
    }
    /**
     * An id supplied by the builder counts as already set. For example, building with setId(5L)
     * and then calling setId(7) throws IllegalStateException.
     */
    public void setId(long id) {
        if (this.id != null) {
            throw new IllegalStateException("Trying to overwrite connection id");
        }
        this.id = id;
    }

    /**
     * previousState always takes the state from before this call, so setting the same state twice
     * makes the two equal.
     */
    public void setState(ConnectionState newState) {
        this.previousState = this.state;
        this.state = newState;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getGatewayName() {
        return (target != null) ? target.getGateway().getName() : null;
    }

    public void setTarget(String config) {
        // Replaces any existing target by parsing the config string anew.
        this.target = new ConnectionTarget(config);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public List<ServerEndpoint> getGatewayEntries() {
        return (target != null)
                ? target.getGateway().getItems()
                : Collections.emptyList();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Connection other = (Connection) obj;
        // Host, port and other fields are ignored, so two connections that both lack an id are
        // equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public Date getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasNoTarget() {
        return target == null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 plus the id's hash, or 31 for a null id, which keeps hashCode consistent with
        // equals.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public String getTargetConfig() {
        return (target != null) ? target.getConfig() : null;
    }

    public ConnectionState getState() {
        return state;
    }

    public ConnectionState getPreviousState() {
        return previousState;
    }

    public void clearErrors() {
        this.errorCodes.clear();
    }

    public boolean hasCertificateWarning() {
        return errorCodes.contains(13);
    }

    public boolean hasCertificateValidationError() {
        return errorCodes.contains(14) || errorCodes.contains(15) || errorCodes.contains(16);
    }

    /**
     * Codes are checked in the order 14, 15, 16, and the first match wins. For example, {15, 16}
     * yields the certificate-id message, and a set with none of these yields general_empty.
     */
    public int getErrorMessageId() {
        int errorMessage = R.string.general_empty;
        if (errorCodes.contains(14)) {
            errorMessage = R.string.certificate_error_ca;
        } else if (errorCodes.contains(15)) {
            errorMessage = R.string.certificate_error_cert_id;
        } else if (errorCodes.contains(16)) {
            errorMessage = R.string.certificate_error_cert_invalid;
        }
        return errorMessage;
    }
}
