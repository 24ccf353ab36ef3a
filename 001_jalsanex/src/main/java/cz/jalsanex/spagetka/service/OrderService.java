/*
 * Stores incoming orders and answers queries on them by date window and status, as a Spring
 * service around OrderRepository. createNew routes each order by its ORDER_TYPE to one process
 * method. For an order already stored, the online and delivery paths keep the stored number, type,
 * announced flag and status, while processWoltOrder and processRestiaPlatformOrder keep only the
 * flag and status. The personal path draws a fresh number and merges duplicate object references
 * before saving. Order numbers come from generateUniqueOrderNumber, which shares usedOrderNumbers
 * and usedOrderNumbersWeek with the startup loader and is synchronized, so concurrent draws in
 * this instance cannot pick the same number. Updates and personal orders can also be sent to a
 * partner server on a background thread.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.OrderItem;
import cz.jalsanex.spagetka.models.ProductFreeVariant;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.repository.OrderItemRepository;
import cz.jalsanex.spagetka.repository.OrderRepository;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.LockModeType;
import jakarta.persistence.PersistenceContext;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class OrderService {

    /**
     * The repositories and the entity manager are injected into fields, so they are set only after
     * the constructor has run; init relies on that order.
     */
    @Autowired
    private OrderRepository orderRepository;

    @Autowired
    private OrderItemRepository orderItemRepository;

    @PersistenceContext
    private EntityManager entityManager;

    private PartnerServerRestClient partnerServerRestClient;

    /**
     * Holds the order numbers already taken in the week that starts on usedOrderNumbersWeek, as
     * decimal strings such as "42". generateUniqueOrderNumber reads and extends this set, and each
     * reload replaces the whole set.
     */
    private Set<String> usedOrderNumbers = new HashSet<>();

    /**
     * Monday of the week the set above was loaded for; if this value changes between reloads,
     * generateUniqueOrderNumber knows a new week has begun.
     */
    private LocalDate usedOrderNumbersWeek;

    public OrderService() {}

    @Autowired
    public OrderService(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    /**
     * Runs after all injection is done, so orderRepository is available here; it would still be
     * null inside the constructor.
     */
    @PostConstruct
    public void init() {
        initializeUsedOrderNumbers();
    }

    private void initializeUsedOrderNumbers() {
        System.out.println("XXXXXXXX - Initializing order numbers - XXXXXXXXX");
        LocalDate today = LocalDate.now();
        // previousOrSame keeps today when today is Monday; on a Sunday it goes back six days, so
        // day 14 gives day 8.
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDateTime mondayMidnight = LocalDateTime.of(monday, LocalTime.MIDNIGHT);
        // The returned set replaces the field and is later changed with add and addAll, so the
        // repository must return a modifiable set.
        usedOrderNumbers = orderRepository.findAllOrderNumbersSinceDate(mondayMidnight);
        usedOrderNumbersWeek = monday;
    }

    /**
     * Called by generateUniqueOrderNumber before each draw, so every draw also sees numbers saved
     * through other paths since the last draw.
     */
    private void updateUsedOrderNumbers(){
        initializeUsedOrderNumbers();
    }

    /**
     * Creates a personal order with default values and returns its newly generated id.
     */
    @Transactional
    public String saveNewPersonalOrder(Order order) {
        // The random UUID becomes the order's id and is what the caller gets back; the Order
        // returned by createNew is discarded.
        String newId = String.valueOf(UUID.randomUUID());
        System.out.println("[DBG23] Creating new Order part 1: " + newId);
        order.setId(newId);
        // The customer first name is always overwritten with a fixed literal, whatever the caller
        // supplied.
        order.setCustomerFirstName("Stanek");
        // Only a missing type defaults to PERSONAL_HERE; if the caller supplies a non-personal
        // type, createNew routes the order to another process method, where numbers are handled
        // differently.
        if(order.getOrderType() == null) {
            order.setOrderType(ORDER_TYPE.PERSONAL_HERE);
        }
        order.setCreationDateTime(LocalDateTime.now());
        // The target finish time is ten minutes after creation, taken from a second now() call.
        order.setToBeFinishedDateTime(LocalDateTime.now().plusMinutes(10));
        order.setOrderStatus(ORDER_STATUS.WAITING_FOR_PAYMENT);
        // createNew's default of true means a personal order created here is also sent to the
        // partner server after commit.
        createNew(order);
        return newId;
    }

    /**
     * Handles the two types that createNew routes here. When a stored order is sent again, the
     * announced flag and status are copied from the stored row, so a repeat does not reset
     * progress; every other field, including the order number, is taken from the incoming object.
     * A new order gets a response deadline 60 seconds from now. No order number is generated on
     * this path.
     */
    @Transactional
    public Order processWoltOrder(Order order) {
        String orderId = order.getId();
        boolean orderExists = orderRepository.existsById(orderId);
        if (orderExists) {
            Order existingOrder = orderRepository.findById(orderId).get();
            order.setAnnounced(existingOrder.isAnnounced());
            order.setOrderStatus(existingOrder.getOrderStatus());
        }else {
            order.setExpectedResponseTime(LocalDateTime.now().plusSeconds(60));
        }

        debugOrderProcessing(order);
        orderRepository.save(order); //we CAN USE SIMPLE SAVE now
        return order;
    }

    /**
     * Follows the same steps as processWoltOrder for the platform types that createNew routes
     * here: a stored order keeps its announced flag and status, a new order gets a 60-second
     * response deadline, and the incoming order number is left as it is.
     */
    @Transactional
    public Order processRestiaPlatformOrder(Order order) {
        String orderId = order.getId();
        boolean orderExists = orderRepository.existsById(orderId);
        if (orderExists) {
            Order existingOrder = orderRepository.findById(orderId).get();
            order.setAnnounced(existingOrder.isAnnounced());
            order.setOrderStatus(existingOrder.getOrderStatus());
        }else {
            order.setExpectedResponseTime(LocalDateTime.now().plusSeconds(60));
        }

        debugOrderProcessing(order);
        orderRepository.save(order); //we CAN USE SIMPLE SAVE now
        return order;
    }

    /**
     * For a stored order, the incoming object takes the stored number, type, announced flag and
     * status, so a resend keeps the number the customer already has; only a new id draws a fresh
     * number. For example, if a stored order's type differs, the stored type is what gets saved.
     */
    @Transactional
    public Order processOnlineOrder(Order order) {
        String orderId = order.getId();
        boolean orderExists = orderRepository.existsById(orderId);

        if (orderExists) {
            Order existingOrder = orderRepository.findById(orderId).get();
            order.setOrderNumber(existingOrder.getOrderNumber());
            order.setOrderType(existingOrder.getOrderType());
            order.setAnnounced(existingOrder.isAnnounced());
            order.setOrderStatus(existingOrder.getOrderStatus());
        }else { //!exists
            order.setOrderNumber(generateUniqueOrderNumber());
        }

        debugOrderProcessing(order);
        orderRepository.save(order); //we CAN USE SIMPLE SAVE now
        return order;
    }

    /**
     * Follows the same steps as processOnlineOrder for the delivery types; the stored number and
     * type win over the incoming ones.
     */
    @Transactional
    public Order processDeliveryOrder(Order order) {
        String orderId = order.getId();
        boolean orderExists = orderRepository.existsById(orderId);

        if (orderExists) {
            Order existingOrder = orderRepository.findById(orderId).get();
            order.setOrderNumber(existingOrder.getOrderNumber());
            order.setOrderType(existingOrder.getOrderType());
            order.setAnnounced(existingOrder.isAnnounced());
            order.setOrderStatus(existingOrder.getOrderStatus());
        }else { //!exists
            order.setOrderNumber(generateUniqueOrderNumber());
        }

        debugOrderProcessing(order);
        orderRepository.save(order); //we CAN USE SIMPLE SAVE now
        return order;
    }

    /**
     * Unlike the other process methods, this one never checks for a stored row. Each call draws a
     * new number, so calling it twice with one id saves that order with a second number.
     */
    @Transactional
    public Order processPersonalOrder(Order order, boolean sendToPartnerWeb) {
        order.setOrderNumber(generateUniqueOrderNumber());
        // Duplicates are merged before the save, so each id reaches persistence as a single Java
        // object.
        deduplicateOrder(order);
        orderRepository.save(order);
        // registerSynchronization needs transaction synchronization to be active on the current
        // thread; otherwise Spring throws IllegalStateException.
        if (sendToPartnerWeb) {
            // Sends on a separate thread once the transaction commits, so the caller returns without
            // waiting for the partner call. The DTO is built from the committed Order first.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    OrderDTO orderDTO = new OrderDTO(order);
                    new Thread(() -> partnerServerRestClient.sendOrder(orderDTO)).start();
                }
            });
        }
        // debugOrderProcessing saves the order again, after the save above and before the commit
        // callback runs.
        debugOrderProcessing(order);
        return order;
    }

    /**
     * The three passes use separate maps, so only objects of the same kind with the same id are
     * merged; for each id, the first instance met wins.
     */
    private void deduplicateOrder(Order order) {
        Map<String, ProductFreeVariant> uniqueProductFreeVariants = new HashMap<>();
        Map<String, OrderItem> uniqueItems = new HashMap<>();
        Map<String, MenuOption> uniqueMenuOptions = new HashMap<>();

        // Deduplicate FreeVariants
        for (OrderItem item : order.getOrderItems()) {
            // Only the top-level items' free variants are walked, and one map covers all of those
            // items, so two items that name the same variant id end up holding one object.
            // Stream.toList returns an unmodifiable list, so nothing can be added to the item's
            // free variant list afterwards.
            List<ProductFreeVariant> deduped = item.getFreeVariants().stream()
                    .map(v -> uniqueProductFreeVariants.computeIfAbsent(v.getId(), id -> v))
                    .toList();
            item.setFreeVariants(deduped);
        }

        // Items are merged before menu options, so the menu-option pass walks the tree that is
        // left after items are replaced.
        deduplicateOrderItems(order.getOrderItems(), uniqueItems);

        deduplicateMenuOptions(order.getOrderItems(), uniqueMenuOptions);

    }

    /**
     * Recurses through sub-items at every depth with one shared map; a menu option that is null or
     * has a null id is left untouched.
     */
    private void deduplicateMenuOptions(List<OrderItem> items, Map<String, MenuOption> menuOptionMap) {
        for (OrderItem item : items) {
            MenuOption menuOption = item.getMenuOption();
            if (menuOption != null && menuOption.getId() != null) {
                item.setMenuOption(menuOptionMap.computeIfAbsent(menuOption.getId(), id -> menuOption));
            }

            if (item.getSubItems() != null) {
                deduplicateMenuOptions(item.getSubItems(), menuOptionMap);
            }
        }
    }

    /**
     * Walks the item tree and replaces, in place, each item whose id was already seen anywhere in
     * the tree with the first instance seen. It then recurses into that item's sub-items with the
     * same map. For example, [A(id "1"), B(id "1")] becomes [A, A], and A's sub-items are walked
     * twice; the second walk finds every sub-item already merged. Items with a null id stay as
     * they are, but their sub-items are still processed. Each list passed in must support set.
     */
    public void deduplicateOrderItems(List<OrderItem> items, Map<String, OrderItem> itemMap) {
        for (int i = 0; i < items.size(); i++) {
            OrderItem current = items.get(i);
            OrderItem canonical;

            if (current.getId() != null) {
                String id = current.getId();
                // getOrDefault followed by putIfAbsent records the current item only the first
                // time its id appears.
                canonical = itemMap.getOrDefault(id, current);
                itemMap.putIfAbsent(id, canonical);
                items.set(i, canonical);
            } else {
                canonical = current;
            }

            if (canonical.getSubItems() != null) {
                deduplicateOrderItems(canonical.getSubItems(), itemMap);
            }
        }
    }

    /**
     * Shorthand for createNew with the partner send turned on for personal orders.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Transactional
    public Order createNew(Order order) {
        return createNew(order, true);
    }

    /**
     * Dispatches on order type only, and sendToPartnerWeb matters only for the two personal types.
     * A null type returns null without saving anything, and a type that no branch matches throws
     * IllegalArgumentException.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Transactional
    public Order createNew(Order order, boolean sendToPartnerWeb) {

        if (order.getOrderType() != null) {

            if (order.getOrderType().equals(ORDER_TYPE.DELIVERY) || order.getOrderType().equals(ORDER_TYPE.DELIVERY_RESTIA)) {
                return processDeliveryOrder(order);
            } else if (order.getOrderType().equals(ORDER_TYPE.WOLT) || order.getOrderType().equals(ORDER_TYPE.WOLT_PICKUP)) {
                return processWoltOrder(order);
            } else if (order.getOrderType().equals(ORDER_TYPE.RESTIA_FOODORA_DELIVERY) || order.getOrderType().equals(ORDER_TYPE.RESTIA_FOODORA_PICKUP)
                    || order.getOrderType().equals(ORDER_TYPE.RESTIA_BOLT_DELIVERY) || order.getOrderType().equals(ORDER_TYPE.RESTIA_BOLT_PICKUP)
                    || order.getOrderType().equals(ORDER_TYPE.RESTIA_WOLT_DELIVERY) || order.getOrderType().equals(ORDER_TYPE.RESTIA_WOLT_PICKUP)
                    || order.getOrderType().equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_DELIVERY) || order.getOrderType().equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_PICKUP)
            ){
                return processRestiaPlatformOrder(order);
            } else if (order.getOrderType().equals(ORDER_TYPE.ONLINE)) {
                return processOnlineOrder(order);
            } else if (order.getOrderType().equals(ORDER_TYPE.PERSONAL_HERE) || order.getOrderType().equals(ORDER_TYPE.PERSONAL_TAKE_AWAY)) {
                return processPersonalOrder(order, sendToPartnerWeb);
            }
            else {
                throw new IllegalArgumentException("Invalid order type: " + order.getOrderType());
            }

        }

        return null;
    }

    /**
     * Besides printing, this merges each detached sub-item and saves the order, so it writes to
     * the database. Every sub-item list must be non-null here, because the loops call getSubItems
     * without a check.
     */
    private void debugOrderProcessing(Order order) {
        System.out.println("[DBG23] Creating new Order part 2: " + order.getOrderNumber());
        for (OrderItem parentItem : order.getOrderItems()) {
            for (OrderItem subItem : parentItem.getSubItems()) {
                System.out.println("Is subItem managed? " + entityManager.contains(subItem));
                if (!entityManager.contains(subItem)) {
                    // merge copies the sub-item's state into a managed instance and returns that
                    // instance. The result is not kept, so the second print still reports on the
                    // original object.
                    entityManager.merge(subItem);
                }
                System.out.println("Is subItem managed? " + entityManager.contains(subItem));
            }
        }

        for (OrderItem parentItem : order.getOrderItems()) {
            System.out.println("ParentItem: " + parentItem);
            for (OrderItem subItem : parentItem.getSubItems()) {
                System.out.println("SubItem: " + subItem);
                System.out.println("SubItem Product: " + subItem.getMainProduct()); // Check for null
            }
        }

        // The calling process method saves the order once more after this returns;
        // processPersonalOrder saves before calling it.
        orderRepository.save(order);
        System.out.println("[DBG23] Order saved: "+order.getOrderNumber()+" | with status: "+order.getOrderStatus());
    }

    /**
     * Writes only the announced flag for the order's id through a repository update, leaving the
     * other stored columns as they are.
     */
    @Transactional
    public void setAnnounced(Order order){
        orderRepository.setAnnounced(order.isAnnounced(), order.getId());
    }

    public Order update(Order order){
        return update(order, true);
    }

    /**
     * Saves first, then starts a new thread that builds the DTO and sends it, so the caller never
     * waits for the partner server.
     */
    public Order update(Order order, boolean sendToPartner){
        orderRepository.save(order);
        System.out.println("[DBG23] Order updated: "+order.getOrderNumber()+" | new status: "+order.getOrderStatus());
        if(sendToPartner){new Thread(() -> partnerServerRestClient.sendOrder(new OrderDTO(order))).start();};
        return order;
    }

    public List<Order> updateAll(List<Order> orders){
        return updateAll(orders, true);
    }

    /**
     * Saves the whole list with one saveAll call, then sends it to the partner server as one batch
     * on a single new thread.
     */
    public List<Order> updateAll(List<Order> orders, boolean sendToPartner){
        orderRepository.saveAll(orders);
        if(sendToPartner){new Thread(() -> partnerServerRestClient.sendOrders(orders.stream().map(OrderDTO::new).toList())).start();};
        return orders;
    }

    @Transactional
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    public List<Order> createAll(List<Order> orders){
        return createAll(orders, true);
    }

    /**
     * Passes each order through createNew in list order. An order with no type adds null to the
     * result, and an invalid type throws, which stops the loop; when called through the Spring
     * proxy, that exception rolls back the orders already processed in this call.
     */
    @Transactional
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    public List<Order> createAll(List<Order> orders, boolean sendToPartner){
        List<Order> ret = new ArrayList<>();

        for(Order order : orders){
            ret.add(createNew(order, sendToPartner));
        }

        return ret;
    }

    public List<Order> findAll(){
        return orderRepository.findAll();
    }

    public List<Order> findAllFromDateTime(LocalDateTime fromDateTime){
        // The upper bound is the current moment.
        return findAllInDateTimeFrame(fromDateTime, LocalDateTime.now());
    }

    public List<Order> findAllToDateTime(LocalDateTime toDateTime){
        // Uses a fixed lower bound parsed from a literal, so orders created before that moment are
        // never returned.
        return findAllInDateTimeFrame(LocalDateTime.parse("2024-01-01T00:00:00"), toDateTime);
    }

    public List<Order> findAllInDateTimeFrame(LocalDateTime fromDateTime, LocalDateTime toDateTime){
        return orderRepository.findCreatedOrdersBetweenDateTimes(fromDateTime, toDateTime);
    }

    public boolean existsById(String id){
        return orderRepository.existsById(id);
    }

    public Order findById(String id){
        // When no order has the id, throws EntityNotFoundException with the id in its message.
        if( orderRepository.findById(id).isPresent())return orderRepository.findById(id).get();
        else throw new EntityNotFoundException("[OrderService] - Order with ID: "+id+"was not found. (E-154)");
    }

    public Order findByIdQuery(String id){
        return orderRepository.findByIdQuery(id);
    }

    /**
     * Loads every order with oldStatus, on any date, and sets newStatus. It then saves them
     * through updateAll with the partner send on, so the whole changed batch is also sent to the
     * partner server.
     */
    public List<Order> updateStatusOfOrdersByStatus(ORDER_STATUS oldStatus, ORDER_STATUS newStatus){
        List<Order> orders = orderRepository.findByOrderStatus(oldStatus);
        orders.forEach(o -> o.setOrderStatus(newStatus));
        updateAll(orders);
        return orders;
    }

    public void deleteById(String id){
        // Throws EntityNotFoundException for an unknown id instead of deleting nothing quietly.
        if( orderRepository.findById(id).isPresent()) orderRepository.deleteById(id);
        else throw new EntityNotFoundException("[OrderService] - Order with ID: "+id+"was not found. (E-154)");
    }

    public void deleteByOrderType(ORDER_TYPE orderType){
        orderRepository.deleteByOrderType(orderType);
    }

    public List<Order> findByOrderStatus(ORDER_STATUS orderStatus) {
        return orderRepository.findByOrderStatus(orderStatus);
    }

    public Order findByOrderNumber(String orderNumber) {
        return orderRepository.findByOrderNumber(orderNumber);
    }

    public List<Order> findAllByOrderNumber(String orderNumber) {
        return orderRepository.findAllByOrderNumber(orderNumber);
    }

    /**
     * The date parts come from the current date in the system default zone, and the repository
     * receives day, month and year as separate values.
     */
    public Order findByOrderNumberByToday(String orderNumber) {
        // Get the current date
        LocalDate currentDate = LocalDate.now();
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();
        return orderRepository.findByOrderNumberByToday(orderNumber, day, month, year);
    }

    public List<Order> findByOrderStatusesAndByTodayAndTheNewestOnTHeTop(List<ORDER_STATUS> orderStatuses) {
        // Get the current date
        LocalDate currentDate = LocalDate.now();

        // For convenience, get the day, month, and year components
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to find all orders with the specified statuses for the current day
        return orderRepository.findByOrderStatusesAndByTodayAndTheNewestOnTHeTop(orderStatuses, day, month, year);
    }

    /**
     * Counts by calendar date, from midnight to midnight, unlike the 6 AM windows further down.
     */
    public long countByCurrentDate() {
        // Get the current date
        LocalDate currentDate = LocalDate.now();

        // Extract day, month, and year
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to count the orders
        return orderRepository.countOrdersByCurrentDate(day, month, year);
    }

    /**
     * Uses the same Monday-midnight start as initializeUsedOrderNumbers.
     */
    public long countSinceWeekStart() {
        // Get today's date
        LocalDate today = LocalDate.now();

        // Find the most recent Monday (start of the current week)
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));

        // Convert Monday's date to LocalDateTime with time set to 00:00:00
        LocalDateTime mondayMidnight = LocalDateTime.of(monday, LocalTime.MIDNIGHT);

        // Call the repository method to count orders since the beginning of the week
        return orderRepository.countOrderSinceDate(mondayMidnight);
    }

    /**
     * Reloads the numbers used since Monday 00:00 from the database before each draw, so
     * uniqueness holds only within the current week and a number can repeat in a later week.
     * nextInt(999) returns 0 to 998, so the +1 gives 1 to 999. The loop only ends once an unused
     * number is drawn, so when all 999 numbers are used since Monday it throws instead.
     */
    public synchronized String generateUniqueOrderNumber() {
        // Retrieve used order numbers for the current week, keeping numbers issued here earlier
        // in the same week whose orders may not be committed yet
        Set<String> issuedBefore = usedOrderNumbers;
        // The old set and week are captured here because the reload below replaces both fields.
        LocalDate weekBefore = usedOrderNumbersWeek;
        updateUsedOrderNumbers();
        // Earlier draws are carried over only within the same week. For example, "42" drawn
        // earlier on Tuesday for an order not yet committed is missing from the reload and is
        // added back here. Once the Monday changes, the old set is dropped and the new week starts
        // from the database alone.
        if (usedOrderNumbersWeek.equals(weekBefore)) {
            usedOrderNumbers.addAll(issuedBefore);
        }

        Random random = new Random();
        String orderNumber;
        boolean isUnique;

        // Checks each of the 999 strings "1" to "999" against the set before drawing, so the loop
        // below always has a free number and ends. Matching is by exact string, so a stored "007"
        // does not block "7".
        if (IntStream.rangeClosed(1, 999).mapToObj(String::valueOf).allMatch(usedOrderNumbers::contains)) {
            throw new IllegalStateException("[OrderService] - No free order number left for this week.");
        }
        do {
            // Generate a random order number between 1 and 999 and convert it to a String
            orderNumber = String.valueOf(random.nextInt(999) + 1);

            // Check if this order number is unique within the cached set
            isUnique = !usedOrderNumbers.contains(orderNumber);
        } while (!isUnique);

        // Add the unique order number to the local set to track used numbers
        usedOrderNumbers.add(orderNumber);
        return orderNumber;
    }

    public List<Order> findAllOrdersByTodayAndOrdersStatus(ORDER_STATUS orderStatus) {
        LocalDate currentDate = LocalDate.now();
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to find all orders with the specified status for the current day
        return orderRepository.findAllOrdersByTodayAndOrdersStatus(orderStatus, day, month, year);
    }

    public int countAllOrdersByTodayAndOrdersStatusList(List<ORDER_STATUS> orderStatusList) {
        LocalDate currentDate = LocalDate.now();
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to count all orders with the specified statuses for the current day
        return orderRepository.countAllOrdersByTodayAndOrdersStatusList(day, month, year, orderStatusList);
    }

    /**
     * Date parts are taken as in the other date-part methods above; this one applies no status
     * filter.
     */
    public List<Order> findAllOrdersByToday() {
        LocalDate currentDate = LocalDate.now();
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to find all orders for the current day
        return orderRepository.findAllOrdersByToday(day, month, year);
    }

    public List<Order> findAllOrdersByTodayWithoutTHISOrderStatus(ORDER_STATUS orderStatus) {
        LocalDate currentDate = LocalDate.now();
        int day = currentDate.getDayOfMonth();
        int month = currentDate.getMonthValue();
        int year = currentDate.getYear();

        // Call the repository method to find all orders without the specified status for the current day
        return orderRepository.findAllOrdersByTodayWithoutOrderStatus(orderStatus, day, month, year);
    }

    /**
     * The window comes from getWorkingHours, so a call between midnight and 6 AM still returns
     * orders from the previous day's window.
     */
    public List<Order> getOrdersFrom6AMToNextDay6AM() {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findCreatedOrdersBetweenDateTimes(startDateTime, endDateTime);
    }

    public List<Order> getOrdersCreatedFrom6AmToNextDay6AmWithTHISOrderStatus(ORDER_STATUS orderStatus) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersCreatedBetweenWithOrderStatus(startDateTime, endDateTime, orderStatus);
    }

    /**
     * Unlike the methods around it, this one uses a window from today's midnight to tomorrow's
     * midnight instead of getWorkingHours.
     */
    public List<Order> getOrdersCreatedFrom6AmToNextDay6AmWithTHISOrderStatuses(List<ORDER_STATUS> orderStatuses) {
        LocalDateTime startDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(0, 0)); // Today at 00:00
        LocalDateTime endDateTime = startDateTime.plusDays(1); // Tomorrow at 00:00

        // Use the repository method to fetch orders
        return orderRepository.findOrdersCreatedBetweenWithOrderStatuses(startDateTime, endDateTime, orderStatuses);
    }


    public List<Order> getOrdersCreatedFrom6AmToNextDay6AmWithoutTHISOrderStatus(ORDER_STATUS orderStatus) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersCreatedBetweenWithoutOrderStatus(startDateTime, endDateTime, orderStatus);
    }

    public List<Order> getOrdersCreatedFrom6AmToNextDay6AmWithoutTHESEOrderStatuses(List<ORDER_STATUS> orderStatuses) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersCreatedBetweenWithoutOrderStatuses(startDateTime, endDateTime, orderStatuses);
    }

    /**
     * Filters on the to-be-finished time rather than the creation time, within the same 6 AM
     * window.
     */
    public List<Order> getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHISOrderStatus(ORDER_STATUS orderStatus) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersToBeFinishedBetweenWithOrderStatus(startDateTime, endDateTime, orderStatus);
    }

    public List<Order> getOrdersToBeFinishedFrom6AmToNextDay6AmWithTHESEOrderStatuses(List<ORDER_STATUS> orderStatuses) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersToBeFinishedBetweenWithOrderStatuses(startDateTime, endDateTime, orderStatuses);
    }

    public List<Order> getOrdersToBeFinishedFrom6AmToNextDay6AmWithoutTHISOrderStatus(ORDER_STATUS orderStatus) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersToBeFinishedBetweenWithoutOrderStatus(startDateTime, endDateTime, orderStatus);
    }

    public List<Order> getOrdersToBeFinishedFrom6AmToNextDay6AmWithoutTHISOrderStatuses(List<ORDER_STATUS> orderStatus) {
        Map<String, LocalDateTime> workingHours = getWorkingHours();

        LocalDateTime startDateTime = workingHours.get("startDateTime");
        LocalDateTime endDateTime = workingHours.get("endDateTime");

        // Use the repository method to fetch orders
        return orderRepository.findOrdersToBeFinishedBetweenWithoutOrderStatuses(startDateTime, endDateTime, orderStatus);
    }


    /**
     * Returns a 24-hour window that starts at 6 AM. At 03:00 on day 10 it gives day 9 06:00 to day
     * 10 06:00; at 06:00 on day 10 the hour is not below 6, so it gives day 10 06:00 to day 11
     * 06:00. Callers read the keys "startDateTime" and "endDateTime", which must match the puts
     * below.
     */
    private Map<String, LocalDateTime> getWorkingHours() {
        int breakingHour = 6;

        LocalDateTime now = LocalDateTime.now();
        LocalDateTime startDateTime;
        LocalDateTime endDateTime;

        // Determine the start and end date times based on the current time
        if (now.getHour() < 6) {
            // If current time is before 6 AM, start from yesterday's 6 AM
            startDateTime = LocalDateTime.of(LocalDate.now().minusDays(1), LocalTime.of(breakingHour, 0));
            endDateTime = startDateTime.plusDays(1); // End before today's 6 AM
        } else {
            // If current time is after 6 AM, start from today's 6 AM
            startDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.of(breakingHour, 0));
            endDateTime = startDateTime.plusDays(1); // End before tomorrow's 6 AM

        }

        HashMap<String, LocalDateTime> map = new HashMap<>();
        map.put("startDateTime", startDateTime);
        map.put("endDateTime", endDateTime);
        return map;
    }

    public List<String> findAllIds() {
        return orderRepository.findAllIds();
    }

    public Order findByIdNamed(String id) {
        return orderRepository.findByIdNamed(id);
    }
    /**
     * Passes the moment 15 minutes from now as the time bound, and CONFIRMED and PREPARING as the
     * status filter, to the repository query.
     */
    public List<Order> findOrdersToBePrepared() {
        // Define the current time plus 15 minutes
        LocalDateTime dateTime = LocalDateTime.now().plusMinutes(15);

        // Define the list of allowed order statuses
        List<ORDER_STATUS> allowedStatuses = Arrays.asList(
                ORDER_STATUS.CONFIRMED,
                ORDER_STATUS.PREPARING
        );

        // Use the repository method to find orders based on the criteria
        return orderRepository.findOrderWithToBeFinishedInBeforeDateTimeWithOrderStatuses(dateTime, allowedStatuses);
    }

    /**
     * Wraps both arguments in one-element lists for the list overload; List.of throws
     * NullPointerException if either argument is null.
     */
    public List<Order> findOrdersByOrderTypeAndOrderStatus(ORDER_TYPE orderType, ORDER_STATUS orderStatus){
        return orderRepository.findByOrderTypeInAndOrderStatusIn(List.of(orderType), List.of(orderStatus));
    }

    public List<Order> findOrdersByOrderTypeAndOrderStatus(List<ORDER_TYPE> orderTypes, List<ORDER_STATUS> orderStatuses){
        return orderRepository.findByOrderTypeInAndOrderStatusIn(orderTypes, orderStatuses);
    }

}
