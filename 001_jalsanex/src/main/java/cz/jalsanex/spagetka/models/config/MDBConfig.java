/*
 * Reuses every serial port setting unchanged, under its own type.
 */
package cz.jalsanex.spagetka.models.config;

public class MDBConfig extends SerialPortConfig {
}
