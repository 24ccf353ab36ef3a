package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.config.BaseConfig;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service to handle receipt printing functionalities.
 * This class provides methods to print receipts using the ReceiptPrinter utility.
 */
@Component
public class PrintReceiptService {

    private static final Logger log = LoggerFactory.getLogger(PrintReceiptService.class);

    @Autowired
    public Config config;

    public BaseConfig activeConfig;

    /**
     * activeConfig is captured once, at startup. A later change to the selected config takes
     * effect only through setActiveConfig.
     */
    @PostConstruct
    private void init() {
        activeConfig = config.getSelectedConfig();
    }

    /**
     * Prints a receipt without order number data.
     *
     * @param receipt The receipt to be printed.
     */
    public void printReceipt(Receipt receipt) {
        // An empty array means the receipt is printed without an order number image.
        printReceipt(receipt, new byte[0]);
    }

    /**
     * Prints a receipt with the specified order number and data buffer.
     * @param receipt The receipt to be printed.
     * @param orderNumberData The byte array containing the order number image data.
     */
    public void printReceipt(Receipt receipt, byte[] orderNumberData) {

        // Printer name, logo, line width and code page are read from activeConfig on every call,
        // so a replaced activeConfig applies to the next receipt.
        String printerName = activeConfig.getPrinterConfig().getPrinterName();
        String logoImageName = activeConfig.getPrinterConfig().getLogoImageName();
        int characters = activeConfig.getPrinterConfig().getCharacters();
        String encoding = activeConfig.getPrinterConfig().getCodepage();

        ReceiptPrinter.printReceipt(receipt, printerName, activeConfig.getKioskInfo(), logoImageName, characters, encoding, orderNumberData);
    }

    public void setConfig(final Config config) {
        this.config = config;
    }

    public void setActiveConfig(final BaseConfig activeConfig) {
        this.activeConfig = activeConfig;
    }
}
