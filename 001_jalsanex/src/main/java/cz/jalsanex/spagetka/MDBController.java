/*
 * Talks to a device over a serial port using ASCII text commands ending in CR LF, such as
 * BILLENABLE, and waits for text replies such as BILLENABLEOK. The constructor opens the port and
 * registers a listener. That listener joins incoming chunks into newline-terminated entries and
 * appends them to a synchronized response list. sendMessage clears that list, writes the command,
 * then polls the list until the expected reply appears or a timeout passes, resending once if the
 * device answers UNKNCMD. The device methods are thin wrappers that pick a command and its
 * expected reply. Because each send clears the list, replies still owed to an earlier command are
 * discarded.
 */
package cz.jalsanex.spagetka;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import cz.jalsanex.spagetka.utils.ExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

public class MDBController extends SerialPortController {

    /**
     * Static, so text received without a newline is held across chunks, and across all instances,
     * until a chunk with a newline completes the entry.
     */
    static String combine = "";

    /**
     * Appended to by the serial listener thread and read and cleared by sendMessage, hence the
     * synchronized wrapper. Iterating it still needs a copy, which sendMessage takes.
     */
    private final List<String> responseStackProperty;

    public List<String> getResponseStack() {
        return responseStackProperty;
    }

    public void addToResponseStack(String value) {
        responseStackProperty.add(value);
    }

    public MDBController(String portPath, int baudRate, int dataBits, int stopBits) {
        this.responseStackProperty = Collections.synchronizedList(new ArrayList<>());

        this.portPath = portPath;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;

        connection = SerialPort.getCommPort(this.portPath);
        connection.setBaudRate(this.baudRate);
        connection.setNumDataBits(this.dataBits);
        connection.setNumStopBits(this.stopBits);
        // Semi-blocking reads with a zero timeout make a read on the input stream wait until at
        // least one byte is available.
        connection.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);


        connection.openPort();


        // Called by jSerialComm for each received chunk. A chunk need not hold exactly one line,
        // so text is accumulated in combine.
        connection.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
            }

            @Override
            public void serialEvent(SerialPortEvent event) {
                if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_RECEIVED)
                    return;

                byte[] temp = event.getReceivedData();
                // Decoded with the platform default charset.
                String message = new String(temp);
                boolean gotCorrectData = false;
                String rest = "";

                //if message contains new line, release message

                if (message.contains("\n")) {
                    // Everything received up to the last newline of a chunk containing a newline
                    // becomes one stripped entry, and the text after it starts the next entry.
                    // For example, "BILLEN" then "ABLEOK\r\n" gives "BILLENABLEOK". Two
                    // lines in one chunk stay together in a single entry.
                    int lastNewline = message.lastIndexOf('\n');
                    rest = message.substring(lastNewline + 1);
                    message = message.substring(0, lastNewline + 1);
                    if (combine.equalsIgnoreCase("")) {
                        message = message.strip();
                        combine = message;
                        gotCorrectData = true;
                    } else {
                        combine += message;
                        combine = combine.strip();
                        gotCorrectData = true;
                    }

                } else {
                    // No newline yet, so the text is kept until a later chunk ends the line.
                    combine += message;
                }

                if (gotCorrectData) {
                    addToResponseStack(combine);
                    // Text after the last newline starts the next entry. For example, with combine
                    // empty, the chunk "OK\r\nBIL" stores "OK" and leaves combine as "BIL".
                    combine = rest;
                }

            }
        });


        this.input = connection.getInputStream();
        this.output = connection.getOutputStream();
        this.buffer = new byte[512];
    }

    /**
     * Defaults: five-second timeout, wait for the reply, exact matching.
     */
    public Pair<Boolean, String> sendMessage(String message, String expectedResponse) {
        return sendMessage(message, expectedResponse, 5 * 1000, true);
    }

    public Pair<Boolean, String> sendMessage(String message, String expectedResponse, boolean awaitResponse) {
        return sendMessage(message, expectedResponse, 5 * 1000, awaitResponse);
    }

    public Pair<Boolean, String> sendMessage(String message, String expectedResponse, boolean awaitResponse, boolean useRegex) {
        return sendMessage(message, expectedResponse, 5 * 1000, awaitResponse, useRegex);
    }

    public Pair<Boolean, String> sendMessage(String message, String expectedResponse, long responseTimeout, boolean awaitResponse) {
        return sendMessage(message, expectedResponse, responseTimeout, awaitResponse, false);
    }

    public Pair<Boolean, String> sendMessage(String message, String expectedResponse, long responseTimeout, boolean awaitResponse, boolean useRegex) {
        return sendMessage(message, expectedResponse, responseTimeout, awaitResponse, useRegex, true);
    }

    /**
     * Returns (true, reply) when the expected reply arrives in time, and (false, null) on timeout
     * or on an IO or interrupt failure. When awaitResponse is false it returns (true, null), since
     * nothing is checked. In exact mode a whole entry must equal expectedResponse; in regex mode
     * any entry containing a match counts. An UNKNCMD reply triggers one resend with
     * repeatForUnknown false, so the resend cannot repeat again, and the resend gets a fresh full
     * timeout.
     */
    public Pair<Boolean, String> sendMessage(String message, String expectedResponse, long responseTimeout, boolean awaitResponse, boolean useRegex, boolean repeatForUnknown) {
        try {
            String actualResponse = null;
            // Cleared before writing so that replies left from earlier commands cannot satisfy
            // this one.
            getResponseStack().clear();

            List<String> responses = new ArrayList<>();
            // Commands are ASCII text terminated by CR LF.
            output.write((message + "\r\n").getBytes("US-ASCII"));

            if (awaitResponse) {
                // A fixed one-second wait comes before polling and on top of responseTimeout, so
                // the 5000 ms default allows about six seconds in all.
                Thread.sleep(1000);
                long startTime = System.currentTimeMillis();
                boolean responseReceived = false;
                // Polls the list with no pause between checks until a match arrives or the timeout
                // passes.
                while (!responseReceived && System.currentTimeMillis() - startTime < responseTimeout) {
                    // Works on a copy so the listener can keep appending while this loop iterates.
                    List<String> snapshot = new ArrayList<>(getResponseStack());
                    for (String msg :
                            snapshot) {
                    }
                    if (useRegex) {
                        // find() accepts a partial match, so an entry only needs to contain the
                        // pattern somewhere.
                        Pattern pattern = Pattern.compile(expectedResponse);
                        for (String msg :
                                snapshot) {
                            Matcher matcher = pattern.matcher(msg);
                            // The loop keeps going after a match, so when several entries match,
                            // the last one in the snapshot is returned.
                            if (matcher.find()) {
                                responseReceived = true;
                                actualResponse = msg;
                            } else {
                                // The device did not recognise the command, send it once more
                                if (msg.equals("UNKNCMD") && repeatForUnknown) {
                                    return sendMessage(message, expectedResponse, responseTimeout, awaitResponse, useRegex, false);
                                }
                            }
                        }
                    } else {
                        // Reads the live list rather than the snapshot. Only an exact whole-entry
                        // match counts, and the returned reply is expectedResponse itself.
                        if (getResponseStack().contains(expectedResponse)) {
                            responseReceived = true;
                            actualResponse = expectedResponse;
                        } else if (getResponseStack().contains("UNKNCMD") && repeatForUnknown) {
                            return sendMessage(message, expectedResponse, responseTimeout, awaitResponse, useRegex, false);
                        }
                    }
                }
                return new Pair<>(responseReceived, actualResponse);
            } else {
                // Nothing is awaited, so success means only that the write did not throw.
                return new Pair<>(true, null);
            }
        } catch (IOException | InterruptedException e) {
            ExceptionHandler.logException(e);
            return new Pair<>(false, null);
        }
    }

    /**
     * Returns the same Pair as sendMessage, typed as Object.
     */
    public Object sendMessageGetResponse(String message, String expectedResponse, boolean awaitResponse, boolean useRegex) {
        return sendMessage(message, expectedResponse, 5 * 1000, awaitResponse, useRegex);
    }


    /**
     * Splits raw bytes on newline; any carriage return stays at the end of its line.
     */
    public List<String> parseResponses(byte[] input) {

        String string = new String(input);
        return Arrays.asList(string.split("\n"));
    }

    public boolean enableBillAcceptor() {
        return enableBillAcceptor(true);
    }

    public boolean enableBillAcceptor(boolean awaitResponse) {
        return sendMessage("BILLENABLE", "BILLENABLEOK", awaitResponse).getKey();
    }

    public boolean disableBillAcceptor() {
        return disableBillAcceptor(true);
    }

    public boolean disableBillAcceptor(boolean awaitResponse) {
        return sendMessage("BILLDISABLE", "BILLDISABLEOK", awaitResponse).getKey();
    }

    public boolean enableCashless() {
        return enableCashless(true);
    }

    public boolean enableCashless(boolean awaitResponse) {
        return sendMessage("CSLS1ENABLE", "CSLS1ENABLEOK", awaitResponse).getKey();
    }

    public boolean disableCashless() {
        return disableCashless(true);
    }

    public boolean disableCashless(boolean awaitResponse) {
        return sendMessage("CSLS1DISABLE", "CSLS1DISABLEOK", awaitResponse).getKey();
    }

    public boolean enableAllDevices() {
        return enableAllDevices(true);
    }

    /**
     * Both commands are sent 500 ms apart, even if the first fails, and the result is true only if
     * both succeed. An interrupt during the pause is logged and the second command still goes out.
     */
    public boolean enableAllDevices(boolean awaitResponse) {
        boolean res1 = enableBillAcceptor(awaitResponse);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            ExceptionHandler.logException(e);
        }

        boolean res2 = enableCashless(awaitResponse);

        return res1 && res2;
    }

    public boolean disableAllDevices() {
        return disableAllDevices(true);
    }

    /**
     * Same order and pause as enableAllDevices, using the disable commands.
     */
    public boolean disableAllDevices(boolean awaitResponse) {
        boolean res1 = disableBillAcceptor(awaitResponse);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            ExceptionHandler.logException(e);
        }

        boolean res2 = disableCashless(awaitResponse);

        return res1 && res2;
    }

    public boolean checkCashlessInited() {
        return checkCashlessInited(true);
    }

    public boolean checkCashlessInited(boolean awaitResponse) {
        return sendMessage("CSLS1INITED?", "CSLS1INITEDOK", awaitResponse).getKey();
    }

    public boolean checkCashlessActive() {
        return checkCashlessActive(true);
    }

    public boolean checkCashlessActive(boolean awaitResponse) {
        return sendMessage("CSLS1ACTIVE?", "CSLS1ACTIVEOK", awaitResponse).getKey();
    }

    public boolean checkBillAcceptorInited() {
        return checkBillAcceptorInited(true);
    }

    public boolean checkBillAcceptorInited(boolean awaitResponse) {
        return sendMessage("BILLINITED?", "BILLINITEDOK", awaitResponse).getKey();
    }

    public boolean checkBillAcceptorActive() {
        return checkBillAcceptorActive(true);
    }

    public boolean checkBillAcceptorActive(boolean awaitResponse) {
        return sendMessage("BILLACTIVE?", "BILLACTIVEOK", awaitResponse).getKey();
    }

    public Pair<Boolean, String> getCashlessStatus() {
        return getCashlessStatus(true);
    }

    /**
     * Expects CSLS1STATUS with ten comma-separated one- or two-digit numbers in brackets, such as
     * CSLS1STATUS(1,2,3,4,5,6,7,8,9,10). The Pair carries the whole matching entry.
     */
    public Pair<Boolean, String> getCashlessStatus(boolean awaitResponse) {
        return sendMessage("CSLS1STATUS?", "CSLS1STATUS\\((?:[0-9]{1,2},){9}[0-9]{1,2}\\)", awaitResponse, true);
    }

    public boolean enableCashlessDisableBill() {
        return enableCashlessDisableBill(true);
    }

    /**
     * The enable follows awaitResponse, but the bill disable is always sent without waiting, so it
     * fails only on a write error. When not waiting, a 500 ms pause separates the two writes.
     */
    public boolean enableCashlessDisableBill(boolean awaitResponse) {
        boolean res1 = enableCashless(awaitResponse);

        if (!awaitResponse) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                ExceptionHandler.logException(e);
            }
        }
        boolean res2 = disableBillAcceptor(false);
        return res1 && res2;
    }

    public boolean enableBillDisableCashless() {
        return enableBillDisableCashless(true);
    }

    /**
     * Mirrors enableCashlessDisableBill, and the cashless disable is likewise never awaited.
     */
    public boolean enableBillDisableCashless(boolean awaitResponse) {
        boolean res1 = enableBillAcceptor(awaitResponse);
        if (!awaitResponse) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                ExceptionHandler.logException(e);
            }
        }
        boolean res2 = disableCashless(false);
        return res1 && res2;
    }

    /**
     * @return boolean indicating the success of the command
     */
    public boolean startCashlessTransaction(int price, int product) {
        return startCashlessTransaction(price, product, true);
    }

    /**
     * @return boolean indicating the success of the command
     */
    public boolean startCashlessTransaction(int price, int product, boolean awaitResponse) {
        // Price and product are sent as decimal integers, so price 250 and product 3 give
        // CSLS1VNDREQ(250,3).
        return sendMessage("CSLS1VNDREQ(" + price + "," + product + ")", "CSLS1VNDREQOK", awaitResponse).getKey();
    }

    public boolean confirmVending(int product) {
        return confirmVending(product, true);
    }

    public boolean confirmVending(int product, boolean awaitResponse) {
        return sendMessage("CSLS1VNDSUCC(" + product + ")", "CSLS1VNDSUCCOK", awaitResponse).getKey();
    }

    public boolean acceptBill() {
        return acceptBill(true);
    }

    public boolean acceptBill(boolean awaitResponse) {
        return sendMessage("BILLACCEPT", "BILLACCEPTOK", awaitResponse).getKey();
    }

    public boolean rejectBill() {
        return rejectBill(true);
    }

    public boolean rejectBill(boolean awaitResponse) {
        return sendMessage("BILLREJECT", "BILLREJECTOK", awaitResponse).getKey();
    }

    public boolean cancelCashlessTransaction() {
        return cancelCashlessTransaction(true);
    }

    public boolean cancelCashlessTransaction(boolean awaitResponse) {
        return sendMessage("CSLS1CANCEL", "CSLS1CANCELOK", awaitResponse).getKey();
    }

    public boolean makeSureCashlessIsEnabled() {
        return makeSureCashlessIsEnabled(true);
    }

    public boolean makeSureCashlessIsEnabled(boolean awaitResponse) {
        // The short-circuit OR sends the enable only when the active check fails. With
        // awaitResponse false the check returns true right after writing, so the enable is then
        // never sent.
        return checkCashlessActive(awaitResponse) || enableCashless(awaitResponse);
    }

    @Override
    public void close() throws IOException {
        input.close();
        output.close();
        connection.closePort();
    }

    public String getPortPath() {
        return portPath;
    }

    /**
     * The setters only change fields; the port opened in the constructor keeps its original
     * settings.
     */
    public void setPortPath(String portPath) {
        this.portPath = portPath;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
