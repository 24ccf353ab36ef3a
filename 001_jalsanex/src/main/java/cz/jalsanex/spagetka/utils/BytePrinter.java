package cz.jalsanex.spagetka.utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends raw bytes (printer command languages such as ESC/POS or TSPL) to a javax.print service.
 * Subclasses build the byte sequences; this class finds the printer and submits the job.
 */
public class BytePrinter {

    private static final Logger log = LoggerFactory.getLogger(BytePrinter.class);

    private PrintService printService;

    public PrintService getPrintService() {
        return printService;
    }

    public void setPrintService(final PrintService printService) {
        this.printService = printService;
    }

    /**
     * Returns the print service whose name equals the given one (case-insensitive), or null when
     * there is none or the name is null.
     */
    public static PrintService findPrintService(String printerName) {
        if (printerName == null) {
            return null;
        }
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService service : services) {
            if (service.getName().equalsIgnoreCase(printerName.trim())) {
                return service;
            }
        }
        log.warn("[PRINTER] - Print service '{}' not found", printerName);
        return null;
    }

    /**
     * Names of all print services the system knows.
     */
    public static List<String> getPrinters() {
        return Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                .map(PrintService::getName)
                .toList();
    }

    /**
     * Joins the arrays in order and sends them as one print job. Null arrays are skipped.
     *
     * @throws IllegalStateException when no print service is set or the job is rejected
     */
    public void printBytes(byte[]... data) {
        if (printService == null) {
            throw new IllegalStateException("No print service set");
        }
        byte[] bytes = appendArrays(data);
        DocPrintJob job = printService.createPrintJob();
        Doc doc = new SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
        try {
            job.print(doc, null);
        } catch (PrintException e) {
            throw new IllegalStateException("Printing on " + printService.getName() + " failed", e);
        }
    }

    /**
     * Concatenates the arrays in the given order; null arrays count as empty.
     */
    public static byte[] appendArrays(byte[]... arrays) {
        if (arrays == null) {
            return new byte[0];
        }
        int length = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                length += array.length;
            }
        }
        byte[] result = new byte[length];
        int position = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, position, array.length);
                position += array.length;
            }
        }
        return result;
    }

    /**
     * Encodes the text in the given encoding. A null text gives an empty array; an unknown
     * encoding is logged and gives an empty array too.
     */
    public static byte[] getBytesForString(String text, String encoding) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            ExceptionHandler.logException(e);
            return new byte[0];
        }
    }
}
