/*
 * Shows a fixed-size popup over the cashier stage with six action buttons, and reuses its one
 * anchor pane for each mode. Pasta making, inventory check and cash diary hide the buttons and add
 * their own form nodes to popupAnchor and their confirm buttons to bottomButtonFlowPane next to
 * Cancel. Today's income fills a label, and stock in/out open child popups that receive this
 * instance. Width changes go through setPopupWidth, which recenters on a later pulse. Closing
 * always goes through the controller's hideInventoryPopup, and the two static media players give
 * audible feedback.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.inventoryPopup.StockInPopup;
import cz.jalsanex.spagetka.controllers.popup.cashierController.inventoryPopup.StockOutPopup;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.guiElements.RadioToggleButton;
import cz.jalsanex.spagetka.models.CashManipulationItem;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.models.InventoryCheckReportItem;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.enums.STOCK_MOVEMENT_ACTION;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.models.gui.buttons.YellowButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FormatUtils;
import cz.jalsanex.spagetka.utils.InventoryUtils;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ReceiptPrinter;
import cz.jalsanex.spagetka.utils.ResourceHelper;
import cz.jalsanex.spagetka.utils.Triple;
import cz.jalsanex.spagetka.utils.ValidationUtils;
import cz.jalsanex.spagetka.utils.exceptions.PastaMakingValidationException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.util.Duration;

/**
 * Popup whose modes pile extra nodes onto the same popupAnchor; nothing here removes them again,
 * so a mode is meant to run once per instance before the controller closes it.
 */
public class InventoryPopup extends Popup {

    private CashierController cashierController;
    private Button stockInButton;
    private Button stockOutButton;
    private Button inventoryCheckButton;
    private Button pastaMakingButton;
    private Button todayIncomeButton;
    private Button cashDiaryButton;
    private Label todayIncomeLabel;
    private AnchorPane popupAnchor;
    /**
     * Loaded once when the class is initialised; requireNonNull makes class initialisation fail if
     * a sound file is missing from the classpath.
     */
    private static final Media soundError = new Media(Objects.requireNonNull(InventoryPopup.class.getResource("/resources/sounds/error-126627-2.mp3")).toExternalForm());
    private static final Media soundSuccess = new Media(Objects.requireNonNull(InventoryPopup.class.getResource("/resources/sounds/success-1-6297-2.mp3")).toExternalForm());
    /**
     * Static, so every instance shares one player per sound; playErrorSound and playSuccessSound
     * restart these rather than creating new ones.
     */
    private static MediaPlayer errorMediaPlayer = new MediaPlayer(soundError);
    private static MediaPlayer successMediaPlayer = new MediaPlayer(soundSuccess);
    private Label labelTitle;
    private FlowPane actionButtonFlowPane;
    private FlowPane bottomButtonFlowPane;
    /**
     * Kept as a field rather than a local because number_keyboard_clicked writes into it; it is
     * assigned only in cashDiaryAction, which is also the only place the keypad is built.
     */
    private TextField amountTextField;
    private CancelButton cancelButton;
    /**
     * Used only to load the backspace icon for the cash diary keypad.
     */
    private final ImageFactory imageFactory = new ImageFactory(new ResourceHelper());

    /**
     * Builds the menu layout: min and max sizes are set to the same values so the pane stays
     * exactly 300 by 720 until setPopupWidth changes the width.
     */
    public InventoryPopup(CashierController cashierController) {
        this.cashierController = cashierController;
        int popupWidth = 300;
        int popupHeight = 720;
        int minButtonWidth = 220;
        int maxButtonWidth = 300;
        popupAnchor = new AnchorPane();
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");
        labelTitle = new Label();
        labelTitle.setText(cashierController.strings.getString("inventory"));
        AnchorPane.setTopAnchor(labelTitle, 15d);
        AnchorPane.setLeftAnchor(labelTitle, 10d);
        AnchorPane.setRightAnchor(labelTitle, 10d);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 40px;");
        stockInButton = new Button("Naskladnění");
        stockInButton.getStyleClass().add("login_button");
        stockInButton.setMaxWidth(maxButtonWidth);
        stockInButton.setMinWidth(minButtonWidth);
        // Synthesized mouse clicks are ignored so that a touch, which also produces a synthesized
        // click, runs the action once through the touch handler; every button in this file follows
        // the same pattern.
        stockInButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) stockInAction(); });
        stockInButton.setOnTouchPressed(touchEvent -> stockInAction());
        stockOutButton = new Button("Vyskladnění");
        stockOutButton.getStyleClass().add("login_button");
        stockOutButton.setMaxWidth(maxButtonWidth);
        stockOutButton.setMinWidth(minButtonWidth);
        stockOutButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) stockOutAction(); });
        stockOutButton.setOnTouchPressed(touchEvent -> stockOutAction());
        inventoryCheckButton = new Button("Inventura");
        inventoryCheckButton.getStyleClass().add("login_button");
        inventoryCheckButton.setMaxWidth(maxButtonWidth);
        inventoryCheckButton.setMinWidth(minButtonWidth);
        inventoryCheckButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) inventoryCheckAction(); });
        inventoryCheckButton.setOnTouchPressed(touchEvent -> inventoryCheckAction());
        pastaMakingButton = new Button("Výroba těstovin");
        pastaMakingButton.getStyleClass().add("login_button");
        pastaMakingButton.setMaxWidth(maxButtonWidth);
        pastaMakingButton.setMinWidth(minButtonWidth);
        pastaMakingButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) pastaMakingAction(); });
        pastaMakingButton.setOnTouchPressed(touchEvent -> pastaMakingAction());
        todayIncomeButton = new Button("Dnešní tržba");
        todayIncomeButton.getStyleClass().add("login_button");
        todayIncomeButton.setMaxWidth(maxButtonWidth);
        todayIncomeButton.setMinWidth(minButtonWidth);
        todayIncomeButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) todayIncomeAction(); });
        todayIncomeButton.setOnTouchPressed(touchEvent -> todayIncomeAction());
        cashDiaryButton = new Button("Pokladna");
        cashDiaryButton.getStyleClass().add("login_button");
        cashDiaryButton.setMaxWidth(maxButtonWidth);
        cashDiaryButton.setMinWidth(minButtonWidth);
        cashDiaryButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) cashDiaryAction(); });
        cashDiaryButton.setOnTouchPressed(touchEvent -> cashDiaryAction());
        todayIncomeLabel = new Label();
        todayIncomeLabel.setFont(cashierController.subtitleFont);
        todayIncomeLabel.setAlignment(Pos.CENTER_LEFT);
        todayIncomeLabel.setMaxWidth(maxButtonWidth);
        // Positioned by absolute anchors and left empty until todayIncomeAction fills it.
        AnchorPane.setTopAnchor(todayIncomeLabel, 350d);
        AnchorPane.setRightAnchor(todayIncomeLabel, 20d);
        actionButtonFlowPane = new FlowPane();
        actionButtonFlowPane.setOrientation(Orientation.VERTICAL);
        actionButtonFlowPane.setVgap(10.0);
        actionButtonFlowPane.setAlignment(Pos.TOP_LEFT);
        actionButtonFlowPane.setPrefHeight(600);
        // The buttons stack vertically from 100 px down; the form modes later anchor their own
        // nodes at similar offsets, which is why hideButtons hides the buttons first.
        AnchorPane.setTopAnchor(actionButtonFlowPane, 100d);
        AnchorPane.setLeftAnchor(actionButtonFlowPane, 20d);
        AnchorPane.setRightAnchor(actionButtonFlowPane, 20d);
        bottomButtonFlowPane = new FlowPane();
        bottomButtonFlowPane.setOrientation(Orientation.HORIZONTAL);
        bottomButtonFlowPane.setHgap(20);
        bottomButtonFlowPane.setVgap(20);
        bottomButtonFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setBottomAnchor(bottomButtonFlowPane, 15d);
        AnchorPane.setLeftAnchor(bottomButtonFlowPane, 20d);
        AnchorPane.setRightAnchor(bottomButtonFlowPane, 20d);
        // Cancel is the only node in the bottom pane at first; each mode appends its confirm
        // button after it.
        cancelButton = new CancelButton(cashierController.strings.getString("cancel"));
        cancelButton.setMinSize(160, 40);
        cancelButton.setFont(cashierController.subtitleFont);
        cancelButton.setOnMouseClicked(mouseEvent -> { if (!mouseEvent.isSynthesized()) hidePopup(); });
        cancelButton.setOnTouchPressed(touchEvent -> hidePopup());
        actionButtonFlowPane.getChildren().addAll(stockInButton, stockOutButton, inventoryCheckButton, pastaMakingButton, todayIncomeButton, cashDiaryButton);
        bottomButtonFlowPane.getChildren().add(cancelButton);
        popupAnchor.getChildren().addAll(labelTitle, actionButtonFlowPane, todayIncomeLabel, bottomButtonFlowPane);
        getContent().add(popupAnchor);
    }

    /**
     * Shows the popup owned by the controller's stage.
     */
    public void loadPopup() {
        show(cashierController.stage);
    }

    /**
     * Every close path, including Cancel and the successful pasta and cash diary confirms, goes
     * through the controller instead of calling hide() here.
     */
    private void hidePopup() {
        cashierController.hideInventoryPopup();
    }

    /**
     * setVisible(false) keeps the nodes in the flow pane, so they still take layout space but no
     * longer draw or take clicks under the form nodes anchored over the same area.
     */
    public void hideButtons() {
        stockInButton.setVisible(false);
        stockOutButton.setVisible(false);
        inventoryCheckButton.setVisible(false);
        pastaMakingButton.setVisible(false);
        todayIncomeButton.setVisible(false);
        cashDiaryButton.setVisible(false);
        todayIncomeLabel.setVisible(false);
    }

    /**
     * Setting both min and max pins the width. Recentering is deferred with runLater so it reads
     * the popup size after the current event has been handled and the new width laid out.
     */
    private void setPopupWidth(double popupWidth) {
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        Platform.runLater(() -> recenterPopup());
    }

    /**
     * Returns to the 300 px width the constructor uses.
     */
    private void setNarrowPopup() {
        setPopupWidth(300);
    }

    /**
     * 650 px is used by today's income, pasta making and cash diary.
     */
    public void setWidePopup() {
        setPopupWidth(650);
    }

    /**
     * 1000 px leaves room for the on-location list, which inventoryCheckAction anchors at x = 600.
     */
    private void setExtendedPopup() {
        setPopupWidth(1000);
    }

    /**
     * Leaves the buttons visible and only widens the popup and fills the label. Each press queries
     * the services again and overwrites the text. The triple is read as total, cash and card in
     * that order; the manipulation sum is converted with doubleValue before formatting. The
     * currency symbol is looked up for the selected locale.
     */
    private void todayIncomeAction() {
        setWidePopup();
        Triple<BigDecimal, BigDecimal, BigDecimal> todayIncome = cashierController.receiptService.getIncomeForToday();
        String total = FormatUtils.formatCurrency(todayIncome.getFirst(), cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale()));
        String cash = FormatUtils.formatCurrency(todayIncome.getSecond(), cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale()));
        String card = FormatUtils.formatCurrency(todayIncome.getThird(), cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale()));
        String manipulations = FormatUtils.formatCurrency(cashierController.cashManipulationItemsService.getCashManipulationsForToday().doubleValue(), cashierController.activeConfig.getKioskInfo().getCurrency().getSymbol(cashierController.activeConfig.getSelectedLocale()));
        todayIncomeLabel.setText("Celkem: " + total + "\nHotově: " + cash + "\nKartou: " + card + "\n Změny: " + manipulations);
    }

    /**
     * Pasta making form: scan a mixture code, pick a type, enter a quantity, then confirm to use
     * one unit of the mixture and create a new pasta stock item.
     */
    private void pastaMakingAction() {
        hideButtons();
        setWidePopup();
        labelTitle.setText("Výroba těstovin");
        Label codeLabel = new Label("Kód směsi:");
        codeLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(codeLabel, 100d);
        AnchorPane.setLeftAnchor(codeLabel, 10d);
        // Each toggle's id ends with the configured ingredient id after an underscore, so the
        // confirm handler can recover it by splitting the id.
        ToggleGroup pastaTypeToggleGroup = new ToggleGroup();
        RadioToggleButton spaghettiButton = new RadioToggleButton();
        spaghettiButton.setText("Špagety");
        spaghettiButton.setFont(cashierController.subtitleFont);
        spaghettiButton.setToggleGroup(pastaTypeToggleGroup);
        spaghettiButton.setPrefWidth(250);
        spaghettiButton.setId("pastaMakingButton_" + cashierController.activeConfig.getSpaghettiIngredientId());
        AnchorPane.setTopAnchor(spaghettiButton, 270d);
        AnchorPane.setLeftAnchor(spaghettiButton, 50d);
        RadioToggleButton fusilliButton = new RadioToggleButton();
        fusilliButton.setText("Fusilli");
        fusilliButton.setFont(cashierController.subtitleFont);
        fusilliButton.setToggleGroup(pastaTypeToggleGroup);
        fusilliButton.setPrefWidth(250);
        fusilliButton.setId("pastaMakingButton_" + cashierController.activeConfig.getFusilliIngredientId());
        AnchorPane.setTopAnchor(fusilliButton, 270d);
        AnchorPane.setLeftAnchor(fusilliButton, 310d);
        // Spaghetti is preselected, so in practice the confirm button waits only on the two text
        // fields.
        spaghettiButton.setSelected(true);
        Label typeLabel = new Label("Druh:");
        typeLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(typeLabel, 220d);
        AnchorPane.setLeftAnchor(typeLabel, 10d);
        Label quantityLabel = new Label("Množství:");
        quantityLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(quantityLabel, 360d);
        AnchorPane.setLeftAnchor(quantityLabel, 10d);
        TextField codeTextField = new TextField();
        codeTextField.setFont(cashierController.subtitleFont);
        codeTextField.setMaxWidth(550);
        AnchorPane.setTopAnchor(codeTextField, 150d);
        AnchorPane.setLeftAnchor(codeTextField, 50d);
        TextField quantityTextField = new TextField();
        quantityTextField.setFont(cashierController.subtitleFont);
        quantityTextField.setMaxWidth(550);
        AnchorPane.setTopAnchor(quantityTextField, 410d);
        AnchorPane.setLeftAnchor(quantityTextField, 50d);
        ConfirmButton confirmButton = new ConfirmButton("Potvrdit");
        confirmButton.setFont(cashierController.titleFont);
        confirmButton.setMinSize(160, 40);
        bottomButtonFlowPane.getChildren().add(confirmButton);
        // TAB is the only key handled. A code starting with "sti" moves focus to quantity;
        // anything else is cleared and beeps. Consuming the event stops JavaFX's default focus
        // traversal from also moving focus.
        codeTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                if (codeTextField.getText().startsWith("sti")) {
                    quantityTextField.requestFocus();
                } else {
                    codeTextField.setText("");
                    codeTextField.requestFocus();
                    playErrorSound();
                }
                keyEvent.consume();
            }
        });
        // Recomputed whenever the selected toggle or either text changes; it checks only for empty
        // fields, while the numeric check on quantity happens in the confirm handler.
        confirmButton.disableProperty().bind(Bindings.createBooleanBinding(() ->
                        pastaTypeToggleGroup.getSelectedToggle() == null ||
                        !pastaTypeToggleGroup.getSelectedToggle().isSelected() ||
                                codeTextField.getText().isEmpty() ||
                                quantityTextField.getText().isEmpty(),
                pastaTypeToggleGroup.selectedToggleProperty(),
                codeTextField.textProperty(),
                quantityTextField.textProperty()));
        // Any exception, including the validation one, is logged and sounded. The popup stays open
        // unless the pasta item was already created. The scanned mixture is used before the
        // ingredient lookup and the new pasta item,
        // so a failure in those later steps happens after that unit has already been used.
        confirmButton.setOnMousePressed(mouseEvent -> {
            try {
                // Rechecks everything at confirm time: for example, code "sti…" with quantity
                // "abc" passes the binding but fails isNumeric here and ends in the catch below.
                if (!ValidationUtils.isStringNotNullOrEmpty(codeTextField.getText()) ||
                        !ValidationUtils.isStringNotNullOrEmpty(quantityTextField.getText()) ||
                        !codeTextField.getText().startsWith("sti") ||
                        !ValidationUtils.isNumeric(quantityTextField.getText())) {
                    throw new PastaMakingValidationException("Validation failed for making pasta.");
                }
                // For an id like "pastaMakingButton_X" the split gives two parts and index 1 is X.
                // If the configured id were empty, split drops the trailing empty string, the
                // array has one element and the spaghetti id below is kept.
                String[] typeTextField = ((RadioToggleButton) pastaTypeToggleGroup.getSelectedToggle()).getId().split("_");
                StockItem stockItem = cashierController.stockItemService.findByQrCode(codeTextField.getText());
                // Uses exactly one unit of the scanned mixture regardless of the quantity entered.
                cashierController.stockItemService.useStockItemInRecipe(stockItem, 1d);
                String ingredientId = cashierController.activeConfig.getSpaghettiIngredientId();
                if (typeTextField.length > 1) {
                    ingredientId = typeTextField[1];
                }
                Ingredient ingredient = cashierController.ingredientService.findById(ingredientId);
                double quantity = Double.parseDouble(quantityTextField.getText());
                // The same 48-hour expiry is stored on the new item and printed; the print's own
                // timestamp comes from a separate now() call.
                LocalDateTime expirationDate = LocalDateTime.now().plusHours(48);
                StockItem pastaStockItem = cashierController.stockItemService.createPastaStockItem(quantity, ingredient, expirationDate);
                // The popup is closed before printing, so if printing throws, the catch still logs
                // and beeps but the popup is already gone.
                hidePopup();
                ReceiptPrinter.printExpirationDate(cashierController.activeConfig.getPrinterConfig().getPrinterName(), LocalDateTime.now(), pastaStockItem, cashierController.activeConfig.getPrinterConfig().getCodepage(), expirationDate);
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                playErrorSound();
            }
        });
        // Form nodes go onto popupAnchor by absolute anchors; the confirm button was added to the
        // bottom pane earlier.
        popupAnchor.getChildren().addAll(codeLabel, typeLabel, spaghettiButton, fusilliButton, quantityLabel, codeTextField, quantityTextField);
    }

    /**
     * The child popup receives this instance; the public getters and sound methods at the end of
     * this class expose its controller, anchor, title and bottom pane.
     */
    private void stockOutAction() {
        new StockOutPopup(this);
    }

    private void stockInAction() {
        new StockInPopup(this);
    }

    /**
     * Inventory check. The user scans a location (prefix "sto") and then pairs of item code
     * (prefix "sti") and quantity. Each pair becomes or updates a report item in positionReports.
     * One finish button writes those items. The other also zeroes the location's stock items that
     * were not scanned.
     */
    private void inventoryCheckAction() {
        hideButtons();
        setExtendedPopup();
        // Observable so the on-location list on the right can redraw on every add or clear.
        ObservableList<InventoryCheckReportItem> positionReports = FXCollections.observableArrayList();
        // Codes are added only when a new report item is created, and this list is cleared by the
        // finish buttons. Codes scanned at an earlier location in the same popup are not excluded
        // when a later location is finished.
        ArrayList<String> checkedQrCodes = new ArrayList<>();
        Label locationLabel = new Label("Lokace:");
        locationLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(locationLabel, 100d);
        AnchorPane.setLeftAnchor(locationLabel, 10d);
        labelTitle.setText("Inventura");
        Label itemLabel = new Label("Položka:");
        itemLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(itemLabel, 220d);
        AnchorPane.setLeftAnchor(itemLabel, 10d);
        Label quantityLabel = new Label("Množství:");
        quantityLabel.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(quantityLabel, 340d);
        AnchorPane.setLeftAnchor(quantityLabel, 10d);
        // Shows the trimmed location once accepted, in the place of the location field, which is
        // hidden but keeps its raw text.
        Label locationLabel2 = new Label();
        locationLabel2.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(locationLabel2, 150d);
        AnchorPane.setLeftAnchor(locationLabel2, 50d);
        locationLabel2.setVisible(false);
        TextField locationTextField = new TextField();
        locationTextField.setFont(cashierController.subtitleFont);
        locationTextField.setMaxWidth(450);
        AnchorPane.setTopAnchor(locationTextField, 150d);
        AnchorPane.setLeftAnchor(locationTextField, 50d);
        TextField itemTextField = new TextField();
        itemTextField.setFont(cashierController.subtitleFont);
        itemTextField.setMaxWidth(450);
        AnchorPane.setTopAnchor(itemTextField, 270d);
        AnchorPane.setLeftAnchor(itemTextField, 50d);
        TextField quantityTextField = new TextField();
        quantityTextField.setFont(cashierController.subtitleFont);
        quantityTextField.setMaxWidth(450);
        AnchorPane.setTopAnchor(quantityTextField, 390d);
        AnchorPane.setLeftAnchor(quantityTextField, 50d);
        // This button writes only the scanned report items; the green one below also runs
        // removeNotFoundStockItems for the location.
        YellowButton confirmButton = new YellowButton("Ukončit se zbytkem");
        confirmButton.setFont(cashierController.subtitleFont);
        confirmButton.setMinSize(160, 40);
        bottomButtonFlowPane.getChildren().add(confirmButton);
        ConfirmButton confirmAndDeleteButton = new ConfirmButton("Ukončit lokaci");
        confirmAndDeleteButton.setFont(cashierController.subtitleFont);
        confirmAndDeleteButton.setMinSize(160, 40);
        bottomButtonFlowPane.getChildren().add(confirmAndDeleteButton);
        VBox onLocationVBox = new VBox();
        onLocationVBox.setMaxWidth(370);
        onLocationVBox.setAlignment(Pos.TOP_LEFT);
        // Fixed 470 px height with a vertical bar only when needed; width fits the content so
        // labels wrap instead of scrolling sideways.
        ScrollPane scrollPane = new ScrollPane(onLocationVBox);
        scrollPane.setMaxHeight(470);
        scrollPane.setMinHeight(scrollPane.getMaxHeight());
        scrollPane.setFitToHeight(false);
        scrollPane.setMinWidth(380);
        scrollPane.setVvalue(1);
        scrollPane.setFitToWidth(true);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        AnchorPane.setTopAnchor(scrollPane, 150d);
        AnchorPane.setLeftAnchor(scrollPane, 600d);
        Label onLocationLabel = new Label("Na lokaci:");
        onLocationLabel.setFont(cashierController.subtitleFont);
        onLocationLabel.setTextAlignment(TextAlignment.CENTER);
        onLocationLabel.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(onLocationLabel, 100d);
        AnchorPane.setLeftAnchor(onLocationLabel, 600d);
        // Every change, including the clear done by the finish buttons, rebuilds the whole list
        // from positionReports. For added items it also listens to newQuantity, because a repeat
        // scan changes that property in place without changing the list.
        positionReports.addListener((ListChangeListener<InventoryCheckReportItem>) change -> {
            onLocationVBox.getChildren().clear();
            for (InventoryCheckReportItem reportItem : positionReports) {
                Label onLocationItem = createOnLocationItem(reportItem);
                onLocationVBox.getChildren().add(onLocationItem);
            }
            while (change.next()) {
                if (change.wasAdded()) {
                    System.out.println("Items added: " + change.getAddedSubList());
                    for (InventoryCheckReportItem item : change.getAddedSubList()) {
                        item.getNewQuantityProperty().addListener((observable, oldValue, newValue) -> {
                            System.out.println("Quantity changed from " + oldValue + " to " + newValue);
                            onLocationVBox.getChildren().clear();
                            for (InventoryCheckReportItem reportItem : positionReports) {
                                Label onLocationItem = createOnLocationItem(reportItem);
                                onLocationVBox.getChildren().add(onLocationItem);
                            }
                        });
                    }
                }
            }
        });
        // On an accepted location the raw text stays in the hidden field, because the quantity
        // handler and the finish button read and trim it again later.
        locationTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                if (locationTextField.getText().startsWith("sto")) {
                    locationLabel2.setText(InventoryUtils.trimInventoryLocation(locationTextField.getText()));
                    locationTextField.setVisible(false);
                    locationLabel2.setVisible(true);
                    itemTextField.requestFocus();
                } else {
                    locationTextField.setText("");
                    locationTextField.requestFocus();
                    playErrorSound();
                }
                keyEvent.consume();
            }
        });
        // Only checks the prefix; whether the code exists is decided in the quantity handler.
        itemTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                if (itemTextField.getText().startsWith("sti")) {
                    quantityTextField.requestFocus();
                } else {
                    itemTextField.setText("");
                    itemTextField.requestFocus();
                    playErrorSound();
                }
                keyEvent.consume();
            }
        });
        // The quantity field drives the whole scan. A non-numeric value, or an item code or location
        // that was not accepted, clears only that field and beeps, and the item code and location
        // stay in place.
        quantityTextField.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.TAB)) {
                String qrCode = itemTextField.getText();
                String location = locationTextField.getText();
                Double newQuantity = ValidationUtils.tryParseDouble(quantityTextField.getText());
                if (newQuantity == null || !qrCode.startsWith("sti") || !location.startsWith("sto")) {
                    quantityTextField.setText("");
                    quantityTextField.requestFocus();
                    playErrorSound();
                } else {
                    // The trimmed location is what the lookups, new stock items and report items
                    // use.
                    location = InventoryUtils.trimInventoryLocation(locationTextField.getText());
                    // Matching is by item code alone within the current batch, so scanning the
                    // same code again adds to its count. For example, scanning 3 then 2 against an
                    // original 4 gives newQuantity 5 and difference 1.
                    Optional<InventoryCheckReportItem> optionalReportItem = positionReports
                            .stream()
                            .filter(item -> item.getQrCode().equals(qrCode))
                            .findFirst();
                    if (optionalReportItem.isPresent()) {
                        InventoryCheckReportItem existingItem = optionalReportItem.get();
                        existingItem.setDateTime(LocalDateTime.now());
                        existingItem.setNewQuantity(existingItem.getNewQuantity() + newQuantity);
                        existingItem.setDifference(existingItem.getNewQuantity() - existingItem.getOriginalQuantity());
                    } else {
                        // A code already stored at this location takes its current quantity as the
                        // original, and only the first match is used.
                        boolean stockItemExists = cashierController.stockItemService.existsByQrCodeAndLocation(qrCode, location);
                        if (stockItemExists) {
                            StockItem stockItem = cashierController.stockItemService.findByQrCodeAndLocation(qrCode, location).get(0);
                            double originalQuantity = stockItem.getQuantity();
                            checkedQrCodes.add(qrCode);
                            InventoryCheckReportItem reportItem = createReportItem(stockItem, originalQuantity, newQuantity, location);
                            positionReports.add(reportItem);
                        } else {
                            // An unknown code is turned into a new stock item and saved right away
                            // with this location and an original of 0, so it exists in storage
                            // even if neither finish button is pressed; its difference equals the
                            // scanned quantity.
                            StockItem stockItem = InventoryUtils.parseQrCodeToStockItem(qrCode);
                            stockItem.setLocation(location);
                            double originalQuantity = 0;
                            cashierController.stockItemService.save(stockItem);
                            checkedQrCodes.add(qrCode);
                            InventoryCheckReportItem reportItem = createReportItem(stockItem, originalQuantity, newQuantity, location);
                            positionReports.add(reportItem);
                        }
                    }
                    // On success the item and quantity are cleared but the location stays, so the
                    // next item is scanned at the same place.
                    keyEvent.consume();
                    itemTextField.setText("");
                    quantityTextField.setText("");
                    itemTextField.requestFocus();
                }
            }
        });
        // Writes each scanned report item, then returns the form to the location step and empties
        // both batch lists.
        confirmButton.setOnMousePressed(mouseEvent -> {
            for (InventoryCheckReportItem reportItem : positionReports) {
                processReportItem(reportItem);
            }
            resetTextFields(locationLabel2, locationTextField, itemTextField, quantityTextField, confirmButton);
            positionReports.clear();
            checkedQrCodes.clear();
        });
        confirmAndDeleteButton.setOnMousePressed(mouseEvent -> {
            for (InventoryCheckReportItem reportItem : positionReports) {
                processReportItem(reportItem);
            }
            // Reads the hidden field's raw text and trims it the same way as at scan time, so it
            // names the same location the report items used.
            String location = InventoryUtils.trimInventoryLocation(locationTextField.getText());
            List<StockItem> notFoundItems = cashierController.stockItemService.findByLocation(location);
            // Items already at quantity 0 are dropped here, so they get no zeroing report entry.
            List<StockItem> filteredNotFoundItems = notFoundItems.stream().filter(item -> item.getQuantity() != 0).toList();
            removeNotFoundStockItems(filteredNotFoundItems, checkedQrCodes, location);
            resetTextFields(locationLabel2, locationTextField, itemTextField, quantityTextField, confirmButton);
            positionReports.clear();
            checkedQrCodes.clear();
        });

        popupAnchor.getChildren().addAll(itemLabel, locationLabel, locationLabel2, quantityLabel, itemTextField, locationTextField, quantityTextField, onLocationLabel, scrollPane);
    }

    /**
     * Builds one list line. The text starts as a fallback word and is replaced by the ingredient
     * name only when stock item, ingredient and name are all present. The quantity is then
     * appended with "0.##": 2.5 gives "2.5x", 3.0 gives "3x", 1.239 gives "1.24x". With no name
     * the fallback word gets the quantity. With no quantity either, the label text is never set.
     */
    private Label createOnLocationItem(InventoryCheckReportItem reportItem) {
        StringBuilder onLocationItemLabelText = new StringBuilder("Neznámé");
        Label onLocationItemLabel = new Label();
        onLocationItemLabel.setWrapText(true);
        onLocationItemLabel.setMaxWidth(370);
        onLocationItemLabel.setPrefWidth(370);
        onLocationItemLabel.setFont(cashierController.normalFont);
        if (reportItem.getStockItem() != null && reportItem.getStockItem().getIngredient() != null && reportItem.getStockItem().getIngredient().getName() != null) {
            onLocationItemLabelText.setLength(0);
            onLocationItemLabelText.append(reportItem.getStockItem().getIngredient().getName());
            onLocationItemLabel.setText(onLocationItemLabelText.toString());
        }
        if (reportItem.getNewQuantity() != null) {
            onLocationItemLabelText.append(": ").append(new DecimalFormat("0.##").format(reportItem.getNewQuantity())).append("x");
            onLocationItemLabel.setText(onLocationItemLabelText.toString());
        }
        return onLocationItemLabel;
    }

    /**
     * Returns the form to the location step. Focus is requested on a later pulse so it lands after
     * the button press that triggered the reset has been handled.
     */
    private void resetTextFields(Label locationLabel2, TextField locationTextField, TextField itemTextField, TextField quantityTextField, YellowButton confirmButton) {
        itemTextField.setText("");
        locationTextField.setText("");
        quantityTextField.setText("");
        locationTextField.setVisible(true);
        locationLabel2.setVisible(false);
        Platform.runLater(() -> locationTextField.requestFocus());
    }

    /**
     * Writes the counted quantity and the location onto the stock item and saves it. A movement
     * log entry is written only when the difference is non-zero: ADDED if positive, REMOVED if
     * negative, with the signed difference as its quantity. For example, original 4 and counted 1
     * log REMOVED with -3. The report item is saved in every case.
     */
    private void processReportItem(InventoryCheckReportItem reportItem) {
        StockItem stockItem = reportItem.getStockItem();
        Double newQuantity = reportItem.getNewQuantity();
        stockItem.setQuantity(newQuantity);
        stockItem.setLocation(reportItem.getLocation());
        cashierController.stockItemService.save(stockItem);
        Double difference = reportItem.getDifference();
        if (difference != 0) {
            STOCK_MOVEMENT_ACTION action = (difference > 0) ? STOCK_MOVEMENT_ACTION.ADDED : STOCK_MOVEMENT_ACTION.REMOVED;
            StockMovementLogItem stockMovementItem = new StockMovementLogItem();
            stockMovementItem.setTimestamp(LocalDateTime.now());
            stockMovementItem.setStockMovementAction(action);
            stockMovementItem.setQuantity(difference);
            stockMovementItem.setStockItem(stockItem);
            cashierController.stockMovementLogItemsService.save(stockMovementItem);
        }
        cashierController.inventoryCheckReportItemsService.save(reportItem);
    }

    /**
     * Each item at the location whose code was not scanned in this batch is set to 0 and saved,
     * with a report item recording the old quantity and new 0. Unlike processReportItem, no
     * movement log entry is written for these.
     */
    private void removeNotFoundStockItems(List<StockItem> notFoundItems, List<String> checkedQrCodes, String location) {
        if (!notFoundItems.isEmpty()) {
            for (StockItem item : notFoundItems) {
                if (!checkedQrCodes.contains(item.getQrcode())) {
                    double originalQuantity = item.getQuantity();
                    item.setQuantity(0d);
                    cashierController.stockItemService.save(item);
                    InventoryCheckReportItem reportItem = createReportItem(item, originalQuantity, 0d, location);
                    cashierController.inventoryCheckReportItemsService.save(reportItem);
                }
            }
        }
    }

    /**
     * Cash diary: choose add or remove, type an amount on the on-screen keypad and confirm to save
     * a cash manipulation. The title is removed from the pane rather than hidden, freeing the top
     * area for the toggles.
     */
    private void cashDiaryAction() {
        hideButtons();
        setWidePopup();
        popupAnchor.getChildren().remove(labelTitle);
        ToggleGroup toggleGroup = new ToggleGroup();
        RadioToggleButton addButton = new RadioToggleButton();
        addButton.setText("Přidat");
        addButton.setFont(cashierController.subtitleFont);
        addButton.setToggleGroup(toggleGroup);
        AnchorPane.setTopAnchor(addButton, 50d);
        AnchorPane.setLeftAnchor(addButton, 50d);
        RadioToggleButton removeButton = new RadioToggleButton();
        removeButton.setText("Odebrat");
        removeButton.setFont(cashierController.subtitleFont);
        removeButton.setToggleGroup(toggleGroup);
        AnchorPane.setTopAnchor(removeButton, 50d);
        AnchorPane.setRightAnchor(removeButton, 50d);
        // Add is preselected, so an amount is positive unless Remove is chosen.
        addButton.setSelected(true);
        amountTextField = new TextField();
        amountTextField.setFont(cashierController.subtitleFont);
        AnchorPane.setTopAnchor(amountTextField, 135d);
        AnchorPane.setLeftAnchor(amountTextField, 50d);
        AnchorPane.setRightAnchor(amountTextField, 50d);
        GridPane keyboard = createNumberKeyboard();
        AnchorPane.setTopAnchor(keyboard, 200d);
        AnchorPane.setLeftAnchor(keyboard, 100d);
        AnchorPane.setRightAnchor(keyboard, 100d);
        ConfirmButton confirmButton = new ConfirmButton("Potvrdit");
        confirmButton.setFont(cashierController.titleFont);
        AnchorPane.setBottomAnchor(confirmButton, 150d);
        AnchorPane.setLeftAnchor(confirmButton, 150d);
        AnchorPane.setRightAnchor(confirmButton, 150d);
        // Parses the trimmed field text. Empty or non-numeric text makes parseDouble throw, so
        // nothing is saved and the popup stays open. For Remove, a - 2a flips the sign: 500
        // becomes -500. Optional.get throws if no cashier is logged in, also before saving.
        confirmButton.setOnMousePressed(mouseEvent -> {
            CashManipulationItem newItem = new CashManipulationItem();
            newItem.setAmount(Double.parseDouble(amountTextField.getText().trim()));
            if (removeButton.isSelected()) {
                newItem.setAmount(newItem.getAmount() - (2 * newItem.getAmount()));
            }
            newItem.setTimestamp(LocalDateTime.now());
            User user = this.cashierController.activeConfig.getLoggedInCashier().get();
            newItem.setEmployeeName(user.getFirstName() + " " + user.getLastName());
            cashierController.cashManipulationItemsService.save(newItem);
            hidePopup();
        });
        bottomButtonFlowPane.getChildren().add(confirmButton);
        popupAnchor.getChildren().addAll(addButton, removeButton, amountTextField, keyboard);
    }

    /**
     * Builds a 3 by 4 keypad. buttonsOrder lists digits in reading order, top-left first, so a
     * digit's index in it gives its cell. Digit 1 has index 6, giving row 2, column 0. Digit 9 has
     * index 2, giving row 0, column 2. Zero and backspace fill the middle and right of the last
     * row, and its left cell stays empty.
     */
    private GridPane createNumberKeyboard() {
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));
        GridPane gridPane = new GridPane();
        for (int i = 0; i <= 2; i++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10);
            column.setPrefWidth(100);
            gridPane.getColumnConstraints().add(column);
        }
        for (int i = 0; i <= 3; i++) {
            RowConstraints row = new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10);
            row.setPrefHeight(100);
            gridPane.getRowConstraints().add(row);
        }
        for (Integer i = 1; i <= 9; i++) {
            GrayButton button = createKeyboardButton(String.valueOf(i));
            int buttonIndex = buttonsOrder.indexOf(i);
            // floor of index / 3.0 equals integer division here because the index is never
            // negative for digits 1 to 9.
            int rowNumber = (int) Math.floor(buttonIndex / 3.0);
            int columnNumber = buttonIndex % 3;
            gridPane.add(button, columnNumber, rowNumber);
        }
        GrayButton buttonZero = createKeyboardButton(String.valueOf(0));
        gridPane.add(buttonZero, 1, 3);
        GrayButton buttonBackSpace = createKeyboardButton("x");
        buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        gridPane.add(buttonBackSpace, 2, 3);
        return gridPane;
    }

    /**
     * The id "keyboard_" + label carries the key to the click handler. The backspace key gets no
     * text so only its icon shows. Not being focus traversable, a pressed key does not take focus
     * away from the amount field.
     */
    private GrayButton createKeyboardButton(String label) {
        GrayButton button = new GrayButton();
        button.setId("keyboard_" + label);
        button.setFont(cashierController.subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        button.setFocusTraversable(false);
        button.setOnMouseClicked(event -> { if (!event.isSynthesized()) number_keyboard_clicked(event); });
        button.setOnTouchPressed(event -> number_keyboard_clicked(event));
        if (!label.equals("x"))
            button.setText(label);
        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(LayoutUtils.getInsets(10, 30, 10, 30));
        GridPane.setMargin(button, LayoutUtils.getInsets(0, 0, 0, 33));
        return button;
    }

    /**
     * Takes the part of the id after the underscore. "x" deletes the last character, and only if
     * there is one, so "12" becomes "1" and "" stays "". Any digit is appended. There is no
     * decimal-point key, so the keypad alone yields whole numbers.
     */
    private void number_keyboard_clicked(Event e) {
        String buttonId = ((GrayButton) e.getSource()).getId();
        String number = buttonId.split("_")[1];
        if (number.equals("x")) {
            if (!amountTextField.getText().isEmpty()) {
                int toDelete = 1;
                amountTextField.setText(amountTextField.getText().substring(0, amountTextField.getText().length() - toDelete));
            }
        } else {
            amountTextField.setText(amountTextField.getText() + number);
        }
    }

    /**
     * Difference is new minus original, for example 0 and 3 give 3. The item code is copied from
     * the stock item because the quantity handler matches batch entries on it. The user comes from
     * the logged-in cashier through Optional.get, which throws if there is none.
     */
    private InventoryCheckReportItem createReportItem(StockItem stockItem, Double originalQuantity, Double newQuantity, String location) {
        double difference = newQuantity - originalQuantity;
        InventoryCheckReportItem reportItem = new InventoryCheckReportItem();
        reportItem.setDateTime(LocalDateTime.now());
        reportItem.setStockItem(stockItem);
        reportItem.setOriginalQuantity(originalQuantity);
        reportItem.setNewQuantity(newQuantity);
        reportItem.setDifference(difference);
        reportItem.setQrCode(stockItem.getQrcode());
        reportItem.setLocation(location);
        reportItem.setUser(cashierController.activeConfig.getLoggedInCashier().get());
        return reportItem;
    }

    /**
     * Centers the popup on the full bounds of the primary screen using its current size: a 650 px
     * wide popup on a 1920 px screen gets x = 635.
     */
    private void recenterPopup() {
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        double popupWidth = this.getWidth();
        double popupHeight = this.getHeight();
        double centerX = (screenBounds.getWidth() - popupWidth) / 2;
        double centerY = (screenBounds.getHeight() - popupHeight) / 2;
        this.setX(centerX);
        this.setY(centerY);
    }

    /**
     * Stopping and seeking to zero before play makes a repeated error restart the sound from the
     * beginning instead of being lost while the previous one is still playing.
     */
    public void playErrorSound() {
        errorMediaPlayer.stop();
        errorMediaPlayer.seek(Duration.ZERO);
        errorMediaPlayer.play();
    }

    public void playSuccessSound() {
        successMediaPlayer.stop();
        successMediaPlayer.seek(Duration.ZERO);
        successMediaPlayer.play();
    }

    /**
     * The following getters expose the controller, anchor pane, title label and bottom button
     * pane.
     */
    public CashierController getCashierController() {
        return cashierController;
    }

    public AnchorPane getPopupAnchor() {
        return popupAnchor;
    }

    public Label getLabelTitle() {
        return labelTitle;
    }

    public FlowPane getBottomButtonFlowPane() {
        return bottomButtonFlowPane;
    }
}
