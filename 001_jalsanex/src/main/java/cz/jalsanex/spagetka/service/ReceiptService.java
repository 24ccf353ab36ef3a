/*
 * Saves receipts and their items, reports daily income, and forwards saved receipts to a partner
 * server through PartnerServerRestClient. Each save writes to the database first and then starts a
 * new thread for the remote call, so the caller does not wait on that call and an exception thrown
 * there does not reach the caller. Income reporting fetches the receipts in a date-time range and
 * sums their amounts into a Triple of all, cash-revenue and card totals. Receipt items are saved
 * recursively, children before their parent.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.ReceiptDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.models.ReceiptItem;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.repository.ReceiptItemRepository;
import cz.jalsanex.spagetka.repository.ReceiptRepository;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.Triple;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReceiptService {

    @Autowired
    private ReceiptRepository receiptRepository;
    @Autowired
    private ReceiptItemRepository receiptItemRepository;

    private PartnerServerRestClient partnerServerRestClient;

    public ReceiptService() {
    }

    @Autowired
    public ReceiptService(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    /**
     * Stores the whole batch, then sends all receipts as ReceiptDTOs in one call on a separate
     * thread. The conversion runs inside that thread and may happen after this method has
     * returned.
     */
    public void saveAll(List<Receipt> receipts) {

        receiptRepository.saveAll(receipts);
        new Thread(() -> {
            partnerServerRestClient.sendReceipts(receipts.stream().map(ReceiptDTO::new).toList());
        }).start();

    }

    public Receipt findById(String id) {
        return receiptRepository.findById(id).get();
    }

    public List<Receipt> findAll() {
        return receiptRepository.findAll();
    }

    public List<String> findAllIds() {
        return receiptRepository.findAllIds();
    }

    /**
     * Writes the receipt, then posts it to the partner server on a background thread, but only
     * when sendToPartnerWeb is true.
     */
    public void save(Receipt receipt, boolean sendToPartnerWeb) {
        receiptRepository.save(receipt);

        System.out.println("[DBG23] Receipt saved: " + receipt.getId() + " for order ID: " + receipt.getOrderId());
        if (sendToPartnerWeb) {
            // Converted here, before the caller prints the receipt and appends its tip line.
            ReceiptDTO receiptDTO = new ReceiptDTO(receipt);
            new Thread(() -> {
                partnerServerRestClient.sendReceipt(receiptDTO);
            }).start();
        }

    }

    /**
     * Same as save(receipt, true), so every receipt saved this way is sent to the partner server.
     */
    public void save(Receipt receipt) {
        save(receipt, true);
    }

    public boolean existsById(String id) {
        return receiptRepository.existsById(id);
    }

    public void deleteById(String id) {
        receiptRepository.deleteById(id);
    }

    public boolean existsByOrderId(String orderId) {
        return receiptRepository.existsByOrder_Id(orderId);
    }

    public List<Receipt> findByOrderId(String orderId) {
        return receiptRepository.findByOrder_Id(orderId);
    }

    public Receipt findByOrderIdOnlyPositive(String orderId) {
        // Takes the first receipt from the repository's positive-only query, and returns null
        // rather than throwing when there is none.
        return receiptRepository.findByOrderIdOnlyPositive(orderId).stream().findFirst().orElse(null);
    }

    public List<Receipt> findAllByOrderId(String orderId) {
        return receiptRepository.findAllByOrderId(orderId);
    }

    public Triple<BigDecimal, BigDecimal, BigDecimal> getIncomeForToday() {
        return getIncomeForDate(LocalDate.now());
    }

    /**
     * Sums the receipts the repository finds between the start and the end of the given day. The
     * first value holds every non-null total, the second only those whose payment method
     * countsAsCashRevenue, and the third only CARD payments. Example: totals of 100 (a
     * cash-revenue method), 50 (CARD, not cash revenue) and null give 150, 100 and 50; a day with
     * no receipts gives three zeros.
     */
    public Triple<BigDecimal, BigDecimal, BigDecimal> getIncomeForDate(LocalDate day) {

        // Convert to LocalDateTime at start and end of day
        LocalDateTime start = day.atStartOfDay(); // 00:00

        // The range runs from 00:00:00 to the last instant of the same day; the end is one
        // nanosecond before the next midnight.
        LocalDateTime end = day.plusDays(1).atStartOfDay().minusNanos(1); // 23:59:59.999999999

        List<Receipt> receipts = receiptRepository.findReceiptsBetweenDates(start, end);
        Triple<BigDecimal, BigDecimal, BigDecimal> ret = new Triple<>();

        ret.setFirst(receipts.stream()
                .map(Receipt::getTotalAmount)
                .filter(Objects::nonNull) // Remove null BigDecimals
                .reduce(BigDecimal.ZERO, BigDecimal::add) // Sum the values
        );
        ret.setSecond(receipts.stream()
                .filter((receipt -> receipt.getPaymentMethod().countsAsCashRevenue()))
                .map(Receipt::getTotalAmount)
                .filter(Objects::nonNull) // Remove null BigDecimals
                .reduce(BigDecimal.ZERO, BigDecimal::add) // Sum the values
        );
        ret.setThird(receipts.stream()
                .filter((receipt -> receipt.getPaymentMethod().equals(PAYMENT_METHOD.CARD)))
                .map(Receipt::getTotalAmount)
                .filter(Objects::nonNull) // Remove null BigDecimals
                .reduce(BigDecimal.ZERO, BigDecimal::add) // Sum the values
        );
        return ret;
    }

    public List<Receipt> findAllFromDateTime(LocalDateTime fromDateTime) {
        return findAllInDateTimeFrame(fromDateTime, LocalDateTime.now());
    }

    public List<Receipt> findAllToDateTime(LocalDateTime toDateTime) {
        // The lower bound is a fixed earliest date-time written in the code, so receipts dated
        // before it are not returned.
        return findAllInDateTimeFrame(LocalDateTime.parse("2024-01-01T00:00:00"), toDateTime);
    }

    public List<Receipt> findAllInDateTimeFrame(LocalDateTime fromDateTime, LocalDateTime toDateTime) {
        return receiptRepository.findReceiptsBetweenDates(fromDateTime, toDateTime);
    }

    /**
     * Saves sub-items depth-first before their parent, replaces the parent's list with the saved
     * instances, then saves and flushes the parent. An exception at any level is logged and turned
     * into null, so a failed sub-item leaves null in its parent's list while the parent may still
     * be saved.
     */
    public ReceiptItem saveReceiptItemWithSubItems(ReceiptItem item) {
        try {
            if (item.getSubItems() != null && !item.getSubItems().isEmpty()) {
                List<ReceiptItem> savedSubItems = new ArrayList<>();
                for (ReceiptItem subItem : item.getSubItems()) {
                    savedSubItems.add(saveReceiptItemWithSubItems(subItem));
                }
                item.setSubItems(savedSubItems);
            }

            return receiptItemRepository.saveAndFlush(item);
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            return null;
        }
    }

    public ReceiptItem saveItem(ReceiptItem item) {
        return receiptItemRepository.save(item);
    }

    public List<ReceiptItem> saveItems(List<ReceiptItem> items) {
        return receiptItemRepository.saveAll(items);
    }

}
