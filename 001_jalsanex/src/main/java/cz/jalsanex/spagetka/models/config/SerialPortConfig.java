/*
 * Holds serial port settings read from JSON under explicit key names: whether the port is used,
 * its name, baud rate, data bit length and stop bits.
 */
package cz.jalsanex.spagetka.models.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SerialPortConfig {

    /**
     * Defaults to false, so a port stays off unless the JSON enables it.
     */
    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("port")
    private String port;

    /**
     * This and the other numeric settings stay 0 when their key is missing, and nothing here
     * checks their values.
     */
    @JsonProperty("baudRate")
    private int baudRate;

    @JsonProperty("bitLength")
    private int bitLength;

    @JsonProperty("stopBits")
    private int stopBits;

    public boolean isEnabled() {
        return enabled;
    }

    public String getPort() {
        return port;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getBitLength() {
        return bitLength;
    }

    public int getStopBits() {
        return stopBits;
    }

    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("port")
    public void setPort(String port) {
        this.port = port;
    }

    @JsonProperty("baudRate")
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    @JsonProperty("bitLength")
    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    @JsonProperty("stopBits")
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
