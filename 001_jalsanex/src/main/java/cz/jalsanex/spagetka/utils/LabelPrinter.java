/*
 * Turns an order into one command stream for a label printer and sends it to a print service
 * chosen by name. printLabelsForOrder walks the order items, getBytesForOrderItem keeps the
 * products whose category is enabled, and getPrintCommandForLabel builds each label from a setup
 * header, a logo bitmap, a bitmap of the wrapped sticker name and a PRINT line with the copy
 * count. The label byte arrays are appended into one array and sent by printBytes as a single job.
 */
package cz.jalsanex.spagetka.utils;

import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.models.config.LabelPrinterConfig;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelPrinter extends BytePrinter {

    private static final Logger log = LoggerFactory.getLogger(LabelPrinter.class);

    /**
     * The placeholders are MessageFormat indexes that follow the argument order in formatHeader,
     * which is why CODEPAGE uses 17 although it sits sixth. Numbers are rendered with
     * MessageFormat's locale number format, and a single quote added here would open a quoted
     * literal.
     */
    private static String HEADER_TEMPLATE = """
            SIZE {0}, {1}
            GAP {2}, {3}
            REFERENCE {4}, {5}
            SPEED {6}
            DENSITY {7}
            CODEPAGE {17}
            SET PEEL {8}
            SET CUTTER {9}
            SET PARTIAL_CUTTER {10}
            SET TEAR {11}
            SET RIBBON {12}
            SET DEBUG {13}
            DIRECTION {14}
            SHIFT {15}
            OFFSET {16}
            """;

    public LabelPrinter() {
    }

    public LabelPrinter(PrintService printService) {
        setPrintService(printService);
    }

    /**
     * Does nothing when the config is absent or disabled; otherwise the order must be non-null.
     * Nothing is sent when no item produced bytes, for example when every product's category is
     * disabled.
     */
    public static void printLabelsForOrder(LabelPrinterConfig labelPrinterConfig, Order order) {
        if (labelPrinterConfig == null || !labelPrinterConfig.isEnabled()) {
            log.debug("[LABEL PRINTER] - Label printing is disabled (config={}). Skipping order {}.",
                    labelPrinterConfig==null?"null":"enabled=false",
                    order == null ? "null" : order.getId());
            return;
        }

        byte[] bytes = new byte[0];

        for (OrderItem orderItem : order.getOrderItems()) {
            bytes = appendArrays(bytes, getBytesForOrderItem(labelPrinterConfig, orderItem));
        }

        if (bytes.length > 0) {
            printBytes(labelPrinterConfig, bytes);
        }
    }

    /**
     * An item with sub-items is labelled only through them, never through its own main product.
     * Each sub-item's copy count is multiplied by the parent quantity, so two menus that each hold
     * three of a product give PRINT 6.
     */
    private static byte[] getBytesForOrderItem(LabelPrinterConfig labelPrinterConfig, OrderItem orderItem) {
        byte[] bytes = new byte[0];

        if (!orderItem.getSubItems().isEmpty()) {
            for (OrderItem subItem : orderItem.getSubItems()) {
                if (labelPrinterConfig.getEnabledCategories().contains(subItem.getMainProduct().getCategory())) {
                    bytes = appendArrays(bytes, getPrintCommandForLabel(labelPrinterConfig, subItem.getMainProduct(), orderItem.getQuantity() * subItem.getQuantity()));
                }
            }
        } else {
            if (labelPrinterConfig.getEnabledCategories().contains(orderItem.getMainProduct().getCategory())) {
                bytes = appendArrays(bytes, getPrintCommandForLabel(labelPrinterConfig, orderItem.getMainProduct(), orderItem.getQuantity()));
            }
        }

        return bytes;
    }

    /**
     * Each label carries its own full header, so a job with several products repeats the printer
     * setup before every one. The logo goes at 50,10 and is 296 dots wide after rounding 300 down
     * to a multiple of 8; the name goes at 20,160 and is 344 wide. Any failure is logged and
     * yields an empty array, so that product is skipped while the rest still print.
     */
    private static byte[] getPrintCommandForLabel(LabelPrinterConfig labelPrinterConfig, Product product, int quantity) {
        String header = formatHeader(labelPrinterConfig);
        String[] splitText = splitText(product.getStickerName());

        try {
            return combineByteArrays(
                    getBytesForString(header, "CP1250"),
                    prepareBitmapCommandFromFile(labelPrinterConfig.getLogoImageBytes(), 50, 10, 300),
                    prepareBitmapCommandFromFile(TextImageGenerator.getImageBytesForText(splitText, 350, 300), 20, 160, 350),
                    getBytesForString("PRINT " + quantity + ",1\n", "CP1250")
            );
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }

        return new byte[0];
    }

    /**
     * Writes the list of available printers to standard output, then looks up the service named in
     * the config and sends the bytes as one job through a new instance.
     */
    public static void printBytes(LabelPrinterConfig labelPrinterConfig, byte[] bytes) {
        System.out.println(getPrinters());

        PrintService printService = findPrintService(labelPrinterConfig.getPrinterName());

        LabelPrinter labelPrinter = new LabelPrinter(printService);
        labelPrinter.printBytes(new byte[][]{bytes});
    }



    /**
     * Wraps words into lines of at most 15 characters; a longer word stays whole on its own line.
     * A word of two characters or fewer never ends a line that has other words but moves down to
     * start the next one. For "Pasta s rajcatovou omackou", adding "rajcatovou" to "Pasta s" would
     * overflow, so "s" moves down, giving "Pasta", "s rajcatovou", "omackou".
     */
    public static String[] splitText(String input) {
        if (input == null || input.isEmpty()) {
            return new String[0]; // Return an empty array for null or empty strings
        }

        String[] words = input.split("\\s+"); // Split by spaces
        StringBuilder currentLine = new StringBuilder();
        List<String> lines = new ArrayList<>();

        for (int i = 0; i < words.length; i++) {

            String word = words[i];

            // Check if adding the current word exceeds the max line length
            if (!currentLine.isEmpty() && currentLine.length() + word.length() + 1 > 15) {
                // Get last word of current line
                String[] lineWords = currentLine.toString().split(" ");
                if (lineWords.length > 1) {
                    String lastWord = lineWords[lineWords.length - 1];

                    // Check if the last word needs to be moved to a new line (length <= 2)
                    if (lastWord.length() <= 2) {
                        // Remove last word from the current line
                        currentLine.setLength(currentLine.length() - lastWord.length() - 1); // Remove trailing space too
                        lines.add(currentLine.toString());
                        currentLine.setLength(0); // Reset for new line

                        // Append the short word and the current word in one line if fits
                        currentLine.append(lastWord);
                        // If the moved short word and the current word together still exceed 15
                        // characters, the short word stays alone on its line and the current word
                        // starts another.
                        if (currentLine.length() + word.length() + 1 <= 15) {
                            currentLine.append(" ").append(word);
                        } else {
                            // Otherwise, push the current word to a new line
                            lines.add(currentLine.toString());
                            currentLine.setLength(0); // Reset for new line
                            currentLine.append(word);
                        }
                        continue;
                    }
                }

                // Finalize the current line if no special handling of short words
                lines.add(currentLine.toString());
                currentLine.setLength(0); // Reset for new line
            }

            // Add the word to the line
            if (!currentLine.isEmpty()) {
                currentLine.append(" "); // Add space between words
            }
            currentLine.append(word);
        }

        // Add the final line
        if (!currentLine.isEmpty()) {
            String[] lineWords = currentLine.toString().split(" ");

            // If the last line has 2 or more words and the last word has 2 or fewer characters,
            // move the last word to a new line
            if (lineWords.length > 1 && lineWords[lineWords.length - 1].length() <= 2) {
                StringBuilder newLine = new StringBuilder();

                // Add everything except the last word to the current line
                for (int i = 0; i < lineWords.length - 1; i++) {
                    if (i > 0) {
                        newLine.append(" ");
                    }
                    newLine.append(lineWords[i]);
                }
                lines.add(newLine.toString());

                // Add the last word as a new line
                lines.add(lineWords[lineWords.length - 1]);
            } else {
                lines.add(currentLine.toString());
            }
        }

        // A single line gets an empty line in front, so any non-empty input yields at least two
        // lines; null or empty input yields none.
        if (lines.size() == 1) {
            lines.add(0, "");
        }

        return lines.toArray(new String[0]); // Convert list to array
    }

    /**
     * Sums the lengths first so the result is allocated once, then copies each array in argument
     * order; with no arguments the result is empty.
     */
    public static byte[] combineByteArrays(byte[]... arrays) {
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }

        // Create a new byte array to hold the combined data
        byte[] result = new byte[totalLength];
        int currentPos = 0;

        // Copy each byte array into the result array
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, currentPos, array.length);
            currentPos += array.length;
        }

        return result;
    }

    private static @NotNull String formatHeader(LabelPrinterConfig labelPrinterConfig) {
        String header = MessageFormat.format(HEADER_TEMPLATE,
                labelPrinterConfig.getLabelDimensions().getWidth(),
                labelPrinterConfig.getLabelDimensions().getHeight(),
                labelPrinterConfig.getLabelDimensions().getGapSize(),
                labelPrinterConfig.getLabelDimensions().getGapOffset(),
                labelPrinterConfig.getReferenceX(),
                labelPrinterConfig.getReferenceY(),
                labelPrinterConfig.getSpeed(),
                labelPrinterConfig.getDensity(),
                labelPrinterConfig.getSetPeel(),
                labelPrinterConfig.getSetCutter(),
                labelPrinterConfig.getSetPartialCutter(),
                labelPrinterConfig.getSetTear(),
                labelPrinterConfig.getSetRibbon(),
                labelPrinterConfig.getSetDebug(),
                labelPrinterConfig.getDirection(),
                labelPrinterConfig.getShift(),
                labelPrinterConfig.getOffset(),
                labelPrinterConfig.getCodepage()
        );

        // A null addCls flag counts as false, so CLS is appended only when it is explicitly true.
        if (labelPrinterConfig.getAddCls() != null && labelPrinterConfig.getAddCls()) {
            return header + "CLS\n";
        } else {
            return header;
        }
    }

    /**
     * ImageIO.read returns null for a format it cannot decode, which then fails at getHeight and
     * is caught in getPrintCommandForLabel. The result is the text header "BITMAP
     * x,y,widthBytes,height,0," followed directly by the raw rows.
     */
    public static byte[] prepareBitmapCommandFromFile(byte[] imageData, int x, int y, int desiredWidth) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));

        // Scale the image to the desired width while keeping the aspect ratio
        int targetWidth = (desiredWidth / 8) * 8; // Must be a multiple of 8
        if (targetWidth < 8) throw new IllegalArgumentException("Width must be at least 8 and divisible by 8.");

        // Keeps the aspect ratio and truncates: a 700x300 logo at desiredWidth 300 becomes 296
        // wide and 126 high, since 296/700*300 is 126.9.
        int targetHeight = (int) (image.getHeight() * ((double) targetWidth / image.getWidth()));
        Image scaled = image.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH);
        // Drawing onto a TYPE_BYTE_BINARY image over a white background thresholds the smoothed
        // image to black and white, and transparent areas become white.
        BufferedImage resized = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_BYTE_BINARY);

        Graphics2D g2d = resized.createGraphics();
        g2d.drawImage(scaled, 0, 0, Color.WHITE, null);
        g2d.dispose();

        int widthBytes = (int) Math.ceil((double) targetWidth / 8);
        int height = resized.getHeight();
        byte[] bitmapData = new byte[widthBytes * height];

        // Packs each row into widthBytes bytes, with the leftmost pixel in the most significant
        // bit; at 296 dots a row takes 37 bytes.
        for (int yPos = 0; yPos < height; yPos++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                byte b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int xPos = xByte * 8 + bit;
                    if (xPos < targetWidth) {
                        int rgb = resized.getRGB(xPos, yPos);
                        int luminance = (rgb >> 16) & 0xFF; // Red channel as brightness
                        // In the binary image the red channel is only 0 or 255, so a bit is set
                        // exactly where the pixel is white.
                        boolean isBlack = luminance >= 128;
                        b |= (isBlack ? 1 : 0) << (7 - bit);
                    }
                }
                bitmapData[yPos * widthBytes + xByte] = b;
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String header = String.format("BITMAP %d,%d,%d,%d,0,",
                x, y, widthBytes, height);
        baos.write(header.getBytes());
        baos.write(bitmapData);

        return baos.toByteArray();
    }
}
