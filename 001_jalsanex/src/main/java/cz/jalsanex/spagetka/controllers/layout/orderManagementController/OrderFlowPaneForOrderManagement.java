/*
 * Shows today's orders in the order-management screen as a paged list of rows, nine per page,
 * inside a FlowPane that is added to the controller's main anchor pane. The constructor loads the
 * orders from OrderService and binds the arrow buttons and the "current / total" label to the
 * currentPage and pages properties. It then draws the first page and registers itself with
 * GraphicalSwitcherForMainThread. refresh reloads the list and keeps the page index in range.
 * refreshPage rebuilds the pane's children from orderList, currentPage and paging, so those three
 * must be set before it is called. A row's button hides and empties the pane and hands the order
 * to the controller.
 */
package cz.jalsanex.spagetka.controllers.layout.orderManagementController;

import cz.jalsanex.spagetka.controllers.OrderManagementController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.cashier.grapchical.GraphicalSwitcherForMainThread;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderFlowPaneForOrderManagement {

    private static final Logger log = LoggerFactory.getLogger(OrderFlowPaneForOrderManagement.class);

    private final OrderManagementController orderManagementController;
    private final OrderService orderService;
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());
    /**
     * Only orders in these four statuses are queried; createOrderItem gives cashier-approval rows
     * a gray background and the other three green.
     */
    private final List<ORDER_STATUS> neededOrderStatuses = List.of(ORDER_STATUS.DONE, ORDER_STATUS.WAITING_FOR_DELIVERY, ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT, ORDER_STATUS.WAITING_FOR_PICKUP);




    //used in order management for arrows and displaying the current page
    private FlowPane pagingFlowPane = new FlowPane();
    private GrayButton previousPageButton = new GrayButton();
    private GrayButton nextPageButton = new GrayButton();
    /**
     * Zero-based; the label shows currentPage + 1.
     */
    private IntegerProperty currentPage = new SimpleIntegerProperty(0); // Index of the page to display
    //the number of pages is count of orders divided by number of orders on a page
    private IntegerProperty pages = new SimpleIntegerProperty(0);
    private Label pagingLabel = new Label();

    private List<Order> orderList;
    /**
     * Page size, used for the page count, the slice bounds in refreshPage and the number of
     * placeholders.
     */
    private final int ordersPerPage = 9;
    /**
     * True only when the orders fill more than one page; refreshPage appends the arrow row only
     * then.
     */
    private BooleanProperty paging = new SimpleBooleanProperty(false);



    /**
     * A refresh that the order scheduler posted before an order was loaded may arrive after it;
     * the list stays empty then, as the loaded order is shown where its rows would be.
     */
    public void refresh(){
        if (orderManagementController.orderLoaded.get()) {
            return;
        }
        orderList = getOrders();
        // Ceiling division, e.g. 20 orders give ceil(20 / 9.0) = 3 pages, and an empty list gives
        // 0 pages.
        pages.set((int) Math.ceil(orderList.size() / (double) ordersPerPage));
        paging.set(orderList.size() > ordersPerPage);
        // Clamps the index when the list shrank, e.g. on the third page (index 2) with 10 orders
        // left, pages is 2 and the index becomes 1; with no orders max(-1, 0) keeps it at 0.
        if (currentPage.get() > 0 && currentPage.get() >= pages.get()) {
            currentPage.set(Math.max(pages.get() - 1, 0));
        }
        refreshPage();
    }

    public OrderFlowPaneForOrderManagement(OrderManagementController orderManagementController, OrderService orderService) {
        this.orderManagementController = orderManagementController;
        this.orderService = orderService;

        // getOrders also stores the result in orderList itself.
        orderList = getOrders();

        pagingFlowPane.setAlignment(Pos.TOP_CENTER);
        pagingFlowPane.setVgap(20);
        AnchorPane.setTopAnchor(pagingFlowPane, 20.0);
        AnchorPane.setLeftAnchor(pagingFlowPane, 10.0);

        // The pane is added to the scene once here; later calls only replace its children.
        orderManagementController.getMainAnchorPane().getChildren().add(pagingFlowPane);

        previousPageButton.setText("<<");
        previousPageButton.setFont(new Font(20));
        // The binding listens to both properties, so the buttons enable and disable themselves
        // whenever the page or page count changes.
        previousPageButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> currentPage.get() < 1, currentPage, pages
        ));
        previousPageButton.setOnAction(event->{
            // Keeps the index from going below zero even if the handler fires while the index is
            // already 0.
            if(currentPage.get() > 0) {
                currentPage.set(currentPage.get() - 1); // Decrement the current page by 1
                refreshPage();
            }
        });
        nextPageButton.setText(">>");
        nextPageButton.setFont(new Font(20));
        // With 0 or 1 pages the condition (0 >= -1 or 0 >= 0) holds, so the button stays disabled.
        nextPageButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> currentPage.get() >= pages.get() - 1, currentPage, pages
        ));
        nextPageButton.setOnAction(event->{
            if(currentPage.get() < pages.get()-1) {
                currentPage.set(currentPage.get() + 1); // Increment the current page by 1
                refreshPage();
            }
        });
        pagingLabel.setVisible(true);
        pagingLabel.setStyle("-fx-text-fill: white");
        pagingLabel.setAlignment(Pos.CENTER);
        pagingLabel.setFont(orderManagementController.subtitleFont);
        // E.g. index 1 of 3 pages reads "2 / 3".
        pagingLabel.textProperty().bind(Bindings.createStringBinding(
                () -> (currentPage.get() + 1) + " / " + pages.get(),
                currentPage,
                pages
        ));
        // Follows the pane's visibility, so the label hides together with the pane when a row is
        // opened.
        pagingLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> pagingFlowPane.isVisible(), pagingFlowPane.visibleProperty()));

        pages.set((int) Math.ceil(orderList.size() / (double) ordersPerPage));
        if(orderList.size() > ordersPerPage)
            paging.set(true);
        else
            paging.set(false);


        refreshPage();

        // Registration comes after the first page is drawn, so the switcher only ever receives a
        // fully built instance.
        GraphicalSwitcherForMainThread.getInstance().setOrderFlowPaneForOrderManagement(this);
        GraphicalSwitcherForMainThread.getInstance().enableOrdersInOrderManagement();
    }

    /**
     * The same two buttons and label are reused on every refresh; JavaFX detaches a node from its
     * old parent when it is added to a new HBox.
     */
    private HBox createBottomPaging(GrayButton previousPageButton, Label pagingLabel, GrayButton nextPageButton){
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);
        hBox.setAlignment(Pos.CENTER);

        previousPageButton.setPrefHeight(50);
        nextPageButton.setPrefHeight(50);
        pagingLabel.setPrefHeight(40);
        // 460 / 3, about 153 px for the page label between the arrows.
        pagingLabel.setPrefWidth(hBox.getPrefWidth()/3);

        hBox.getChildren().addAll(previousPageButton, pagingLabel, nextPageButton);

        return hBox;
    }

    private void refreshPage(){
        if(pagingFlowPane == null) return;

        // Cleared first so that rows, placeholders and arrows from the previous page do not
        // remain.
        pagingFlowPane.getChildren().clear();

        if(orderList == null || currentPage == null){
            return;
        }

        // E.g. index 2 with 20 orders: start 18, end min(27, 20) = 20, so two rows are drawn.
        int start = currentPage.get() * ordersPerPage;
        int end = Math.min(start + ordersPerPage, orderList.size());

        for (int i = start; i < end; i++) {
            Order order = orderList.get(i);

            // A row that fails to build is logged and skipped, so the rest of the page still
            // appears.
            try {
                HBox orderItem = createOrderItem(order);

                pagingFlowPane.getChildren().add(orderItem);
            }
            catch (Exception e){
                log.error("[ORDER FLOW PANE ERROR] - Failed to create or add order item - {} - {}", order.getId(), e);
                ExceptionHandler.logException(e);
            }
        }

        // Fill the last page with invisible placeholders to keep the layout
        if(currentPage.get()+1 == pages.get()){
            // E.g. 20 orders on 3 pages leave 27 - 20 = 7 invisible slots, keeping the arrow row
            // at the same height as on full pages. With no orders pages is 0, so the check above
            // is false and nothing is added.
            int emptySlots = pages.get() * ordersPerPage - orderList.size();
            for(int i=0; i<emptySlots; i++){
                pagingFlowPane.getChildren().add(createEmptyHBox());
            }
        }


        if (paging.get()) {
            HBox pagingTop = createBottomPaging(previousPageButton, pagingLabel, nextPageButton);
            pagingFlowPane.getChildren().add(pagingTop);
        }
    }

    /**
     * The placeholder has the same 460 × 50 size as a real row; an invisible node still takes up
     * layout space.
     */
    private HBox createEmptyHBox(){
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);
        hBox.setVisible(false);

        return hBox;
    }

    private HBox createOrderItem(Order order){
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);
        // There is no default branch, so a status outside these four leaves the row without a
        // background.
        switch (order.getOrderStatus()){
            case DONE:
            case WAITING_FOR_DELIVERY:
            case WAITING_FOR_PICKUP:
                hBox.setStyle("-fx-background-color: #9FE2BF; -fx-background-radius: 50 0 0 50");
                break;
            case WAITING_FOR_CASHIER_APPROVEMENT:
                hBox.setStyle("-fx-background-color: #A9A9A9; -fx-background-radius: 50 0 0 50");
                break;
        }
        hBox.setAlignment(Pos.CENTER);
        // Only the hour and minute of the finish time are shown, e.g. "14:05".
        Label dateLabel = new Label(order.getToBeFinishedDateTime().toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")));
        dateLabel.setFont(new Font(20));
        dateLabel.setAlignment(Pos.CENTER);
        dateLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        // Rows still waiting for cashier approval get italic text in all three labels.
        if(order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)){
            dateLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        // Each of the four cells gets 460 / 4 = 115 px.
        dateLabel.setPrefWidth(hBox.getPrefWidth()/4);
        Label idLabel = new Label("№ "+order.getOrderNumber());
        idLabel.setFont(new Font(20));
        idLabel.setAlignment(Pos.CENTER);
        idLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        if(order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)){
            idLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        idLabel.setPrefWidth(hBox.getPrefWidth()/4);
        Label costLabel = new Label(order.getTotalPrice()+" Kč");
        costLabel.setFont(new Font(20));
        costLabel.setAlignment(Pos.CENTER);
        costLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        if(order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)){
            costLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        costLabel.setPrefWidth(hBox.getPrefWidth()/4);
        Button seeMoreButton = new Button();
        // The icon is loaded through the factory each time a row is built.
        ImageView view = new ImageView((Image) imageFactory.create("/resources/images/search-white.png").get());
        view.setFitHeight(40);
        view.setFitWidth(40);
        seeMoreButton.setGraphic(view);
        seeMoreButton.setStyle("-fx-background-radius: 0 0 0 0; -fx-background-color: #32343D");
        seeMoreButton.setPrefWidth(hBox.getPrefWidth()/4);
        seeMoreButton.setPrefHeight(hBox.getPrefHeight());
        // The pane is hidden and emptied before the controller shows the order.
        seeMoreButton.setOnAction(event -> {
            pagingFlowPane.setVisible(false);
            pagingFlowPane.getChildren().clear();
            orderManagementController.setOrder(order);
        });

        hBox.getChildren().addAll(dateLabel, idLabel, costLabel, seeMoreButton);

        return hBox;
    }



    /**
     * Returns the list and also assigns it to the field, so callers that ignore the return value
     * still see the new list.
     */
    private List<Order> getOrders(){
            orderList = orderService.findByOrderStatusesAndByTodayAndTheNewestOnTHeTop(neededOrderStatuses);
            return orderList;
    }


    /**
     * Removes the rows but leaves the pane's visibility unchanged; refreshPage fills it again.
     */
    public void hide() {
        pagingFlowPane.getChildren().clear();
    }
}
