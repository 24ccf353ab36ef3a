/*
 * Base class that keeps serial port settings, the open SerialPort, its input and output streams, a
 * byte buffer and a three-thread scheduler, all protected for subclasses to fill and use. Only
 * closing is shared here.
 */
package cz.jalsanex.spagetka;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialPortController {

    protected static Logger LOGGER = LoggerFactory.getLogger(SerialPortController.class);

    protected ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(3);

    protected String portPath;
    protected int baudRate;
    protected int dataBits;
    protected int stopBits;
    protected SerialPort connection;
    protected InputStream input;
    protected OutputStream output;
    protected byte[] buffer;

    /**
     * Closes the input stream, then the output stream, then the port; if the fields are still
     * unset, the first null one throws NullPointerException and the later steps are skipped.
     */
    public void close() throws IOException {
        input.close();
        output.close();
        connection.closePort();
    }
}
