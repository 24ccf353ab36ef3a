/*
 * Shows the orders that the order service returns for four statuses (done, waiting for delivery,
 * waiting for cashier approval and waiting for pickup) as a paged list of nine rows inside the
 * order management controller's main anchor pane. The constructor loads the list once, wires the
 * two page buttons and the page label to the currentPage and pages properties, and draws the first
 * page through refreshPage. Each navigation click changes currentPage and redraws the page. A
 * row's magnifier button hides the list and passes its order to the controller's setOrder.
 */
package cz.jalsanex.spagetka.controllers.layout.orderManagementController;

import cz.jalsanex.spagetka.controllers.OrderManagementController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class OrderFlowPane {
    private final OrderManagementController orderManagementController;
    /**
     * The single container whose children are replaced on every refreshPage; the constructor adds
     * it to the controller's main anchor pane once.
     */
    private FlowPane pagingFlowPane = new FlowPane();
    private GrayButton previousPageButton = new GrayButton();
    private GrayButton nextPageButton = new GrayButton();
    /**
     * Zero-based index of the page shown; the label adds one for display.
     */
    private IntegerProperty currentPage = new SimpleIntegerProperty(0);
    /**
     * Number of pages, ceil(orders / 9). It is set once in the constructor because the order list
     * is loaded only there.
     */
    private IntegerProperty pages = new SimpleIntegerProperty(0);
    private Label pagingLabel = new Label();
    private ImageFactory imageFactory = new ImageFactory(new ResourceHelper());
    private final List<Order> orderList;
    private final int ordersPerPage = 9;
    /**
     * True only when there are more than nine orders; it decides whether refreshPage appends the
     * navigation row.
     */
    private BooleanProperty paging = new SimpleBooleanProperty(false);

    public OrderFlowPane(OrderManagementController orderManagementController) {
        this.orderManagementController = orderManagementController;

        List<ORDER_STATUS> orderStatuses = List.of(ORDER_STATUS.DONE, ORDER_STATUS.WAITING_FOR_DELIVERY, ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT, ORDER_STATUS.WAITING_FOR_PICKUP);
        orderList = orderManagementController.orderService.findByOrderStatusesAndByTodayAndTheNewestOnTHeTop(orderStatuses);
        pagingFlowPane.setAlignment(Pos.TOP_CENTER);
        pagingFlowPane.setVgap(20);
        AnchorPane.setTopAnchor(pagingFlowPane, 20.0);
        AnchorPane.setLeftAnchor(pagingFlowPane, 10.0);
        orderManagementController.getMainAnchorPane().getChildren().add(pagingFlowPane);
        previousPageButton.setText("<<");
        previousPageButton.setFont(new Font(20));
        // Disabled on the first page (index 0). Listing pages as a dependency also re-evaluates
        // the binding when pages changes, though only currentPage affects the result.
        previousPageButton.disableProperty().bind(Bindings.createBooleanBinding(() -> currentPage.get() < 1, currentPage, pages));
        previousPageButton.setOnAction((ActionEvent event) -> {
            // Keeps currentPage at 0 or above, independent of the disabled binding.
            if (currentPage.get() > 0) {
                currentPage.set(currentPage.get() - 1);
                refreshPage();
            }
        });

        nextPageButton.setText(">>");
        nextPageButton.setFont(new Font(20));
        // Disabled at the last index, pages - 1: with 20 orders pages is 3, so the button turns
        // off at index 2. With zero orders pages is 0, and 0 >= -1 keeps it disabled.
        nextPageButton.disableProperty().bind(Bindings.createBooleanBinding(() -> currentPage.get() >= pages.get() - 1, currentPage, pages));
        nextPageButton.setOnAction((ActionEvent event) -> {
            if (currentPage.get() < pages.get() - 1) {
                currentPage.set(currentPage.get() + 1);
                refreshPage();
            }
        });

        pagingLabel.setVisible(true);
        pagingLabel.setStyle("-fx-text-fill: white");
        pagingLabel.setAlignment(Pos.CENTER);
        pagingLabel.setFont(orderManagementController.subtitleFont);
        // Shows the one-based page over the total, e.g. "2 / 3" at index 1 of 3 pages.
        pagingLabel.textProperty().bind(Bindings.createStringBinding(() -> (currentPage.get() + 1) + " / " + pages.get(), currentPage, pages));
        // The label follows the flow pane's visibility, so when a row's detail button hides the
        // pane, the label is hidden too.
        pagingLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> pagingFlowPane.isVisible(), pagingFlowPane.visibleProperty()));
        // Worked: 20 orders / 9 = 2.22, and ceil gives 3 pages; exactly 9 orders gives 1 page; 0
        // orders gives 0 pages.
        pages.set((int) Math.ceil((double) orderList.size() / (double) ordersPerPage));
        // Nine or fewer orders fit on one page, so no navigation row is shown.
        if (orderList.size() > ordersPerPage) {
            paging.set(true);
        } else {
            paging.set(false);
        }
        // Draws page 0 now. pages and paging must be set first, because refreshPage reads both.
        refreshPage();

    }

    /**
     * Wraps the same shared buttons and label in a new 460-wide row on each call; the label takes
     * a third of the width, about 153.
     */
    private HBox createBottomPaging(GrayButton previousPageButton, Label pagingLabel, GrayButton nextPageButton) {
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);
        hBox.setAlignment(Pos.CENTER);
        previousPageButton.setPrefHeight(50);
        nextPageButton.setPrefHeight(50);
        pagingLabel.setPrefHeight(40);
        pagingLabel.setPrefWidth(hBox.getPrefWidth() / 3);
        hBox.getChildren().addAll(previousPageButton, pagingLabel, nextPageButton);
        return hBox;

    }

    /**
     * Rebuilds the visible page: clears all children, adds the rows from start to end, pads the
     * last page, and appends the navigation row when paging is on.
     */
    private void refreshPage() {
        pagingFlowPane.getChildren().clear();
        int start = currentPage.get() * ordersPerPage;
        // end is capped at the list size, so the last page takes only the remaining orders; with
        // 20 orders, page index 2 covers indices 18 and 19.
        int end = Math.min(start + ordersPerPage, orderList.size());

        for (int i = start; i < end; i++) {
            HBox orderItem = createOrderItem(orderList.get(i));
            pagingFlowPane.getChildren().add(orderItem);
        }
        // Only on the last page are invisible fillers added, so the page keeps nine slots. With 20
        // orders that is 27 - 20 = 7 fillers after 2 rows. With zero orders pages is 0, so
        // currentPage + 1 (which is 1) never matches and nothing is padded.
        if (currentPage.get() + 1 == pages.get()) {
            int emptySlots = (pages.get() * ordersPerPage) - orderList.size();
            for (int i = 0; i < emptySlots; i++) {
                pagingFlowPane.getChildren().add(createEmptyHBox());
            }

        }
        if (paging.get()) {
            HBox pagingTop = createBottomPaging(previousPageButton, pagingLabel, nextPageButton);
            pagingFlowPane.getChildren().add(pagingTop);
        }
    }

    /**
     * Invisible 460 by 50 placeholder, the same size as an order row. Being only hidden, it still
     * takes its space in the layout.
     */
    private HBox createEmptyHBox() {
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);
        hBox.setVisible(false);
        return hBox;
    }

    /**
     * Builds one 460 by 50 row of four equal 115-wide columns: finish time, order number, total
     * price and a detail button.
     */
    private HBox createOrderItem(Order order) {
        HBox hBox = new HBox();
        hBox.setPrefWidth(460);
        hBox.setPrefHeight(50);

        // Gives a green rounded left edge to the three finished or outgoing statuses and grey to
        // orders awaiting cashier approval; any other status gets no background style.
        switch (order.getOrderStatus()) {
            case DONE, WAITING_FOR_DELIVERY, WAITING_FOR_PICKUP ->
                    hBox.setStyle("-fx-background-color: #9FE2BF; -fx-background-radius: 50 0 0 50");

            case WAITING_FOR_CASHIER_APPROVEMENT ->
                    hBox.setStyle("-fx-background-color: #A9A9A9; -fx-background-radius: 50 0 0 50");
        }

        hBox.setAlignment(Pos.CENTER);
        // Only the time part of the finish date-time is shown, e.g. 18:05.
        Label dateLabel = new Label(order.getToBeFinishedDateTime().toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")));
        dateLabel.setFont(new Font(20));
        dateLabel.setAlignment(Pos.CENTER);
        dateLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        // Orders awaiting cashier approval also get italic text in each of the three labels; this
        // style string replaces the one set just above.
        if (order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)) {
            dateLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        dateLabel.setPrefWidth(hBox.getPrefWidth() / 4);

        Label idLabel = new Label("№ " + order.getOrderNumber());
        idLabel.setFont(new Font(20));
        idLabel.setAlignment(Pos.CENTER);
        idLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        if (order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)) {
            idLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        idLabel.setPrefWidth(hBox.getPrefWidth() / 4);

        Label costLabel = new Label(order.getTotalPrice() + " Kč");
        costLabel.setFont(new Font(20));
        costLabel.setAlignment(Pos.CENTER);
        costLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D");
        if (order.getOrderStatus().equals(ORDER_STATUS.WAITING_FOR_CASHIER_APPROVEMENT)) {
            costLabel.setStyle("-fx-text-fill: white ; -fx-background-color: #32343D; -fx-font-style: italic;");
        }
        costLabel.setPrefWidth(hBox.getPrefWidth() / 4);

        Button seeMoreButton = new Button();

        ImageView view = new ImageView(imageFactory.create("/resources/images/search-white.png").get());
        view.setFitHeight(40.0);
        view.setFitWidth(40.0);
        seeMoreButton.setGraphic(view);
        seeMoreButton.setStyle("-fx-background-radius: 0 0 0 0; -fx-background-color: #32343D");

        seeMoreButton.setPrefWidth(hBox.getPrefWidth() / 4);
        seeMoreButton.setPrefHeight(hBox.getPrefHeight());

        // Hides and empties the list before handing the order to the controller; the list is not
        // rebuilt here.
        seeMoreButton.setOnAction((event) -> {
            pagingFlowPane.setVisible(false);
            pagingFlowPane.getChildren().clear();
            orderManagementController.setOrder(order);
        });

        hBox.getChildren().addAll(dateLabel, idLabel, costLabel, seeMoreButton);
        return hBox;
    }

    /**
     * Removes the rows but leaves the pane's visibility and the current page as they are.
     */
    public void hide() {
        pagingFlowPane.getChildren().clear();
    }
}
