/*
 * Models a customer order as a JPA entity that is persisted through its getters, while its prices,
 * items and phone number live in JavaFX properties that UI code can bind to. The no-argument
 * constructor wires listeners so that any change to the item list, an item's quantity, the
 * discount percentage, the discount or the tip recomputes the subtotal and total in
 * updateTotalPrice. A second constructor rebuilds an order from an OrderDTO: it parses dates and
 * enum names, relinks add-on items to their parents, and loads the confirming and finishing users
 * through a UserService bean taken from the Spring application context. Item helpers keep add-ons
 * grouped with their parent and at the same quantity, and a set of predicates classifies the order
 * by its type and status.
 */
package cz.jalsanex.spagetka.models;

import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.DTO.OrderItemDTO;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.enums.ORDER_TYPE;
import cz.jalsanex.spagetka.models.enums.PAYMENT_METHOD;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.spagetka.utils.ApplicationContextUtils;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import jakarta.persistence.Access;
import jakarta.persistence.AccessType;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.security.InvalidParameterException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.springframework.stereotype.Component;

@Entity
@Component
@Access(AccessType.PROPERTY)
@Table(name = "Orders")
public class Order {

	private String id;

	private String customerFirstName;
	private String customerLastName;

	/**
	 * Kept as a property so the UI can bind to it; it is stored through getCustomerPhoneNumber and
	 * setCustomerPhoneNumber.
	 */
	@Transient
	private StringProperty customerPhoneNumber = new SimpleStringProperty("");

	private int customerId;
	private String orderNumber;
	private LocalDateTime creationDateTime; // date-time of order creation
	private LocalDateTime toBeFinishedDateTime; // date-time of th order estimated finish
	private ORDER_TYPE orderType;
	@Transient
	private ListProperty<OrderItem> orderItems = new SimpleListProperty(FXCollections.observableArrayList());
	private ORDER_STATUS orderStatus;
	/**
	 * Recomputed by updateTotalPrice from final price times quantity, but the DTO constructor and
	 * setSubTotalPrice write it directly without any recomputation.
	 */
	private double subTotalPrice; // sum of OrderItems

	/**
	 * These four amounts are properties so that listeners can react to them; they are persisted
	 * through the double getters and the Double setters.
	 */
	private DoubleProperty tip = new SimpleDoubleProperty(0);
	private DoubleProperty deliveryCost = new SimpleDoubleProperty(0);
	private DoubleProperty discountPercentage = new SimpleDoubleProperty(0);
	private DoubleProperty discount = new SimpleDoubleProperty(0);
	private PAYMENT_METHOD paymentMethod;

	@Transient
	private SimpleDoubleProperty totalPrice = new SimpleDoubleProperty(0);


	/**
	 * isAnnounced unboxes this to a primitive boolean, so it must not be null when read.
	 */
	private Boolean announced = false;
	private User userConfirmed;
	private User userFinished; // user that finished the order
	private String discountCode; // discount code
	private String customerDescription; // short note

	private LocalDateTime expectedResponseTime; // expected response or finish time

	@Transient
	private String cleanOrderNumber;

	private Boolean stickersPrinted = false; // are stickers for the order printed

	private Boolean customerRegistered; // is customer registered
	private Boolean customerFirstOrder; // is it first order from this customer?
	private Boolean customerEvaluated = false; // was the order evaluated?

	private DeliveryAddress deliveryAddress;

	private LocalDateTime deliveryTime;


	/**
	 * Only this constructor registers listeners; orders built by the DTO or all-argument
	 * constructors do not recompute totals on their own.
	 */
	public Order() {
		this.orderItems.addListener((observable, oldValue, newValue) -> {
			updateTotalPrice();
			// Each replacement or change of the list gives every current item a quantity listener,
			// so editing a quantity in the UI also refreshes the total.
			listenToQuantityChanges(newValue);
		});
		this.discountPercentage.addListener((observable, oldValue, newValue) -> {
			// Dropping the percentage to zero also drops the discount it computed.
			if (newValue.doubleValue() <= 0 && oldValue.doubleValue() > 0) discount.set(0);
			updateTotalPrice();
		});
		this.discount.addListener((observable, oldValue, newValue) -> updateTotalPrice());
		this.tip.addListener((observable, oldValue, newValue) -> updateTotalPrice());
	}

	/**
	 * Total is subtotal minus discount plus tip, floored at the tip when the discount exceeds the
	 * subtotal; the delivery cost is not part of it. Example: items 2 x 120.5 and 1 x 59 give a
	 * subtotal of 300; at 15 percent the discount is 45, and a tip of 20 makes the total 275.
	 */
	private void updateTotalPrice() {
		subTotalPrice = orderItems.stream().mapToDouble(o -> o.getFinalPrice() * o.getQuantity()).sum();
		if (discountPercentage.get() > 0) {
			// Rounded up to a whole amount. For example, 10 percent of 299 is 29.9, which becomes
			// 30. Setting the discount fires its listener, which reruns this method once; the
			// rerun computes the same value, so the property does not change again and the
			// recursion stops.
			discount.set(Math.ceil((subTotalPrice / 100) * discountPercentage.get()));
			if (discount.get() <= subTotalPrice) {
				setTotalPrice(subTotalPrice - discount.get() + tip.get());
			} else {
				setTotalPrice(tip.get());
			}
		} else if (discount.get() <= subTotalPrice) {
			setTotalPrice(subTotalPrice - discount.get() + tip.get());
		} else {
			setTotalPrice(tip.get());
		}
	}

	private void listenToQuantityChanges(final ObservableList<OrderItem> items) {
		for (OrderItem item : items) {
			item.quantityProperty().addListener((observable, oldValue, newValue) -> updateTotalPrice());
		}
	}

	public DoubleProperty discountPercentageProperty() {
		return this.discountPercentage;
	}

	@Column(name = "discountPercentage")
	public double getDiscountPercentage() {
		// The all-argument constructor can leave these properties null, so the getters fall back
		// to 0 and the setters create a fresh property. A property created this way has no
		// listener attached.
		return discountPercentage == null ? 0d : discountPercentage.get();
	}

	public void setDiscountPercentage(Double value) {
		if (this.discountPercentage == null) {
			this.discountPercentage = new SimpleDoubleProperty(0d);
		}
		// A null value is stored as 0; when listeners are attached, this set recomputes the
		// discount and the total.
		this.discountPercentage.set(value == null ? 0d : value);
	}

	public SimpleDoubleProperty totalPriceProperty() {
		return this.totalPrice;
	}

	@Column(name = "totalPrice")
	public double getTotalPrice() {
		return totalPrice == null ? 0d : totalPrice.get();
	}

	/**
	 * JPA calls this when loading an order, and updateTotalPrice calls it after every
	 * recomputation.
	 */
	public void setTotalPrice(Double value) {
		if (this.totalPrice == null) {
			this.totalPrice = new SimpleDoubleProperty(0d);
		}
		this.totalPrice.set(value == null ? 0d : value);
	}

	public ListProperty<OrderItem> orderItemsProperty() {
		return this.orderItems;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinTable(name = "ItemsOfOrders", joinColumns = @JoinColumn(name = "orderId", referencedColumnName = "id"),
			inverseJoinColumns = @JoinColumn(name = "itemId", referencedColumnName = "id"))
	public List<OrderItem> getOrderItems() {
		// Returns the live observable list, so additions or removals made by JPA or callers fire
		// this order's listeners.
		return orderItems.get();
	}

	public void setOrderItems(List<OrderItem> value) {
		// An empty list is ignored and the current items are kept; a null list throws on isEmpty.
		// The items are copied into a new observable list, which also makes the unmodifiable
		// result of Stream.toList in the DTO constructor editable.
		if (!value.isEmpty()) {
			ObservableList<OrderItem> list = FXCollections.observableArrayList(value);
			this.orderItems.set(list);
		}
	}

	/**
	 * Cascade ALL makes saving or deleting the order do the same to its address.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "addressId", referencedColumnName = "id")
	public DeliveryAddress getDeliveryAddress() {
		return this.deliveryAddress;
	}

	@Column(name="tip")
	public double getTip() {
		return tip == null ? 0d : tip.get();
	}

	public void setTip(Double value) {
		if (this.tip == null) {
			this.tip = new SimpleDoubleProperty(0d);
		}
		this.tip.set(value == null ? 0d : value);
	}

	/**
	 * Has no listener and is not added into totalPrice by updateTotalPrice.
	 */
	@Column(name="delivery_cost")
	public double getDeliveryCost() {
		return deliveryCost == null ? 0d : deliveryCost.get();
	}

	public void setDeliveryCost(Double value) {
		if (this.deliveryCost == null) {
			this.deliveryCost = new SimpleDoubleProperty(0d);
		}
		this.deliveryCost.set(value == null ? 0d : value);
	}

	@Column(name="delivery_time")
	public LocalDateTime getDeliveryTime() {
		return deliveryTime;
	}

	/**
	 * LocalDateTime.parse throws on a null or badly formatted creation or finish time, and valueOf
	 * throws IllegalArgumentException on an unknown type, status or payment name. The subtotal,
	 * discount and total are copied as given rather than recomputed.
	 */
	public Order(OrderDTO dto) {
		this.id = dto.getId();
		this.customerFirstName = dto.getCustomerFirstName();
		this.customerLastName = dto.getCustomerLastName();
		this.customerPhoneNumber.set(dto.getCustomerPhoneNumber());
		this.customerId = dto.getCustomerId();
		this.orderNumber = dto.getOrderNumber();
		this.creationDateTime = LocalDateTime.parse(dto.getCreationDateTime());
		this.toBeFinishedDateTime = LocalDateTime.parse(dto.getToBeFinishedDateTime());

		this.orderType = ORDER_TYPE.valueOf(dto.getOrderType());

		// Stream.map keeps the DTO order, so item i here comes from DTO i, and linkAddonsToParents
		// depends on that pairing.
		List<OrderItem> items = dto.getOrderItems().stream()
				.map(OrderItem::new)
				.toList();
		linkAddonsToParents(dto.getOrderItems(), items);
		this.setOrderItems(items);

		this.orderStatus = ORDER_STATUS.valueOf(dto.getOrderStatus());
		this.subTotalPrice = dto.getSubTotalPrice();
		// The setter replaces null with 0; no recomputation follows because this constructor
		// registers no listeners.
		this.setDiscount(dto.getDiscount());
		this.paymentMethod = PAYMENT_METHOD.valueOf(dto.getPaymentMethod());
		this.totalPrice.set(dto.getTotalPrice());
		// The lookup requires the Spring context to be up, because constructing an order from a
		// DTO needs UserService.
		UserService userService = ApplicationContextUtils.getApplicationContext().getBean(UserService.class);
		// -1 is what OrderDTO writes for "no user", so it is read back as none.
		if (dto.getUserConfirmedId() != null && dto.getUserConfirmedId() != -1) {
			// Checking existence first means a missing user fails with an
			// InvalidParameterException naming the id, and findById is only reached for a user
			// that exists.
			if(!userService.existsById(dto.getUserConfirmedId())) {
				throw new InvalidParameterException("User with ID "+dto.getUserConfirmedId()+ " not found.");
			}
			userConfirmed = userService.findById(dto.getUserConfirmedId());
		}
		if (dto.getUserFinishedId() != null && dto.getUserFinishedId() != -1) {
			if(!userService.existsById(dto.getUserFinishedId())) {
				throw new InvalidParameterException("User with ID "+dto.getUserFinishedId()+ " not found.");
			}
			userFinished = userService.findById(dto.getUserFinishedId());
		}
		this.discountCode = dto.getDiscountCode();
		this.customerDescription = dto.getCustomerDescription();
		// OrderDTO writes null when an order has no delivery address; it stays null here too.
		this.deliveryAddress = dto.getDeliveryAddress() == null ? null : new DeliveryAddress(dto.getDeliveryAddress());
		// Set directly on the property; a null amount from the DTO would fail on unboxing.
		this.tip.set(dto.getTipAmount());
		this.deliveryCost.set(dto.getDeliveryCost());
		if (dto.getDeliveryAddress() != null && dto.getDeliveryAddress().getDeliveryTime() != null) {
			// Delivery time uses a pattern with a space between date and time, unlike the ISO
			// format expected for the creation and finish times above.
			this.deliveryTime = LocalDateTime.parse(dto.getDeliveryAddress().getDeliveryTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		}
	}

	/**
	 * Pairs DTO i with item i and looks up the parent by comparing the DTO's parent id with the
	 * ids of the built items; the first match wins. Example: for DTOs [A with id a, B with parent
	 * a], items[1] gets items[0] as its parent. An unknown parent id leaves the item unlinked.
	 */
	private static void linkAddonsToParents(List<OrderItemDTO> dtos, List<OrderItem> items) {
		for (int i = 0; i < dtos.size(); i++) {
			String parentId = dtos.get(i).getParentOrderItemId();
			if (parentId != null && !parentId.isEmpty()) {
				items.stream()
						.filter(item -> parentId.equals(item.getId()))
						.findFirst()
						.ifPresent(items.get(i)::setParentOrderItem);
			}
		}
	}

	public OrderItem addOrderItem(OrderItem orderItem) {
		return addOrderItem(orderItem, true);
	}

	/**
	 * When stacking and some existing items share the product and menu option, the new quantity is
	 * added to every one of them, the first is returned, and the passed item is not added.
	 * Example: an existing line of 2 plus an incoming line of 1 becomes 3. Otherwise the item is
	 * appended, which fires the list listener.
	 */
	public OrderItem addOrderItem(OrderItem orderItem, boolean stack) {
		List<OrderItem> matchingItems = orderItems.stream()
				.filter(o -> o.areSameProductAndMenuOption(orderItem))
				.toList();

		if (!matchingItems.isEmpty() && stack) {
			matchingItems.forEach(n -> n.setQuantity(n.getQuantity() + orderItem.getQuantity()));
			return matchingItems.get(0);
		} else {
			orderItems.add(orderItem);
			return orderItem;
		}
	}

	/**
	 * Matches by value, not identity: same main product id, exactly equal final price and same
	 * product and menu option. Only the first match is removed, whatever its quantity. If nothing
	 * matches, nothing happens.
	 */
	public void removeOrderItem(OrderItem orderItem) {
		OrderItem existingOrderItem = orderItems.stream()
				.filter(o -> o.getMainProduct().getId().equals(orderItem.getMainProduct().getId())
						&& o.getFinalPrice() == orderItem.getFinalPrice()
						&& o.areSameProductAndMenuOption(orderItem))
				.findFirst()
				.orElse(null);

		if (existingOrderItem != null) {
			orderItems.remove(existingOrderItem);
			// Runs after the parent is removed; addonsOf still finds the add-ons because isChildOf
			// compares them against the removed object itself.
			orderItems.removeAll(addonsOf(existingOrderItem));
		}
	}

	/**
	 * Returns a new list, so callers may remove these items from orderItems while holding it.
	 */
	public List<OrderItem> addonsOf(OrderItem parentOrderItem) {
		return orderItems.stream()
				.filter(o -> o.isAddon() && isChildOf(o, parentOrderItem))
				.toList();
	}

	/**
	 * The add-ons follow the parent's new quantity. For example, raising a parent from 2 to 3 sets
	 * each of its add-ons to 3.
	 */
	public void increaseQuantity(OrderItem orderItem) {
		orderItem.increaseQuantity();
		syncAddonQuantities(orderItem);
	}

	public void decreaseQuantity(OrderItem orderItem) {
		orderItem.decreaseQuantity();
		syncAddonQuantities(orderItem);
	}

	public void syncAddonQuantities(OrderItem parentOrderItem) {
		for (OrderItem addon : addonsOf(parentOrderItem)) {
			// Skipping equal values avoids firing quantity listeners and recomputing the total for
			// nothing.
			if (addon.getQuantity() != parentOrderItem.getQuantity()) {
				addon.setQuantity(parentOrderItem.getQuantity());
			}
		}
	}

	/**
	 * Puts each parent directly before its add-ons and keeps the list order otherwise. For
	 * example, [main dish, drink, add-on of the main dish] becomes [main dish, add-on, drink]. An
	 * add-on whose parent is not in the list keeps its own place.
	 */
	@Transient
	public List<OrderItem> getItemsInDisplayOrder() {
		List<OrderItem> items = getOrderItems();
		ArrayList<OrderItem> ordered = new ArrayList<>(items.size());

		for (OrderItem item : items) {
			// Add-ons whose parent is present are skipped here because they are emitted right
			// after that parent.
			if (item.isAddon() && hasParentIn(items, item)) {
				continue;
			}

			ordered.add(item);
			for (OrderItem candidate : items) {
				if (candidate.isAddon() && isChildOf(candidate, item)) {
					ordered.add(candidate);
				}
			}
		}

		return ordered;
	}

	private static boolean hasParentIn(List<OrderItem> items, OrderItem addon) {
		// The candidate != addon check keeps an item from counting as its own parent.
		return items.stream().anyMatch(candidate -> candidate != addon && isChildOf(addon, candidate));
	}

	/**
	 * The identity check covers items linked in memory. The id check covers a parent held as a
	 * different instance with the same id, such as one loaded separately. A parent with a null id
	 * only matches by identity.
	 */
	private static boolean isChildOf(OrderItem addon, OrderItem parent) {
		OrderItem addonParent = addon.getParentOrderItem();
		if (addonParent == null) {
			return false;
		}
		if (addonParent == parent) {
			return true;
		}

		String parentId = parent.getId();
		return parentId != null && parentId.equals(addonParent.getId());
	}

	@Column
	public double getSubTotalPrice() {
		return subTotalPrice;
	}

	@Id
	public String getId() {
		return id;
	}

	@Column
	public String getCustomerFirstName() {
		return customerFirstName;
	}

	@Column
	public String getCustomerLastName() {
		return customerLastName;
	}

	@Transient
	public String getCustomerFullName() {
		// Ensure lastName is not null or empty to avoid unwanted spaces
		if (customerLastName == null || customerLastName.trim().isEmpty()) {
			// If first name is null or empty return empty string
			return (customerFirstName == null || customerFirstName.trim().isEmpty()) ? "" : customerFirstName;
		} else {
			// A whitespace-only name counts as missing, but non-empty names are returned
			// untrimmed.
			return (customerFirstName == null || customerFirstName.trim().isEmpty()) ? customerLastName : customerFirstName + " " + customerLastName;
		}
	}

	public StringProperty customerPhoneNumberProperty() {
		return this.customerPhoneNumber;
	}

	@Column(name="customerPhoneNumber")
	public String getCustomerPhoneNumber() {
		return this.customerPhoneNumber.get();
	}

	public void setCustomerPhoneNumber(String value) {
		this.customerPhoneNumber.set(value);
	}

	public DoubleProperty discountProperty() {
		return this.discount;
	}

	@Column(name = "discount")
	public double getDiscount() {
		return discount == null ? 0d : discount.get();
	}

	/**
	 * While the percentage is above zero and listeners are attached, the recomputation fired by
	 * this set derives the discount from the percentage again, which overwrites the value passed
	 * in.
	 */
	public void setDiscount(Double value) {
		if (this.discount == null) {
			this.discount = new SimpleDoubleProperty(0d);
		}
		this.discount.set(value == null ? 0d : value);
	}

	@Column
	public int getCustomerId() {
		return customerId;
	}

	@Column
	public String getOrderNumber() {
		return orderNumber;
	}

	@Column
	public LocalDateTime getCreationDateTime() {
		return creationDateTime;
	}

	@Column
	public LocalDateTime getToBeFinishedDateTime() {
		return toBeFinishedDateTime;
	}

	@Column
	@Enumerated(EnumType.STRING)
	public ORDER_TYPE getOrderType() {
		return orderType;
	}

	@Column
	@Enumerated(EnumType.STRING)
	public ORDER_STATUS getOrderStatus() {
		return orderStatus;
	}

	@Column
	@Enumerated(EnumType.STRING)
	public PAYMENT_METHOD getPaymentMethod() {
		return paymentMethod;
	}

	@Column
	public boolean isAnnounced() {
		return announced;
	}

	@ManyToOne
	@JoinColumn(name = "user_confirmed_id")
	public User getUserConfirmed() {
		return userConfirmed;
	}

	@ManyToOne
	@JoinColumn(name = "user_finished_id")
	public User getUserFinished() {
		return userFinished;
	}

	@Column
	public String getDiscountCode() {
		return discountCode;
	}

	@Column
	public String getCustomerDescription() {
		return customerDescription;
	}

	@Column
	public LocalDateTime getExpectedResponseTime() {
		return expectedResponseTime;
	}

	/**
	 * Accepts an optional uppercase letter followed by 1 to 3 digits and drops leading zeros.
	 * Examples: "A007" gives "A7", or "7" without the letter; "014" gives "14". Other input, such
	 * as "1234", is logged and returned unchanged, and null or empty input gives "".
	 */
	@Transient
	public String getCleanOrderNumber(boolean includeLetter) {
		if (orderNumber != null && !orderNumber.isEmpty()) {
			if (orderNumber.matches("[A-Z]?[0-9]{1,3}")) { // Includes ordernumbers which starts with 0 like 002, 014
				String prefix = Character.isLetter(orderNumber.charAt(0)) ? orderNumber.substring(0, 1) : "";
				String numberPart = prefix.isEmpty() ? orderNumber : orderNumber.substring(1);
				// At most three digits, so the parse cannot overflow; it is what removes the
				// leading zeros.
				int number = Integer.parseInt(numberPart);
				if (includeLetter) {
					return prefix + number;
				} else {
					return String.valueOf(number);
				}
			} else {
				ExceptionHandler.logException(new IllegalArgumentException("Invalid input format: " + orderNumber));
				return orderNumber;
			}
		} else {
			return "";
		}
	}

	@Column
	public Boolean isStickersPrinted() {
		return stickersPrinted;
	}

	@Column
	public Boolean isCustomerRegistered() {
		return customerRegistered;
	}

	@Column
	public Boolean isCustomerFirstOrder() {
		return customerFirstOrder;
	}

	@Column
	public Boolean isCustomerEvaluated() {
		return customerEvaluated;
	}

	@Transient
	public boolean isDelivery() {
		return orderType.equals(ORDER_TYPE.DELIVERY) || orderType.equals(ORDER_TYPE.FOODORA) || orderType.equals(ORDER_TYPE.WOLT) || orderType.equals(ORDER_TYPE.BOLT) || orderType.equals(ORDER_TYPE.DELIVERY_RESTIA) || orderType.equals(ORDER_TYPE.RESTIA_FOODORA_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_BOLT_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_WOLT_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_DELIVERY);
	}

	@Transient
	public boolean isPickup() {
		return orderType.equals(ORDER_TYPE.PERSONAL_HERE) || orderType.equals(ORDER_TYPE.PERSONAL_TAKE_AWAY) || orderType.equals(ORDER_TYPE.DELIVERY_PICKUP) || orderType.equals(ORDER_TYPE.FOODORA_PICKUP) || orderType.equals(ORDER_TYPE.WOLT_PICKUP) || orderType.equals(ORDER_TYPE.BOLT_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_FOODORA_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_BOLT_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_WOLT_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_PICKUP);
	}

	@Transient
	public boolean isPersonal() {
		return orderType.equals(ORDER_TYPE.PERSONAL_HERE) || orderType.equals(ORDER_TYPE.PERSONAL_TAKE_AWAY);
	}

	@Transient
	public boolean isSchedulable() {
		// Holds ONLINE plus every delivery and pickup type except the two PERSONAL ones. Because
		// it uses contains, a null type returns false instead of throwing.
		List<ORDER_TYPE> orderTypes = Arrays.asList(
				ORDER_TYPE.ONLINE,
				ORDER_TYPE.WOLT,
				ORDER_TYPE.BOLT,
				ORDER_TYPE.FOODORA,
				ORDER_TYPE.WOLT_PICKUP,
				ORDER_TYPE.BOLT_PICKUP,
				ORDER_TYPE.FOODORA_PICKUP,
				ORDER_TYPE.DELIVERY,
				ORDER_TYPE.DELIVERY_PICKUP,
				ORDER_TYPE.DELIVERY_RESTIA,
				ORDER_TYPE.RESTIA_WOLT_DELIVERY,
				ORDER_TYPE.RESTIA_WOLT_PICKUP,
				ORDER_TYPE.RESTIA_FOODORA_PICKUP,
				ORDER_TYPE.RESTIA_FOODORA_DELIVERY,
				ORDER_TYPE.RESTIA_BOLT_PICKUP,
				ORDER_TYPE.RESTIA_BOLT_DELIVERY,
				ORDER_TYPE.RESTIA_JIDLOPODNOS_DELIVERY,
				ORDER_TYPE.RESTIA_JIDLOPODNOS_PICKUP
		);

		return orderTypes.contains(orderType);
	}

	@Transient
	public boolean isOnline() { return orderType.equals(ORDER_TYPE.ONLINE); }

	@Transient
	public boolean canBeCancelled() {
		// Personal orders can be cancelled in any status but CANCELLED; all other orders also
		// cannot be cancelled while PREPARING. A null status throws.
		if (isPersonal()) {
			return !orderStatus.equals(ORDER_STATUS.CANCELLED);
		}
		return !orderStatus.equals(ORDER_STATUS.PREPARING) && !orderStatus.equals(ORDER_STATUS.CANCELLED);
	}

	@Transient
	public boolean canBePrepared() {
		return orderStatus.equals(ORDER_STATUS.CONFIRMED);
	}

	@Transient
	public boolean canBeConfirmed() {
		return orderStatus.equals(ORDER_STATUS.WAITING_FOR_PAYMENT) || orderStatus.equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT);
	}

	@Transient
	public boolean canBeFinished() {
		return orderStatus.equals(ORDER_STATUS.WAITING_FOR_PICKUP) || orderStatus.equals(ORDER_STATUS.WAITING_FOR_DELIVERY);
	}

	@Transient
	public boolean isPaid() {
		// Every status other than the two waiting ones counts as paid, CANCELLED included.
		return !orderStatus.equals(ORDER_STATUS.WAITING_FOR_PAYMENT) && !orderStatus.equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT);
	}

	@Transient
	public boolean isTaxRelevant() {
		return true;
	}

	@Transient
	public boolean isDiscountApplied() {
		// True for a percentage discount or a fixed one; it reads the properties directly, so it
		// needs them non-null.
		return this.discountPercentage.get() > 0 || this.discount.get() > 0;
	}

	@Transient
	public boolean shouldPrintReceiptOnPickupState() {
		// The first five comparisons tolerate a null type, but the later orderType.equals calls
		// throw on it.
		return ORDER_TYPE.ONLINE.equals(orderType) || ORDER_TYPE.WOLT.equals(orderType) || ORDER_TYPE.WOLT_PICKUP.equals(orderType) || ORDER_TYPE.DELIVERY_RESTIA.equals(orderType) || ORDER_TYPE.DELIVERY_PICKUP.equals(orderType) || orderType.equals(ORDER_TYPE.RESTIA_FOODORA_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_BOLT_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_WOLT_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_FOODORA_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_BOLT_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_WOLT_PICKUP) || orderType.equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_DELIVERY) || orderType.equals(ORDER_TYPE.RESTIA_JIDLOPODNOS_PICKUP);
	}

	@Transient
	public boolean containsItemOfCategory(int category) {
		// An empty or null list gives false before any product is read.
		return orderItems != null && !orderItems.isEmpty() && orderItems.stream()
				.anyMatch(oi -> oi.getMainProduct().getCategory() == category);
	}

	@Override
	public String toString() {
		// Prints the property objects' own string forms rather than bare numbers; the value
		// labelled discount is the percentage, not the amount.
		return "Order{" +
				"id='" + id + '\'' +
				", creationDateTime=" + creationDateTime +
				", toBeFinishedDateTime=" + toBeFinishedDateTime +
				", orderType=" + orderType +
				", orderItems=" + orderItems +
				", orderStatus=" + orderStatus +
				", subTotalPrice=" + subTotalPrice +
				", discount=" + discountPercentage +
				", totalPrice=" + totalPrice +
				'}';
	}

	/**
	 * Stores the passed property objects themselves, so the caller and the order share them, and
	 * registers no listeners. Null numeric properties are handled by the null-guarded getters and
	 * setters.
	 */
	public Order(final String id, final String customerFirstName, final String customerLastName, final StringProperty customerPhoneNumber, final int customerId, final String orderNumber, final LocalDateTime creationDateTime, final LocalDateTime toBeFinishedDateTime, final ORDER_TYPE orderType, final ListProperty<OrderItem> orderItems, final ORDER_STATUS orderStatus, final double subTotalPrice, final DoubleProperty tip, final DoubleProperty deliveryCost, final DoubleProperty discountPercentage, final DoubleProperty discount, final PAYMENT_METHOD paymentMethod, final SimpleDoubleProperty totalPrice, final Boolean announced, final User userConfirmed, final User userFinished, final String discountCode, final String customerDescription, final LocalDateTime expectedResponseTime, final String cleanOrderNumber, final Boolean stickersPrinted, final Boolean customerRegistered, final Boolean customerFirstOrder, final Boolean customerEvaluated, final DeliveryAddress deliveryAddress, final LocalDateTime deliveryTime) {
		this.id = id;
		this.customerFirstName = customerFirstName;
		this.customerLastName = customerLastName;
		this.customerPhoneNumber = customerPhoneNumber;
		this.customerId = customerId;
		this.orderNumber = orderNumber;
		this.creationDateTime = creationDateTime;
		this.toBeFinishedDateTime = toBeFinishedDateTime;
		this.orderType = orderType;
		this.orderItems = orderItems;
		this.orderStatus = orderStatus;
		this.subTotalPrice = subTotalPrice;
		this.tip = tip;
		this.deliveryCost = deliveryCost;
		this.discountPercentage = discountPercentage;
		this.discount = discount;
		this.paymentMethod = paymentMethod;
		this.totalPrice = totalPrice;
		this.announced = announced;
		this.userConfirmed = userConfirmed;
		this.userFinished = userFinished;
		this.discountCode = discountCode;
		this.customerDescription = customerDescription;
		this.expectedResponseTime = expectedResponseTime;
		this.cleanOrderNumber = cleanOrderNumber;
		this.stickersPrinted = stickersPrinted;
		this.customerRegistered = customerRegistered;
		this.customerFirstOrder = customerFirstOrder;
		this.customerEvaluated = customerEvaluated;
		this.deliveryAddress = deliveryAddress;
		this.deliveryTime = deliveryTime;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setCustomerFirstName(final String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public void setCustomerLastName(final String customerLastName) {
		this.customerLastName = customerLastName;
	}


	public void setCustomerId(final int customerId) {
		this.customerId = customerId;
	}

	public void setOrderNumber(final String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setCreationDateTime(final LocalDateTime creationDateTime) {
		this.creationDateTime = creationDateTime;
	}

	public void setToBeFinishedDateTime(final LocalDateTime toBeFinishedDateTime) {
		this.toBeFinishedDateTime = toBeFinishedDateTime;
	}

	public void setOrderType(final ORDER_TYPE orderType) {
		this.orderType = orderType;
	}


	public void setOrderStatus(final ORDER_STATUS orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * updateTotalPrice overwrites this the next time a listener fires.
	 */
	public void setSubTotalPrice(final double subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}


	public void setPaymentMethod(final PAYMENT_METHOD paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setAnnounced(final Boolean announced) {
		this.announced = announced;
	}

	public void setUserConfirmed(final User userConfirmed) {
		this.userConfirmed = userConfirmed;
	}

	public void setUserFinished(final User userFinished) {
		this.userFinished = userFinished;
	}

	public void setDiscountCode(final String discountCode) {
		this.discountCode = discountCode;
	}

	public void setCustomerDescription(final String customerDescription) {
		this.customerDescription = customerDescription;
	}

	public void setExpectedResponseTime(final LocalDateTime expectedResponseTime) {
		this.expectedResponseTime = expectedResponseTime;
	}


	public void setStickersPrinted(final Boolean stickersPrinted) {
		this.stickersPrinted = stickersPrinted;
	}

	public void setCustomerRegistered(final Boolean customerRegistered) {
		this.customerRegistered = customerRegistered;
	}

	public void setCustomerFirstOrder(final Boolean customerFirstOrder) {
		this.customerFirstOrder = customerFirstOrder;
	}

	public void setCustomerEvaluated(final Boolean customerEvaluated) {
		this.customerEvaluated = customerEvaluated;
	}

	public void setDeliveryAddress(final DeliveryAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setDeliveryTime(final LocalDateTime deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
}
