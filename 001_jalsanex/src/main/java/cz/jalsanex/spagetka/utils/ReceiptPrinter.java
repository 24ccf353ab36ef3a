/*
 * Builds printer command byte arrays for a receipt printer and sends them to a printer chosen by
 * name. Small static builders each return one command, such as a line feed, an alignment, a
 * character size or a cut. Higher-level static methods join these commands into whole printouts:
 * payment receipts, order-number slips, new-order notices, discount and gift voucher codes, and
 * expiry labels. Images, including QR codes made from order ids, are turned into black and white
 * pixels and packed into 24-row bit-image bands. Text is encoded with the caller's encoding, and
 * most printouts start with getEncodingBytes so the printer's code page matches that encoding.
 * Column layouts take their widths from a characters argument, and the item rows rely on the
 * padded header labels that evenlySpreadSpacesForLabels returns.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.DTO.discountCodes.DiscountCodeCreateResponse;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.ReceiptItem;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.VatAmount;
import cz.jalsanex.spagetka.models.config.PrinterConfig;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;

import io.nayuki.qrcodegen.QrCode;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends BytePrinter and calls findPrintService, getPrinters, setPrintService, printBytes,
 * getBytesForString and appendArrays from it without qualification. Nearly all methods here are
 * static: they build byte arrays, and the print methods create a short-lived instance only to call
 * printBytes on the chosen PrintService.
 */
public class ReceiptPrinter extends BytePrinter {

    private static final Logger log = LoggerFactory.getLogger(ReceiptPrinter.class);

    /**
     * Default line width in characters. It is read and written only through getCharacters and
     * setCharacters; the static layout methods ignore it and take their own characters argument.
     */
    private int characters = 37;

    /**
     * The Constant HT.
     */
    private static final byte HT = 9;

    /**
     * The Constant LF.
     */
    private static final byte LF = 10;

    /**
     * The Constant FF.
     */
    private static final byte FF = 12;

    /**
     * The Constant CR.
     */
    private static final byte CR = 13;

    /**
     * The Constant DC1.
     */
    private static final byte DC1 = 0x11;

    /**
     * The Constant DC2.
     */
    private static final byte DC2 = 0x12;

    /**
     * The Constant DC3.
     */
    private static final byte DC3 = 0x13;

    /**
     * The Constant CAN.
     */
    private static final byte CAN = 0x18;

    /**
     * The Constant ESC.
     */
    private static final byte ESC = 0x1B;

    /**
     * The Constant FS.
     */
    private static final byte FS = 0x1C;

    /**
     * The Constant GS.
     */
    private static final byte GS = 0x1D;

    /**
     * The Constant SP.
     */
    private static final byte SP = 0x20;

    /**
     * One shared helper that opens logo images by file name under "/resources/images/". Every
     * caller catches and logs a failed read, which leaves its logo null; getBytesForRasterImage
     * then returns an empty array, so the printout goes ahead without a logo.
     */
    private static final ResourceHelper resourceHelper = new ResourceHelper();

    /**
     * Repeats the given character to make a separator line. charSize 0 uses the full width, 1 uses
     * width minus 22, 2 uses width minus 4, and any other value uses 5 characters; with characters
     * 37 that gives 37, 15, 33 and 5. A width below 22 with charSize 1, or below 4 with charSize
     * 2, gives a negative count, and String.repeat throws IllegalArgumentException for it.
     */
    public static byte[] lineSeparator(int charSize, String character, String encoding, int characters) {
        String separatorLine = switch (charSize) {
            case 0 -> character.repeat(characters);
            case 1 -> character.repeat(characters - 22);
            case 2 -> character.repeat(characters - 4);
            default -> character.repeat(5);
        };
        // An encoding name the JVM doesn't support is logged, and an empty array is returned, so
        // the separator is left out instead of stopping the whole print job.
        try {
            return separatorLine.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            ExceptionHandler.logException(e);
            return new byte[0];
        }
    }

    public static byte[] carriageReturn() {
        return new byte[]{CR};
    }

    public static byte[] lineFeed() {
        // 0x0A
        return new byte[]{LF};
    }

    public static byte[] pageLengthPrinting() {
        // 0x0C
        return new byte[]{FF};
    }

    /**
     * Like the other one-argument command builders, this casts value to byte and so keeps only its
     * low 8 bits; 300 is sent as 44, and 256 as 0.
     */
    public static byte[] setPageLength(int value) {
        // 0x1B 0x43 nL [[continuous mode]] 0x1B 0x43 0 nW [[black mark]]
        return new byte[]{ESC, 0x43, (byte) value};
    }

    /**
     * Command for printing and feeding paper forward
     * <p>
     * Syntax: <ESC> J [n] Hex: [1B] [4A] [n]
     *
     * @param value feed amount
     * @return byte command as byte array
     */
    public static byte[] printingAndFeedForward(int value) {
        // 0x1B 0x4A n [[continuous mode]]
        return new byte[]{ESC, 0x4A, (byte) value};
    }

    /**
     * Three-byte command made of ESC, the command byte and one parameter byte, in the same way as
     * printingAndFeedForward.
     */
    public static byte[] printingAndBackFeed(int value) {
        // 0x1B 0x6A n [[continuous mode]] 0x1B 0x6A 0 nW [[black mark]]
        return new byte[]{ESC, 0x6A, (byte) value};
    }

    /**
     * Used with n as a count of line feeds; the print methods here send repeated lineFeed() calls
     * instead.
     */
    public static byte[] printingAndConsecutiveLineFeed(int value) {
        // 0x1B 0x64 n
        return new byte[]{ESC, 0x64, (byte) value};
    }

    public static byte[] horizontalTab() {
        // 0x09
        return new byte[]{HT};
    }

    public static byte[] setHorizontalTab(int value) {
        // 0x1B 0x44 n [[continuous mode]] 0x1B 0x44 0 nW [[black mark]]
        return new byte[]{ESC, 0x44, (byte) value};
    }

    public static byte[] setInitialLinefeedValue(int value) {
        // 0x1B 0x02 n [[continuous mode]] 0x1B 0x02 0 nW [[black mark]] 0xyy [[continuous mode]] 0x1B 0x02 0xyy 0xzz [[black mark]]
        return new byte[]{ESC, 0x02, (byte) value};
    }

    public static byte[] setLinefeedValue(int value) {
        // 0x1B 0x03 n [[continuous mode]]
        return new byte[]{ESC, 0x03, (byte) value};
    }

    public static byte[] setRightMargin(int value) {
        // 0x1B 0x20 n [[continuous mode]] 0x1B 0x20 0 nW [[black mark]]
        return new byte[]{ESC, 0x20, (byte) value};
    }

    public static byte[] setLeftMargin(int value) {
        // 0x1D 0x4C n [[continuous mode]] 0x1D 0x4C 0x01 n1 0x00 n2 [[black mark]]
        return new byte[]{GS, 0x4C, (byte) value};
    }

    public static byte[] setPrintingAreaWidth(int value) {
        // 0x1D 0x57 n [[continuous mode]] 0x1D 0x57 0x01 n1 0x00 n2 [[black mark]]
        return new byte[]{GS, 0x57, (byte) value};
    }

    public static byte[] setAbsolutePositionOfPrintingArea(int value) {
        // 0x1B 0x24 n L nH [[continuous mode]] 0x1B 0x24 0 0 0 0 D1 D2 D3 D4 [[black mark]]
        return new byte[]{ESC, 0x24, (byte) value};
    }

    /**
     * Shared by alignToLeft, alignToCenter and alignToRight, which pass 0, 1 and 2. Alignment
     * stays in effect until the next alignment command, which is why the layouts switch between
     * center and left before each block.
     */
    public static byte[] alignPosition(int value) {
        // 0x1B 0x61 n [[continuous mode]] 0x1B 0x61 0 0 0 0 n [[black mark]]
        return new byte[]{ESC, 0x61, (byte) value};
    }

    public static byte[] alignToLeft() {
        // 0x1B 0x61 0
        return alignPosition(0);
    }

    public static byte[] alignToCenter() {
        // 0x1B 0x61 1
        return alignPosition(1);
    }

    public static byte[] alignToRight() {
        // 0x1B 0x61 2
        return alignPosition(2);
    }

    /**
     * The value 1 turns bold on and 0 turns it off, through setBoldText and cancelBoldText;
     * getBytesForReceiptItem wraps each item title in this pair.
     */
    public static byte[] specifyBoldCharacter(int value) {
        // 0x1B 0x47 n [[continuous mode]] 0x1B 0x47 0 nW [[black mark]]
        return new byte[]{ESC, 0x47, (byte) value};
    }

    public static byte[] setBoldText() {
        return specifyBoldCharacter(1);
    }

    public static byte[] cancelBoldText() {
        return specifyBoldCharacter(0);
    }

    /**
     * Same on/off pattern as bold: setInversePrinting passes 1 and cancelInversePrinting passes 0.
     */
    public static byte[] specifyInversePrinting(int value) {
        // 0x1B 0x7B n [[continuous mode]]
        return new byte[]{ESC, 0x7b, (byte) value};
    }

    public static byte[] setInversePrinting() {
        return specifyInversePrinting(1);
    }

    public static byte[] cancelInversePrinting() {
        return specifyInversePrinting(0);
    }

    /**
     * Same on/off pattern: 1 turns underline on and 0 turns it off, through the two wrappers
     * below.
     */
    public static byte[] specifyUnderlinePrinting(int value) {
        // 0x1B 0x2D n [[continuous mode]]
        return new byte[]{ESC, 0x2D, (byte) value};
    }

    public static byte[] setUnderlinePrinting() {
        return specifyUnderlinePrinting(1);
    }

    public static byte[] cancelUnderlinePrinting() {
        return specifyUnderlinePrinting(0);
    }

    /**
     * Packs width into the high four bits and height into the low four bits of one parameter byte.
     * For example, (1, 2) gives 0x12 = 18 and (7, 7) gives 0x77. The layouts use (0, 0) as the
     * normal size and always restore it after enlarged text.
     */
    public static byte[] setCharacterSize(int width, int height) {
        // 0x1D 0x21 n [[continuous mode]]
        int size = (width << 4) | height;
        return new byte[]{GS, 0x21, (byte) size};
    }

    /**
     * Another on/off command, but with the GS prefix instead of ESC; the two wrappers below pass 1
     * and 0.
     */
    public static byte[] specifyBlackAndWhiteReversePrinting(int value) {
        // 0x1D 0x42 n [[continuous mode]]
        return new byte[]{GS, 0x42, (byte) value};
    }

    public static byte[] setBlackAndWhiteReversePrinting() {
        return specifyBlackAndWhiteReversePrinting(1);
    }

    public static byte[] cancelBlackAndWhiteReversePrinting() {
        return specifyBlackAndWhiteReversePrinting(0);
    }

    /**
     * GS-prefixed on/off command; setSmoothingFont passes 1 and cancelSmoothingFont passes 0.
     */
    public static byte[] specifySmoothingFont(int value) {
        // 0x1D 0x62 n [[continuous mode]]
        return new byte[]{GS, 0x62, (byte) value};
    }

    public static byte[] setSmoothingFont() {
        return specifySmoothingFont(1);
    }

    public static byte[] cancelSmoothingFont() {
        return specifySmoothingFont(0);
    }

    /**
     * Prints the graphic logo stored in the printer
     *
     * @return byte array
     */
    public static byte[] getGraphicLogo() {
        // A fixed byte sequence written as literals rather than built from the named constants; it
        // takes no parameters.
        return new byte[]{0x1B, (byte) 0xFA, 0x1, 0x0, 0xA, 0x0, (byte) 0xC8};
    }

    public static byte[] partialCut() {
        // ESC followed by the ASCII letter 'm'. Every shown printout ends with this cut after its
        // trailing line feeds.
        return new byte[]{ESC, 'm'};
    }

    public static byte[] fullCut() {
        // ESC followed by the ASCII letter 'i'; no printout in this class uses it.
        return new byte[]{ESC, 'i'};
    }

    /**
     * Sets print density
     *
     * @param value print density
     * @return byte[]
     */
    public static byte[] setPrintDensity(int value) {
        // Shares its first six bytes with setPrintSpeed; the two commands differ only in the byte
        // just before value.
        return new byte[]{GS, '(', 'K', 2, 0, 49, (byte) value};
    }

    /**
     * Sets print speed
     *
     * @param value print speed
     * @return byte command as byte array
     */
    public static byte[] setPrintSpeed(int value) {
        return new byte[]{GS, '(', 'K', 2, 0, 50, (byte) value};
    }

    public static byte[] barcodeCode128() {
        // Opens a barcode command; getCode128Barcode follows it with a length byte, the code-set
        // prefix and the data.
        return new byte[]{GS, 'k', 73};
    }

    public static byte[] code128CodeA() {
        // Two ASCII characters, '{' and a letter, that pick the barcode code set; code128CodeB is
        // the one used by getCode128Barcode.
        return new byte[]{'{', 'A'};
    }

    public static byte[] code128CodeB() {
        return new byte[]{'{', 'B'};
    }

    public static byte[] code128CodeC() {
        return new byte[]{'{', 'C'};
    }

    /**
     * The whole sequence is fixed except the last byte, which is 1 when enable is true and 0
     * otherwise.
     */
    public static byte[] getPaperEndAlertBytes(boolean enable) {
        int n = 0;
        if (enable) {
            n = 1;
        }
        // The flag becomes the last byte; every byte before it stays the same.
        return new byte[]{0x1F, 0x1B, 0x11, 0x12, 0x11, 0x8, (byte) n};
    }

    public static byte[] getFixCutterBytes() {
       // A fixed sequence with no parameters, sent on its own by fixCutter.
       return new byte[]{0x1F, 0x1B, 0x11, 0x12, 0x10, 0x11, 0x6};
    }

    public static byte[] getEncodingBytes(String encoding) {
        // Picks the code-page byte from the Java encoding name. "CP1250" and "WPC1250" map to the
        // same byte, and so do "CP852" and "PC852". Any other name keeps 0x0. A null encoding
        // makes the String switch throw NullPointerException.
        int codePage = 0x0;
        switch (encoding) {
            case "CP1250" -> {
                codePage = 0x32;
            }
            case "WPC1250" -> {
                codePage = 0x32;
            }
            case "CP852" -> {
                codePage = 0x20;
            }
            case "PC852" -> {
                codePage = 0x20;
            }
        }
        // The fixed prefix comes before the chosen byte, so the command length is 5 for every
        // encoding.
        return new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xFF, (byte) codePage};
    }

    /**
     * Sets no print service, so printBytes has no target until one is set on the BytePrinter side.
     */
    public ReceiptPrinter() {
    }

    /**
     * Stores the service through the inherited setter; all the static print methods use this
     * constructor.
     */
    public ReceiptPrinter(PrintService printService) {
        this.setPrintService(printService);
    }

    /**
     * Looks up the named printer and sends only the code-page command, separate from any printout;
     * the printout methods send the same command again at their start.
     */
    public static void setPrinterEncoding(String printerName, String encoding) {
        PrintService printService = findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);
        receiptPrinter.printBytes(getEncodingBytes(encoding));
    }

    /**
     * Sends only the paper-end alert command to the named printer; findPrintService is called
     * without a null check here.
     */
    public static void setPaperEndAlarm(String printerName, boolean enable) {
        PrintService printService = ReceiptPrinter.findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);
        receiptPrinter.printBytes(getPaperEndAlertBytes(enable));
    }

    /**
     * Sends the fixed cutter sequence from getFixCutterBytes to the named printer as a single job.
     */
    public static void fixCutter(String printerName) {
        PrintService printService = ReceiptPrinter.findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);
        receiptPrinter.printBytes(getFixCutterBytes());
    }

    /**
     * Prints a discount-code slip: logo, an enlarged centered code, and the formatted expiry time,
     * followed by paper feed and a partial cut.
     */
    public static void printDiscountCode(String printerName, String code,
                                         LocalDateTime dateTime,
                                         String logoFileName, String encoding) {

        PrintService printService = ReceiptPrinter.findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);

        BufferedImage logo = null;
        // The try-with-resources closes the stream. Any failure, including a missing file, is
        // caught and logged, so the slip prints without a logo.
        try (var logoStream = resourceHelper.getImageAsStream("/resources/images/" + logoFileName)) {
            logo = ImageIO.read(logoStream);

        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

        // The expiry is printed as day.month.year and 24-hour time; for example, 5 March 2025
        // 14:07 prints as 05.03.2025 14:07.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

        // Order matters: the code page is set before any text, normal size before the logo, and
        // size 1/2 with centering before the title and code. The twelve line feeds before the cut
        // push the printed text past the cutter.
        receiptPrinter.printBytes(
                        getEncodingBytes(encoding),
                        setCharacterSize(0, 0),
                        lineFeed(),
                        getBytesForRasterImage(logo),
                        setCharacterSize(1, 2),
                        alignToCenter(),
                        getBytesForString("Váš slevový kód:", encoding),
                        lineFeed(),
                        getBytesForString(code, encoding),
                        setCharacterSize(0, 1),
                        lineFeed(),
                        lineFeed(),
                        getBytesForString("Platnost končí " + dateTime.format(formatter), encoding),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        lineFeed(),
                        partialCut()
        );
    }

    /**
     * Prints a label with production and expiry times and a QR code of the stock item's qrcode
     * value. Neither time is computed here; both are formatted as given.
     */
    public static void printExpirationDate(String printerName, LocalDateTime creationDate, StockItem pastaStockItem, String encoding, LocalDateTime expirationDate) {
        PrintService printService = findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);

        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");


        // The QR bitmap is built from generateQrcode with the default scale 5 and border 4, and
        // centered by the alignToCenter just before it.
        receiptPrinter.printBytes(
                getEncodingBytes(encoding),
                setCharacterSize(0, 1),
                alignToCenter(),
                getBytesForString("Vyrobeno: " + creationDate.format(dateFormatter), encoding),
                lineFeed(),
                lineFeed(),
                getBytesForString("Expiruje: " + expirationDate.format(dateFormatter), encoding),
                lineFeed(),
                lineFeed(),
                alignToCenter(),
                getBytesForRasterImage(generateQrcode(pastaStockItem.getQrcode())),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                partialCut()
        );
    }

    /**
     * Prints a kitchen-style notice with the order number in the largest size, a QR of the order
     * id, and the payment and order type. It returns true only when printBytes finishes without
     * throwing.
     */
    public static boolean printNewOrderNotification(Order order, String printerName, int characters, String encoding) {
        log.info("[RECEIPT PRINTER] - Available printers - {}", getPrinters());
        PrintService printService = findPrintService(printerName);

        // Unlike the other print helpers here, this one checks for a missing printer and reports
        // it through the return value rather than trying to print.
        if (printService == null) {
            log.error("[RECEIPT PRINTER ERROR] - PrintService is null");
            ExceptionHandler.logException(new Exception("PrintService is null"));
            return false;
        }

        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);
        try {
            // Any exception while building or sending the bytes is caught, logged with the order
            // id, and turned into false. A caller can therefore retry or fall back without
            // handling exceptions.
            receiptPrinter.printBytes(
                    getEncodingBytes(encoding),
                    setCharacterSize(0, 1),
                    getBytesForString("Nová objednávka", encoding),
                    lineFeed(),
                    setCharacterSize(7, 7),
                    lineFeed(),
                    getBytesForString(order.getOrderNumber(), encoding),
                    lineFeed(),
                    setCharacterSize(0, 0),
                    lineSeparator(0, "-", encoding, characters),
                    lineFeed(),
                    alignToCenter(),
                    getBytesForRasterImage(generateQrcode(order.getId())),
                    lineFeed(),
                    setCharacterSize(0, 1),
                    getPaymentMethodBytes(order, encoding),
                    lineFeed(),
                    getOrderTypeBytes(order, encoding),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    lineFeed(),
                    partialCut()
            );
            return true;
        } catch (Exception e) {
            log.error("[RECEIPT PRINTER ERROR] - Failed to print order with orderId - {} - {}", order.getId(), e);
            ExceptionHandler.logException(e);
            return false;
        }
    }

    /**
     * Builds one text line, "Platba: " plus the label LabeledEnumHelper gives for the order's
     * payment method.
     */
    public static byte[] getPaymentMethodBytes(Order order, String encoding) {
        return getBytesForString("Platba: " + LabeledEnumHelper.getLabel(order.getPaymentMethod()), encoding);
    }

    /**
     * Same pattern as getPaymentMethodBytes, but for the order type.
     */
    public static byte[] getOrderTypeBytes(Order order, String encoding) {
        return getBytesForString("Typ: " + LabeledEnumHelper.getLabel(order.getOrderType()), encoding);
    }

    /**
     * Builds, but does not print, the order-number slip that printReceipt sends first. Cash orders
     * get a long slip with logo, header, the number, kiosk id, creation time, a request to pay at
     * the counter and a QR of the order id. All other payment methods get a short slip with only
     * the number, kiosk id and time.
     */
    public static byte[] getOrderNumberBytes(Order order, List<String> header, KioskInfo kioskInfo, String logoFileName, boolean cutAfterPrint,  int characters, String encoding) {
        byte[] ret = new byte[0];

        BufferedImage logo = null;

        // As in the other methods, a missing or unreadable logo only leaves logo null; the raster
        // step then adds nothing.
        try (var logoStream = resourceHelper.getImageAsStream("/resources/images/" + logoFileName)) {
            logo = ImageIO.read(logoStream);

        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
        // equals is called on the payment method, so the order must have one; a null payment
        // method throws NullPointerException.
        if (order.getPaymentMethod().equals(PAYMENT_METHOD.CASH)) {
            // This branch starts with getEncodingBytes. The creation time is printed with
            // toString, while the other branch uses FormatUtils.formatDateTime.
            ret =
                    appendArrays(
                            getEncodingBytes(encoding),
                            setCharacterSize(0, 0),
                            alignToCenter(),
                            lineSeparator(0, "-", encoding, characters),
                            lineFeed(),
                            getBytesForRasterImage(logo),
                            lineSeparator(0, "-", encoding, characters),
                            lineFeed(),
                            getBytesForReceiptHeader(header, encoding),
                            lineFeed(),
                            lineSeparator(0, "=", encoding, characters),
                            lineFeed(),
                            getBytesForString("Číslo objednávky:", encoding),
                            lineFeed(),
                            setCharacterSize(7, 7),
                            lineFeed(),
                            getBytesForString(order.getOrderNumber(), encoding),
                            lineFeed(),
                            setCharacterSize(0, 0),
                            lineSeparator(0, "-", encoding, characters),
                            lineFeed(),
                            getBytesForString("Provozovna: " + kioskInfo.getKioskId(), encoding),
                            lineFeed(),
                            getBytesForString(order.getCreationDateTime().toString(), encoding),
                            lineFeed(),
                            lineSeparator(0, "=", encoding, characters),
                            lineFeed(),
                            getBytesForString("Vaše objednávka ještě není zaplacena", encoding),
                            lineFeed(),
                            setCharacterSize(1, 2),
                            getBytesForString("Zaplaťte u obsluhy.", encoding),
                            setCharacterSize(0, 0),
                            lineFeed(),
                            lineSeparator(0, "=", encoding, characters),
                            alignToCenter(),
                            lineFeed(),
                            getBytesForRasterImage(generateQrcode(order.getId())),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            cutAfterPrint ? partialCut() : new byte[0]
                    );
        } else {
            // This branch has no encoding command of its own and relies on the code page already
            // set. printReceipt sends getEncodingBytes just before these bytes.
            ret =
                    appendArrays(
                            setCharacterSize(0,0),
                            alignToCenter(),
                            lineSeparator(0, "=", encoding, characters),
                            lineFeed(),
                            getBytesForString("Číslo objednávky:", encoding),
                            lineFeed(),
                            setCharacterSize(7, 7),
                            lineFeed(),
                            getBytesForString(order.getOrderNumber(), encoding),
                            lineFeed(),
                            setCharacterSize(0, 0),
                            lineSeparator(0, "-", encoding, characters),
                            lineFeed(),
                            setCharacterSize(1, 0),
                            getBytesForString("Provozovna: " + kioskInfo.getKioskId(), encoding),
                            lineFeed(),
                            getBytesForString(FormatUtils.formatDateTime(order.getCreationDateTime()), encoding),
                            setCharacterSize(0, 0),
                            lineFeed(),
                            lineSeparator(0, "=", encoding, characters),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            lineFeed(),
                            cutAfterPrint ? partialCut() : new byte[0]
                    );
        }
        // When cutAfterPrint is false, an empty array takes the cut's place, so the slip runs
        // straight into whatever follows in the same job.
        return ret;
    }

    /**
     * Sends a prepared byte array, such as the one from getOrderNumberBytes, to the named printer
     * unchanged.
     */
    public static void printOrderNumber(byte[] data, String printerName) {
        System.out.println(getPrinters());
        PrintService printService = ReceiptPrinter.findPrintService(printerName);
        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);

        receiptPrinter.printBytes(data);
    }

    /**
     * Prints the full payment receipt. orderNumberData goes right after the code-page command, so
     * a slip from getOrderNumberBytes prints at the top of the same job. The method changes the
     * receipt passed in, by adding tip and delivery items to its item list.
     */
    public static void printReceipt(
            Receipt receipt,
            String printerName,
            KioskInfo kioskInfo,
            String logoFileName,
            int characters, String encoding, byte[] orderNumberData
    ) {
        // INVOICE receipts get the order-summary title; every other method, including null, gets
        // the payment-confirmation title through getReceiptTitle.
        boolean isForInvoice = PAYMENT_METHOD.INVOICE.equals(receipt.getPaymentMethod());
        System.out.println(getPrinters());
        PrintService printService = findPrintService(printerName);
        BufferedImage logo = null;
        try (var logoStream = resourceHelper.getImageAsStream("/resources/images/" + logoFileName)) {
            logo = ImageIO.read(logoStream);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

        // tip is printed as an extra receipt item
        if (receipt.getTip() != null && receipt.getTip().doubleValue() != 0) {
            // A new list is built and set back on the receipt, so the original item list is not
            // changed. The receipt object itself now holds the extra item, and printing the same
            // Receipt again would add the tip item a second time.
            ArrayList<ReceiptItem> newItems = new ArrayList<>(receipt.getReceiptItems());
            ReceiptItem tipItem = new ReceiptItem();
            tipItem.setTitle("Spropitné");
            tipItem.setQuantity(1);
            // The tip goes through doubleValue and BigDecimal.valueOf, so it prints with the
            // shortest decimal form of that double; 0 percent VAT is set explicitly.
            tipItem.setUnitPrice(BigDecimal.valueOf(receipt.getTip().doubleValue()));
            tipItem.setVatPercent(0d);
            tipItem.setTotalPrice(BigDecimal.valueOf(receipt.getTip().doubleValue()));
            newItems.add(tipItem);
            receipt.setReceiptItems(newItems);
        }

        // delivery cost is printed as an extra receipt item
        if (receipt.getDeliveryCost() != null && receipt.getDeliveryCost().doubleValue() != 0) {
            // Added after the tip, so when both are present delivery is the last item printed.
            // Like the tip, it is kept only when the value is non-null and not zero.
            ArrayList<ReceiptItem> newItems = new ArrayList<>(receipt.getReceiptItems());
            ReceiptItem deliveryCostItem = new ReceiptItem();
            deliveryCostItem.setTitle("Doprava");
            deliveryCostItem.setQuantity(1);
            deliveryCostItem.setUnitPrice(BigDecimal.valueOf(receipt.getDeliveryCost().doubleValue()));
            // Delivery is always printed at 21 percent VAT here, whatever the order says.
            deliveryCostItem.setVatPercent(21d);
            deliveryCostItem.setTotalPrice(BigDecimal.valueOf(receipt.getDeliveryCost().doubleValue()));
            newItems.add(deliveryCostItem);
            receipt.setReceiptItems(newItems);
        }

        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);
        // Layout order: encoding, order-number slip, title, logo, header, then left-aligned
        // details, the delivery block, items, discount, VAT table, total, note, a QR of the order
        // id, and the footer. Each alignment or size change is set just before the block it
        // affects.
        receiptPrinter.printBytes(
                getEncodingBytes(encoding),
                orderNumberData,
                setCharacterSize(0, 0),
                alignToCenter(),
                setCharacterSize(1, 1),
                getBytesForString(getReceiptTitle(isForInvoice), encoding),
                setCharacterSize(0, 0),
                lineSeparator(0, "-", encoding, characters),
                lineFeed(),
                getBytesForRasterImage(logo),
                lineSeparator(0, "-", encoding, characters),
                lineFeed(),
                getBytesForReceiptHeader(receipt.getHeader(), encoding),
                lineFeed(),

                lineSeparator(0, "-", encoding, characters),
                lineFeed(),
                alignToLeft(),
                getBytesForString(getLabelAndValue("Datum a čas: ", FormatUtils.formatDateTime(receipt.getDateTime()), characters), encoding),
                lineFeed(),
                getBytesForString(getLabelAndValue("Provozovna: ", kioskInfo.getKioskId() + " - " + kioskInfo.getName(), characters), encoding),
                lineFeed(),
                getBytesForString("Objednávka: " + receipt.getOrderId(), encoding),
                lineFeed(),
                getBytesForString("Č. dokladu: " + receipt.getId(), encoding),
                lineFeed(),
                getBytesForString(getLabelAndValue("Platební metoda: ", LabeledEnumHelper.getLabel(receipt.getPaymentMethod()), characters), encoding),
                lineFeed(),

                alignToCenter(),
                lineSeparator(0, "=", encoding, characters),
                lineFeed(),
                printDeliveryDetails(receipt, encoding, characters),
                alignToLeft(),

                getBytesForReceiptItems(receipt.getReceiptItems(), encoding, characters),
                getDiscountBytes(receipt, encoding, characters),
                alignToCenter(),
                lineSeparator(0, "-", encoding, characters),
                lineFeed(),

                getBytesForVatSummary(receipt, encoding, characters),
                lineFeed(),
                lineSeparator(0, "=", encoding, characters),
                lineFeed(),
                setCharacterSize(1, 1),
                getBytesForSumRow(receipt, encoding, characters),
                lineFeed(),
                setCharacterSize(0, 0),
                lineSeparator(0, "=", encoding, characters),
                alignToCenter(),
                lineFeed(),
                setCharacterSize(1, 1),
                getBytesForString(receipt.getNote(), encoding),
                setCharacterSize(0, 0),
                lineFeed(),
                getBytesForRasterImage(generateQrcode(receipt.getOrderId())),
                lineFeed(),
                getBytesForString(receipt.getFooter(), encoding),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                partialCut()
        );
        // Written to standard output rather than the class logger.
        System.out.println("Done");
    }

    /**
     * Returns an empty array unless the receipt has an order whose type is DELIVERY, so
     * printReceipt can place the call in its sequence whatever the order type. For delivery orders
     * the address must be non-null because toString is called on it.
     */
    private static byte[] printDeliveryDetails(Receipt receipt, String encoding, int characters) {
        byte[] ret = new byte[0];
        Order order = receipt.getOrder();
        if (order != null && ORDER_TYPE.DELIVERY.equals(order.getOrderType())) {
            ret = appendArrays(
                    ret,
                    alignToCenter(),
                    lineFeed(),
                    setCharacterSize(1, 1),
                    getBytesForString("ROZVOZ", encoding),
                    setCharacterSize(0, 0),
                    lineFeed(),
                    alignToLeft(),

                    getBytesForString(getLabelAndValue("Datum a čas doručení: ", FormatUtils.formatDateTime(order.getDeliveryTime()), characters), encoding),
                    lineFeed(),
                    getBytesForString(getLabelAndValue("Jméno: ", order.getCustomerFullName(), characters), encoding),
                    lineFeed(),

                    getBytesForString(getLabelAndValue("Telefon: ", order.getCustomerPhoneNumber(), characters), encoding),
                    lineFeed(),

                    getBytesForString(getLabelAndValue("Adresa: ", order.getDeliveryAddress().toString(), characters), encoding),
                    lineFeed(),

                    lineSeparator(0, "=", encoding, characters),
                    lineFeed()
            );
        }
        return ret;
    }

    public static byte[] getDiscountBytes(Receipt receipt, String encoding, int characters) {
        // A discount that is not above zero adds nothing. Otherwise the block is a blank line, a
        // right-aligned negative amount, and another line feed.
        if (BigDecimalUtils.isLessThanOrEqualTo(receipt.getDiscount(), 0))
            return new byte[]{};

        return appendArrays(
                lineFeed(),
                getBytesForString(
                        getLabelAndValue("Sleva: ", "-" + FormatUtils.formatCurrencyForceDecimal(receipt.getDiscount()), characters),
                        encoding),
                lineFeed()
        );
    }

    /**
     * Returns an image of a QR Code representing the specified text, encoded with medium error correction,
     * scale 5 and border 4.
     *
     * @param barcodeText the text to be encoded, which can be any Unicode string
     * @return an image of a QR Code representing the text
     */
    public static BufferedImage generateQrcode(final String barcodeText) {
        // Convenience overload used by every QR printout here: 5 pixels per module and 4 blank
        // modules of border.
        return generateQrcode(barcodeText, 5, 4);
    }

    /**
     * Returns an image of a QR Code representing the specified text, encoded with medium error correction.
     *
     * @param barcodeText the text to be encoded, which can be any Unicode string
     * @param scale       config for size scale
     * @param border      config for border size
     * @return an image of a QR Code representing the text
     */
    public static BufferedImage generateQrcode(final String barcodeText, int scale, int border) {
        // Medium error correction; encodeText picks the smallest QR version that fits the text, so
        // longer ids make larger images.
        final QrCode qrCode = QrCode.encodeText(barcodeText, QrCode.Ecc.MEDIUM);

        BufferedImage img = toImage(qrCode, scale, border);
        return img;
    }

    /**
     * Returns a raster image depicting the specified QR Code, with the specified module scale and border modules.
     * <p>
     * For example, toImage(qr, 10, 4) means to pad the QR Code with 4 light border modules on all four sides, and use 10&#xD7;10 pixels
     * to represent each module. The image lightColor is 0xFFFFFF (white), and dark is 0x000000 (black).
     * The resulting image has the dimensions {@code ((qr.size() + border * 2) * scale)}.
     *
     * @param qr     the QR Code to render (not {@code null})
     * @param scale  the side length (measured in pixels, must be positive) of each module
     * @param border the number of border modules to add, which must be non-negative
     * @return a new image representing the QR Code, with padding and scaling
     * @throws NullPointerException     if the QR Code is {@code null}
     * @throws IllegalArgumentException if the scale or border is out of range, or if
     *                                  {scale, border, size} cause the image dimensions to exceed Integer.MAX_VALUE
     */
    public static BufferedImage toImage(QrCode qr, int scale, int border) {
        // White for light modules and black for dark ones. With these colours shouldPrintColor
        // prints exactly the dark modules.
        return toImage(qr, scale, border, 0xFFFFFF, 0x000000);
    }

    /**
     * Returns a raster image depicting the specified QR Code, with the specified module scale, border modules, and colors.
     * <p>
     * For example, toImage(qr, scale=10, border=4, lightColor=0xFFFFFF, dark=0x000000) means to pad
     * the QR Code with 4 light border modules on all four sides, and use 10&#xD7;10 pixels to represent each module.
     * The resulting image has the dimensions {@code ((qr.size() + border * 2) * scale)}.
     *
     * @param qr         the QR Code to render (not {@code null})
     * @param scale      the side length (measured in pixels, must be positive) of each module
     * @param border     the number of border modules to add, which must be non-negative
     * @param lightColor the color to use for light modules, in 0xRRGGBB format
     * @param darkColor  the color to use for dark modules, in 0xRRGGBB format
     * @return a new image representing the QR Code, with padding and scaling
     * @throws NullPointerException     if the QR Code is {@code null}
     * @throws IllegalArgumentException if the scale or border is out of range, or if
     *                                  {scale, border, size} cause the image dimensions to exceed Integer.MAX_VALUE
     */
    public static BufferedImage toImage(QrCode qr, int scale, int border, int lightColor, int darkColor) {
        // Rejects a zero or negative scale and a negative border before any size arithmetic.
        Objects.requireNonNull(qr);
        if (scale <= 0 || border < 0)
            throw new IllegalArgumentException("Value out of range");
        // The checks use long arithmetic and division, so (size + 2 * border) * scale below never
        // overflows int. border is checked first so that border * 2 fits in an int.
        if (border > Integer.MAX_VALUE / 2 || qr.size + (long) border * 2 > Integer.MAX_VALUE / scale)
            throw new IllegalArgumentException("Scale or border too large");

        // Worked size: a 21-module code with border 4 and scale 5 gives (21 + 8) * 5 = 145 pixels
        // per side.
        BufferedImage result = new BufferedImage((qr.size + border * 2) * scale, (qr.size + border * 2) * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                // Integer division maps each pixel to a module, and subtracting border shifts the
                // border area to negative coordinates. With scale 5 and border 4, pixels 0 to 19
                // map to modules -4 to -1, which QrCode.getModule reports as light.
                boolean color = qr.getModule(x / scale - border, y / scale - border);
                result.setRGB(x, y, color ? darkColor : lightColor);
            }
        }
        return result;
    }

    /**
     * Builds the total line. Cash receipts show the rounding and the rounded total; other methods
     * show the unrounded total.
     */
    private static byte[] getBytesForSumRow(Receipt receipt, String encoding, int characters) {
        // The width is halved because these lines are printed after setCharacterSize(1, 1); with
        // the default 37 the label and value are spread over 18 positions.
        characters /= 2;

        // equals is called on the payment method, so a receipt without one throws
        // NullPointerException here.
        if (receipt.getPaymentMethod().equals(PAYMENT_METHOD.CASH)) {
            String roundString = getLabelAndValue(
                    "Zaokrouhlení: ",
                    FormatUtils.formatCurrencyForceDecimal(receipt.getRounding(), "Kč"),
                    characters);

            String priceString = getLabelAndValue("SUMA: ", FormatUtils.formatCurrencyForceDecimal(receipt.getTotalAmountAfterRounding(), "Kč"), characters);
            return appendArrays(
                    getBytesForString(roundString, encoding),
                    lineFeed(),
                    setCharacterSize(1, 1),
                    getBytesForString(priceString, encoding)
            );
        } else {
            // Non-cash receipts print no rounding line and use getTotalAmount instead of
            // getTotalAmountAfterRounding.
            String priceString = getLabelAndValue("SUMA: ", FormatUtils.formatCurrencyForceDecimal(receipt.getTotalAmount(), "Kč"), characters);
            return appendArrays(
                    setCharacterSize(1, 1),
                    getBytesForString(priceString, encoding)
            );
        }

    }

    /**
     * Right-aligns text in a field of totalLength by padding it on the left. For example, (8,
     * "12,50") gives three spaces and then the text. Text longer than the field is neither padded
     * nor truncated, so it pushes later columns to the right.
     */
    public static String getSpacesForText(int totalLength, String text) {
        return " ".repeat(Math.max(totalLength - text.length(), 0)) + text;
    }

    /**
     * Puts the label on the left and right-aligns the value in the rest of the line. For example,
     * "SUMA: " is 6 characters, so with characters 18 the value is padded to 12.
     */
    public static String getLabelAndValue(String beforeText, String afterText, int characters) {
        return beforeText + getSpacesForText(characters - beforeText.length(), afterText);
    }

    /**
     * Pads the Double's String.valueOf form; for example, 12.5 becomes "12.5".
     */
    public static String getSpacesForText(int totalLength, Double text) {
        return getSpacesForText(totalLength, String.valueOf(text));
    }

    /**
     * This method returns title of receipt.
     *
     * @param isForInvoice whether the receipt is paid by invoice
     * @return receipt title followed by a new line
     */
    private static String getReceiptTitle(boolean isForInvoice) {
        // The trailing newline ends the title line, so the separator that follows starts on a new
        // line.
        String text = "Potvrzení o platbě\n";

        if (isForInvoice) {
            text = "Shrnutí objednávky\n";
        }
        return text;
    }

    /**
     * Chooses full or shortened column labels to fit the width. The full set is 27 characters
     * long, the set with "sazbaDPH" is 26, and the short set is 18. evenlySpreadSpacesForLabels
     * then pads them to the full width.
     */
    private static String[] getItemListHeader(int characters) {
        String[] labels = new String[4];

        // At exactly 27 or 26 characters the labels fill the line with no spaces, because the
        // chosen set is exactly that long.
        if (characters >= 27) {
            labels[0] = "počet";
            labels[1] = "jedn.cena";
            labels[2] = "sazba DPH";
            labels[3] = "cena";
        } else if (characters >= 26) {
            labels[0] = "počet";
            labels[1] = "jedn.cena";
            labels[2] = "sazbaDPH";
            labels[3] = "cena";
        } else {
            labels[0] = "poč";
            labels[1] = "j.cena";
            labels[2] = "s.DPH";
            labels[3] = "cena";
        }

        return evenlySpreadSpacesForLabels(labels, characters);
    }

    /**
     * Pads the labels in place and returns the same array, so callers then use each padded label's
     * length as a column width. Spaces go in front of every label except the first, and any
     * remainder goes to the last.
     */
    private static String[] evenlySpreadSpacesForLabels(String[] labels, int characters) {
        double labelsSum = Arrays.stream(labels)
                .mapToDouble(String::length)
                .sum();
        // Worked example with 37 characters and the 27-character full labels: 10 spaces in total,
        // 3 in front of each of labels 1 and 2, and 3 + 1 in front of label 3.
        double spacesTotal = characters - labelsSum;
        // Assumes at least two labels; both callers pass four, so the division is by 3.
        int spacesEach = (int) (spacesTotal / (labels.length - 1));
        int remainder = (int) (spacesTotal % (labels.length - 1));

        // When the labels already fill or overflow the width, spacesEach is zero or less and no
        // padding is added. The labels then print run together.
        if (spacesEach > 0) {
            for (int i = 1; i < labels.length; i++) {
                if (i == labels.length - 1) {
                    // The remainder goes to the last label, which puts the rightmost column flush
                    // with the right edge of the line.
                    labels[i] = " ".repeat(spacesEach + remainder) + labels[i];
                } else {
                    labels[i] = " ".repeat(spacesEach) + labels[i];
                }
            }
        }
        return labels;
    }

    /**
     * Drops null and blank lines and joins the rest with "\n" into one text block. The header list
     * itself must be non-null, because stream() is called on it.
     */
    private static byte[] getBytesForReceiptHeader(List<String> header, String encoding) {
        return getBytesForString(
                header.stream()
                        .filter(s -> s != null && !s.trim().isEmpty())
                        .collect(Collectors.joining("\n")),
                encoding);
    }

    /**
     * Reads the RGB values of all pixels of the image, row by row.
     *
     * @param image source image
     * @return pixel values indexed by row and column
     */
    private static int[][] getPixelsFast(BufferedImage image) {
        // Returns pixels indexed [row][column], which is the order recollectSlice expects.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[][] result = new int[height][width];

        // initialize array once and reuse it for memory efficiency
        final int[] pixelRow = new int[width];

        // Cloning each row is needed because the same buffer is overwritten on the next pass;
        // without the clone every row would end up holding the last row's pixels.
        for (int row = 0; row < height; row++) {
            // fetch pixel information for entire row into array
            image.getRGB(0, row, width, 1, pixelRow, 0, width);
            // copy array into resulting array
            result[row] = pixelRow.clone();
        }

        return result;
    }

    /**
     * Parses validUntil with the pattern "yyyy-MM-dd HH:mm:ss", for example "2025-03-05 14:07:00".
     * Any other format throws DateTimeParseException before anything is printed.
     */
    public static void printGiftVoucherCode(PrinterConfig printerConfig, DiscountCodeCreateResponse response, double amount) {
        LocalDateTime dateTime = LocalDateTime.parse(response.getValidUntil(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String code = response.getDiscountCode();


        printGiftVoucherCode(printerConfig, code, dateTime, amount);
    }

    /**
     * Takes the printer name, code page and logo file name from printerConfig; the amount is
     * formatted with FormatUtils.formatCurrency rather than the forced-decimal variant used on
     * receipts.
     */
    public static void printGiftVoucherCode(PrinterConfig printerConfig, String code,
                                            LocalDateTime dateTime, double amount) {
        PrintService printService = findPrintService(printerConfig.getPrinterName());
        String encoding = printerConfig.getCodepage();

        ReceiptPrinter receiptPrinter = new ReceiptPrinter(printService);

        BufferedImage logo = null;
        try (var logoStream = resourceHelper.getImageAsStream("/resources/images/" + printerConfig.getLogoImageName())) {
            logo = ImageIO.read(logoStream);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

        // The code and amount are printed at size 1/2. The size drops to 0/1 before the expiry
        // line, and is never reset to 0/0 before the cut.
        receiptPrinter.printBytes(
                getEncodingBytes(encoding),
                setCharacterSize(0, 0),
                lineFeed(),
                getBytesForRasterImage(logo),
                setCharacterSize(1, 2),
                alignToCenter(),
                getBytesForString("Dárkový poukaz:", encoding),
                lineFeed(),
                getBytesForString(code, encoding),
                lineFeed(),
                lineFeed(),
                getBytesForString("Hodnota: " + FormatUtils.formatCurrency(amount), encoding),
                setCharacterSize(0, 1),
                lineFeed(),
                lineFeed(),
                getBytesForString("Platnost končí " + dateTime.format(formatter), encoding),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                lineFeed(),
                partialCut()
        );
    }

    /**
     * Instance counterpart of getBytesForRasterImage that sends to this printer's service. It
     * makes three printBytes calls: line spacing 24, the image bands, then line spacing 30.
     */
    public void printRasterImage(BufferedImage image) {
        int[][] pixels = getPixelsFast(image);

        byte[] escPosCommand = {0x1B, 0x2A, 0x21}; // bit image mode, 24-dot double density
        byte[] setLineSpacing24 = {0x1B, 0x33, 24};
        byte[] setLineSpacing30 = {0x1B, 0x33, 30};

        printBytes(setLineSpacing24);
        byte[] ret = new byte[]{};
        for (int y = 0; y < pixels.length; y += 24) { // 24-pixel height blocks
            ret = appendArrays(ret, escPosCommand);
            // Band width in pixels as two bytes, low byte first: 145 becomes 0x91, 0x00 and 300
            // becomes 0x2C, 0x01. Rows are assumed to be equally wide, since pixels[y] is used.
            ret = appendArrays(ret, new byte[]{(byte) (0xff & pixels[y].length), (byte) ((0xff00 & pixels[y].length) >> 8)});

            for (int x = 0; x < pixels[y].length; x++) {
                ret = appendArrays(ret, recollectSlice(y, x, pixels));
            }
            ret = appendArrays(ret, lineFeed());
        }
        printBytes(ret);
        printBytes(setLineSpacing30);
    }

    /**
     * Converts the image to printer bit image commands
     *
     * @param image image to print, may be {@code null}
     * @return command bytes, empty if the image is {@code null}
     */
    public static byte[] getBytesForRasterImage(BufferedImage image) {
        // A null image gives an empty array, which lets callers pass a logo that failed to load
        // straight into their print sequence.
        if (image == null) {
            return new byte[0];
        }

        // The image is read once into an array so that the slicing below doesn't call getRGB for
        // every pixel.
        int[][] pixels = getPixelsFast(image);

        byte[] escPosCommand = {0x1B, 0x2A, 0x21}; // bit image mode, 24-dot double density
        byte[] setLineSpacing24 = {0x1B, 0x33, 24};
        byte[] setLineSpacing30 = {0x1B, 0x33, 30};

        byte[] ret = new byte[]{};
        // The line spacing is set to 24 to match the band height, and set to 30 again at the end
        // so that text after the image uses that spacing.
        ret = appendArrays(ret, setLineSpacing24);
        // The image is cut into bands of 24 rows. A 145-row image gives bands at rows 0, 24, and
        // so on up to 144, which is 7 bands; the last band has one real row and 23 blank ones.
        for (int y = 0; y < pixels.length; y += 24) { // 24-pixel height blocks
            ret = appendArrays(ret, escPosCommand);
            // Same low-byte, high-byte width encoding as in printRasterImage; a width over 65535
            // would lose its higher bits.
            ret = appendArrays(ret, new byte[]{(byte) (0xff & pixels[y].length), (byte) ((0xff00 & pixels[y].length) >> 8)});

            // Each column adds three bytes, so a band takes 5 + 3 × width bytes with its header
            // and ends with the line feed below.
            for (int x = 0; x < pixels[y].length; x++) {
                ret = appendArrays(ret, recollectSlice(y, x, pixels));
            }
            // The line feed after each band moves the paper by the 24-dot spacing set above, so
            // the next band starts below this one.
            ret = appendArrays(ret, lineFeed());
        }
        ret = appendArrays(ret, setLineSpacing30);
        return ret;
    }

    // packs a 24-pixel high column at x into three bytes, topmost pixel in the highest bit
    private static byte[] recollectSlice(int y, int x, int[][] img) {
        // Three bytes of 8 rows each cover the 24 rows of the band that starts at y.
        byte[] slices = {0, 0, 0};
        int imgLength = img.length;

        // Byte i covers rows y + 8i to y + 8i + 7, for example rows 8 to 15 for i = 1.
        for (int i = 0, yy = y; yy < y + 24 && i < 3; yy += 8, i++) {
            byte slice = 0;
            for (int b = 0; b < 8; b++) {
                int yyy = yy + b;
                // Rows past the image bottom are skipped and stay 0, so the last band is padded
                // with unprinted dots instead of reading out of bounds.
                if (yyy < imgLength) {
                    int col = img[yyy][x];
                    slice |= (byte) ((shouldPrintColor(col) ? 1 : 0) << (7 - b));
                }
            }
            slices[i] = slice;
        }
        return slices;
    }

    private static boolean shouldPrintColor(int col) {
        // Only pixels that are fully opaque and darker than 127 are printed. Black 0xFF000000 has
        // luminance 0 and is printed; grey 0xFF646464 has luminance 100 and is printed. Any pixel
        // whose alpha is below 0xFF is never printed, however dark it is.
        int threshold = 127;
        int r = col >> 16 & 0xff;
        int g = col >> 8 & 0xff;
        int b = col & 0xff;

        // Calculate the luminance (perceived brightness)
        int luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);

        // Check if the pixel is opaque and below the brightness threshold
        return (col & 0xff000000) == 0xff000000 && luminance < threshold;
    }

    /**
     * Prints the item title in bold. An item without sub-items then gets one row of quantity, unit
     * price, VAT and total, each right-aligned to the padded label width. An item with sub-items
     * prints each of them recursively with the same labels, and its own price row is left out.
     * getSubItems must be non-null because isEmpty is called on it.
     */
    public static byte[] getBytesForReceiptItem(ReceiptItem receiptItem, String encoding, String[] labels) {
        byte[] title = getBytesForString(receiptItem.getTitle(), encoding);
        // The quantity appears as, for example, "2 x", right-aligned under the first label's
        // padded width.
        byte[] quantity = getBytesForString(getSpacesForText(labels[0].length(), receiptItem.getQuantity() + " x"), encoding);
        byte[] unitPrice = getBytesForString(getSpacesForText(labels[1].length(), FormatUtils.formatCurrencyForceDecimal(receiptItem.getUnitPrice())), encoding);
        byte[] vatPercent = getBytesForString(getSpacesForText(labels[2].length(), FormatUtils.formatOneDecimalForce(receiptItem.getVatPercent().doubleValue()) + " %"), encoding);
        byte[] totalPrice = getBytesForString(getSpacesForText(labels[3].length(), FormatUtils.formatCurrencyForceDecimal(receiptItem.getTotalPrice())), encoding);

        // Starts with a line feed, so the sub-item list begins on a new line below the parent
        // title.
        byte[] addProducts = lineFeed();
        byte[] ret =
                appendArrays(
                        setBoldText(),
                        title,
                        cancelBoldText(),
                        lineFeed()
                );
        if (!receiptItem.getSubItems().isEmpty()) {
            for (ReceiptItem subItem : receiptItem.getSubItems()) {
                // The recursion has no depth limit; nested sub-items print one after another at
                // the same indentation, each with its own bold title.
                addProducts = appendArrays(addProducts, getBytesForReceiptItem(subItem, encoding, labels));
            }
            ret = appendArrays(ret, addProducts, lineFeed(), lineFeed());
        } else {
            // Each column is padded only to its label width and nothing separates the columns, so
            // the padded labels are what keep the row lined up with the header.
            ret = appendArrays(ret, quantity, unitPrice, vatPercent, totalPrice, lineFeed(), lineFeed());
        }
        return ret;
    }

    /**
     * Builds the VAT table: a header sized by evenlySpreadSpacesForLabels, then one row per
     * VatAmount. The label sets are 21, 20 and 11 characters long, which sets the thresholds.
     */
    public static byte[] getBytesForVatSummary(Receipt receipt, String encoding, int characters) {
        String[] labels = new String[4];
        if (characters >= 21) {
            labels[0] = "Sazba";
            labels[1] = "bez DPH";
            labels[2] = "DPH";
            labels[3] = "Celkem";
        } else if (characters >= 20) {
            labels[0] = "Sazba";
            labels[1] = "bezDPH";
            labels[2] = "DPH";
            labels[3] = "Celkem";
        } else {
            labels[0] = "S%";
            labels[1] = "bezD";
            labels[2] = "D";
            labels[3] = "Celk";
        }
        // The labels array is padded in place here, so the labels[i].length() calls in the loop
        // below give the padded column widths, not the short label lengths.
        String header = String.join("", evenlySpreadSpacesForLabels(labels, characters));
        byte[] ret = getBytesForString(header, encoding);

        // Rows are joined straight after the header without separate line feeds. Each row is as
        // wide as the padded header when its values fit their columns.
        for (VatAmount vatAmount : receipt.getVatAmounts()) {
            // The VAT rate is printed with one forced decimal and a percent sign, for example
            // "21.0%" or "21,0%" depending on how FormatUtils.formatOneDecimalForce formats.
            String percentString = getSpacesForText(labels[0].length(), FormatUtils.formatOneDecimalForce(vatAmount.getVatPercent().doubleValue()) + "%");
            String baseAmountString = getSpacesForText(labels[1].length(), FormatUtils.formatCurrencyForceDecimal(vatAmount.getBaseAmount()));
            String vatAmountString = getSpacesForText(labels[2].length(), FormatUtils.formatCurrencyForceDecimal(vatAmount.getVatAmount()));
            String totalAmountString = getSpacesForText(labels[3].length(), FormatUtils.formatCurrencyForceDecimal(vatAmount.getTotalAmount()));

            byte[] row = getBytesForString(
                    percentString + baseAmountString + vatAmountString + totalAmountString,
                    encoding);

            ret = appendArrays(ret, row);
        }
        return ret;

    }

    /**
     * Prints the column header line and a dash separator, then every item with the same padded
     * labels, so items and header share column widths.
     */
    public static byte[] getBytesForReceiptItems(List<ReceiptItem> receiptItems, String encoding, int characters) {
        String[] labels = getItemListHeader(characters);

        byte[] ret = appendArrays(
                getBytesForString(String.join("", labels), encoding),
                lineFeed(),
                lineSeparator(0, "-", encoding, characters),
                lineFeed()
        );

        for (ReceiptItem receiptItem : receiptItems) {
            ret = appendArrays(ret, getBytesForReceiptItem(receiptItem, encoding, labels));
        }

        return ret;
    }

    /**
     * Builds a barcode command: height and width settings, the barcode opener, a length byte from
     * id.length(), the code-set B prefix and the id. The id is encoded with getBytes() and so with
     * the platform default charset, unlike the other text here, which uses the encoding argument.
     */
    private static byte[] getCode128Barcode(String id) {
        byte[] ret = new byte[]{};
        byte[] barcodeHeight = {0x1D, 0x68, 3};
        byte[] barcodeWidth = {0x1D, 0x77, 50};

        ret = appendArrays(ret,
                barcodeHeight,
                barcodeWidth,
                barcodeCode128(),
                new byte[]{(byte) (char) id.length()},
                code128CodeB(),
                id.getBytes()
        );

        HexFormat.ofDelimiter(" ").formatHex(ret);
        return ret;
    }

    /**
     * Returns the instance width field, which none of the static layout methods read.
     */
    public int getCharacters() {
        return characters;
    }

    public void setCharacters(final int characters) {
        this.characters = characters;
    }

}
