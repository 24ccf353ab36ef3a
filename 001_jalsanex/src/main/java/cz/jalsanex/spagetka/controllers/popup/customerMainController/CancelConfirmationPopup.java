/*
 * Shows a confirmation popup for cancelling the current order. The popup is built once in the
 * constructor and reused each time it is shown. The constructor lays out a title, a wrapped
 * description and two buttons on an AnchorPane sized from the display resolution. Every text comes
 * from a locale key through the controller. loadPopup registers the popup in the controller's
 * opened-popups list and shows it on the controller's stage, and the overridden hide removes that
 * entry. Both buttons close through hide and then clear the controller's override-disable flag;
 * confirm first calls cancelOrder on the controller.
 */
package cz.jalsanex.spagetka.controllers.popup.customerMainController;

import cz.jalsanex.spagetka.controllers.CustomerBaseController;
import cz.jalsanex.spagetka.controllers.CustomerMainController;
import cz.jalsanex.spagetka.models.gui.buttons.CancelButton;
import cz.jalsanex.spagetka.models.gui.buttons.ConfirmButton;
import cz.jalsanex.spagetka.utils.FontUtils;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Popup;

public class CancelConfirmationPopup extends Popup {
    /**
     * Supplies the display config, colors, fonts, locale binding, owner stage and the disable flag
     * shared with the main screen.
     */
    private CustomerMainController customerMainController;

    private ConfirmButton confirmButton;
    private CancelButton backButton;

    private AnchorPane mainAnchorPane;

    private Label title;
    private Label description;

    private double popupMinWidth;
    private double popupMinHeight;

    private double popupMaxWidth;
    private double popupMaxHeight;

    public CancelConfirmationPopup(CustomerMainController customerMainController) {
        this.confirmButton = new ConfirmButton();
        this.backButton = new CancelButton();
        this.customerMainController = customerMainController;

        // Min and max width are both 90% of the display width, so the width is effectively fixed,
        // while the height may range from 30% to 90%; a 1080x1920 resolution gives 972 wide and
        // 576 to 1728 tall.
        popupMinWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMinHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.3;

        popupMaxWidth = customerMainController.activeConfig.getDisplayConfig().getResolution().getWidth() * 0.9;
        popupMaxHeight = customerMainController.activeConfig.getDisplayConfig().getResolution().getHeight() * 0.9;

        // Offsets are absolute pixels, not scaled with the resolution: the title row starts 50 px
        // from the top and the description row at 200 px, leaving the title 150 px.
        double titleFlowPaneHeight = 100;
        double titleFlowPaneTopAnchor = 50;

        double descriptionFlowPaneHeight = 300;
        double descriptionFlowPaneTopAnchor = 200;

        /* Main pane */
        mainAnchorPane = new AnchorPane();
        mainAnchorPane.getStyleClass().add("popup-main-pane");
        // JavaFX gives an inline style priority over the popup-main-pane stylesheet rule, so the
        // background color comes from the controller.
        mainAnchorPane.setStyle("-fx-background-color: " + customerMainController.popupBackgroundColor + ";");
        mainAnchorPane.setMinWidth(popupMinWidth);
        mainAnchorPane.setMinHeight(popupMinHeight);
        mainAnchorPane.setMaxWidth(popupMaxWidth);
        mainAnchorPane.setMaxHeight(popupMaxHeight);

        /* Title flow pane */
        FlowPane titleFlowPane = new FlowPane();
        titleFlowPane.setMaxHeight(titleFlowPaneHeight);
        AnchorPane.setTopAnchor(titleFlowPane, titleFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(titleFlowPane, 0.0);
        AnchorPane.setRightAnchor(titleFlowPane, 0.0);
        titleFlowPane.setAlignment(Pos.CENTER);

        /* Title */
        title = new Label();
        // Capped at 90% of the popup width, e.g. 874.8 px for a 972 px popup.
        title.setMaxWidth(popupMaxWidth * 0.9);
        title.setAlignment(Pos.CENTER);
        title.getStyleClass().add("popup-title");
        FontUtils.setIdealFont(title, customerMainController.popupTitleFont);
        // The text follows the cancelConfirmation.title key through the controller's locale
        // binding rather than a setText call.
        customerMainController.bindStringToLocale(title, "cancelConfirmation.title", customerMainController.popupTitleFont);

        /* Add title to title flow pane */
        titleFlowPane.getChildren().add(title);

        /* Description flow pane */
        FlowPane descriptionFlowPane = new FlowPane();
        descriptionFlowPane.setMaxHeight(descriptionFlowPaneHeight);
        AnchorPane.setTopAnchor(descriptionFlowPane, descriptionFlowPaneTopAnchor);
        AnchorPane.setLeftAnchor(descriptionFlowPane, 0.0);
        AnchorPane.setRightAnchor(descriptionFlowPane, 0.0);
        descriptionFlowPane.setAlignment(Pos.CENTER);
        descriptionFlowPane.setMaxWidth(popupMaxWidth * 0.9);

        /* Description */
        description = new Label();
        description.setMaxWidth(popupMaxWidth * 0.9);
        description.setAlignment(Pos.CENTER);
        description.getStyleClass().add("popup-title");
        FontUtils.setIdealFont(description, customerMainController.subtitleFont);

        customerMainController.bindStringToLocale(description, "cancelConfirmation.description", customerMainController.subtitleFont);
        // Wrapping lets a long description break into several lines within the 90% width instead
        // of being cut off with an ellipsis.
        description.setWrapText(true);

        /* Add description to description flow pane */
        descriptionFlowPane.getChildren().add(description);

        /* Buttons flow pane */
        FlowPane buttonsFlowPane = new FlowPane();
        // The button row is pinned 50 px above the bottom edge, so it follows the popup height,
        // unlike the fixed top offsets above.
        AnchorPane.setBottomAnchor(buttonsFlowPane, 50.0);
        AnchorPane.setLeftAnchor(buttonsFlowPane, 0.0);
        AnchorPane.setRightAnchor(buttonsFlowPane, 0.0);
        buttonsFlowPane.setAlignment(Pos.CENTER);
        buttonsFlowPane.setOrientation(Orientation.HORIZONTAL);
        buttonsFlowPane.setHgap(50);

        /* Back button */
        customerMainController.bindStringToLocale(backButton, "cancelConfirmation.button.back", customerMainController.titleFont);
        backButton.setPrefWidth(296);
        backButton.setPrefHeight(100);
        FontUtils.setIdealFont(backButton, customerMainController.titleFont);

        /* Back button mouse click event */
        backButton.setOnMouseClicked(event -> {
            /* Cancel this popup */
            hide();
            /* Enable main */
            customerMainController.getOverrideMainDisableProperty().set(false);
        });

        /* Confirm button */
        customerMainController.bindStringToLocale(confirmButton, "cancelConfirmation.button.confirm", customerMainController.titleFont);
        // Confirm runs cancelOrder before the popup closes, while back only closes; both reset the
        // override-disable flag after hide.
        confirmButton.setPrefWidth(296);
        confirmButton.setPrefHeight(100);
        FontUtils.setIdealFont(confirmButton, customerMainController.titleFont);

        /* Confirm button mouse click event */
        confirmButton.setOnMouseClicked(event -> {
            /* Cancel order */
            customerMainController.cancelOrder();
            /* Cancel this popup */
            hide();
            /* Enable main */
            customerMainController.getOverrideMainDisableProperty().set(false);
        });

        /* Add buttons to buttons flow pane */
        buttonsFlowPane.getChildren().addAll(backButton, confirmButton);

        /* Add flow panes to main pane */
        mainAnchorPane.getChildren().addAll(titleFlowPane, descriptionFlowPane, buttonsFlowPane);

        /* Add content */
        getContent().add(mainAnchorPane);

        /* Setup */
        setAutoHide(false);

        /* Reset the inactivity counter on any press inside the popup */
        addEventFilter(MouseEvent.MOUSE_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
        // Event filters run in the capturing phase before the buttons' own handlers, so even a
        // press a button consumes still refreshes the shared static lastPressTime.
        addEventFilter(TouchEvent.TOUCH_PRESSED, event -> CustomerBaseController.lastPressTime = System.currentTimeMillis());
    }

    /**
     * Nothing is rebuilt here, so texts and layout are those set in the constructor. Focus is
     * requested on the root pane only after show, once the pane is in a showing window.
     */
    public void loadPopup() {
        customerMainController.activeConfig.getOpenedPopups().add(this);

        /* Load popup */
        show(customerMainController.stage);

        /* Fix focus */
        getContent().get(0).requestFocus();
    }

    /**
     * Both button handlers close through this override, so the opened-popups entry is removed
     * before the window is hidden.
     */
    @Override
    public void hide() {
        customerMainController.activeConfig.getOpenedPopups().remove(this);
        super.hide();
    }

}
