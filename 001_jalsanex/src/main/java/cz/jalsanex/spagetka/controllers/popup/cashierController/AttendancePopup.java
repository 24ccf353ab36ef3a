/*
 * Shows a fixed-size attendance dialog where an employee records arrival or departure in one of
 * two ways: typing a numeric password on an on-screen pad, or swiping an RFID card whose reader
 * types digits followed by Enter. The key handler collects the digits, and on Enter it looks the
 * user up by card. A match is stored in userByCard and switches the popup to a name display with
 * the pad hidden. handleAttendanceAction prefers that card user over the typed password, saves an
 * AttendanceLogItem through the controller's service and hides the popup. invokeStateInit returns
 * the field, label and card user to the starting state.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.AttendanceLogItem;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.enums.ATTENDANCE_ACTION;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.time.LocalDateTime;
import java.util.LinkedList;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.stage.Popup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A popup that handles the user attendance logging - either by login (terminal) employee and password, or by attendance terminal reader and RFID card.
 */
@Component
@Scope("prototype")
public class AttendancePopup extends Popup {
    /**
     * Shows error and status messages at 20px, or the card user's full name at 40px once a card is
     * recognised.
     */
    private Label infoLabel;
    private CashierController cashierController;
    private TextField passwordTextField;
    /**
     * Digits received from key events since the last Enter. This buffer is separate from the
     * password field's text and is emptied after every Enter.
     */
    private String keyboardPresses;
    private FlowPane keyboardFlowPane;
    /**
     * Non-null only after a successful RFID lookup, and then it takes precedence over the
     * password. invokeStateInit sets it back to null.
     */
    private User userByCard;
    private ImageFactory imageFactory;

    /**
     * The controller must already provide strings, userService, attendanceLogItemsService, stage
     * and subtitleFont, since all of them are used here or by the handlers. A factory is created
     * here because createNumberKeyboard needs it during construction, before any setter injection
     * can run.
     */
    public AttendancePopup(CashierController cashierController) {
        imageFactory = new ImageFactory(new ResourceHelper());
        passwordTextField = new TextField("");
        keyboardPresses = "";
        userByCard = null;

        this.cashierController = cashierController;
        int popupWidth = 650;
        int popupHeight = 700;
        AnchorPane popupAnchor = new AnchorPane();
        infoLabel = new Label("");
        infoLabel.setMaxWidth(450.0);
        infoLabel.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(infoLabel, 60.0);
        AnchorPane.setLeftAnchor(infoLabel, 150.0);
        AnchorPane.setRightAnchor(infoLabel, 150.0);
        infoLabel.setStyle("-fx-font-size: 20px;-fx-text-fill : #001d3f;");

        passwordTextField.setPromptText(cashierController.strings.getString("password"));
        passwordTextField.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(passwordTextField, 20.0);
        AnchorPane.setLeftAnchor(passwordTextField, 100.0);
        AnchorPane.setRightAnchor(passwordTextField, 100.0);
        passwordTextField.setPrefHeight(40.0);
        passwordTextField.setFocusTraversable(false);
        passwordTextField.getStyleClass().add("login_text_field");
        // The "vkType" property set to "none" stops JavaFX's built-in virtual keyboard from
        // appearing, since the popup supplies its own number pad.
        passwordTextField.getProperties().put("vkType", "none");

        keyboardFlowPane = new FlowPane();
        keyboardFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(keyboardFlowPane, 80.0);
        AnchorPane.setLeftAnchor(keyboardFlowPane, 100.0);
        AnchorPane.setRightAnchor(keyboardFlowPane, 100.0);

        GridPane keyboardGridPane = createNumberKeyboard();
        keyboardFlowPane.getChildren().add(keyboardGridPane);

        Button inButton = new Button(cashierController.strings.getString("arrival"));
        inButton.setMinSize(160.0, 40.0);
        AnchorPane.setBottomAnchor(inButton, 100.0);
        AnchorPane.setLeftAnchor(inButton, 100.0);
        inButton.getStyleClass().add("login_button");

        Button outButton = new Button(cashierController.strings.getString("exit"));
        outButton.setMinSize(160, 40.0);
        AnchorPane.setBottomAnchor(outButton, 100.0);
        AnchorPane.setRightAnchor(outButton, 100.0);
        outButton.getStyleClass().add("login_button");

        Button cancelButton = new Button(cashierController.strings.getString("cancel"));
        cancelButton.setMinSize(160.0, 40.0);
        AnchorPane.setBottomAnchor(cancelButton, 15.0);
        AnchorPane.setRightAnchor(cancelButton, 100.0);
        AnchorPane.setLeftAnchor(cancelButton, 100.0);
        cancelButton.getStyleClass().add("login_button");

        // Touch input also produces synthesized mouse events. The mouse handlers skip those so a
        // single tap triggers the action once, through the touch handler.
        inButton.setOnMouseClicked(evt -> { if (!evt.isSynthesized()) handleAttendanceAction(passwordTextField.getText(), ATTENDANCE_ACTION.IN); });
        inButton.setOnTouchPressed(evt -> handleAttendanceAction(passwordTextField.getText(), ATTENDANCE_ACTION.IN));
        outButton.setOnMouseClicked(evt -> { if (!evt.isSynthesized()) handleAttendanceAction(passwordTextField.getText(), ATTENDANCE_ACTION.OUT); });
        outButton.setOnTouchPressed(evt -> handleAttendanceAction(passwordTextField.getText(), ATTENDANCE_ACTION.OUT));
        // Cancel resets the popup before hiding it, so the next showing starts with an empty field
        // and no remembered card user.
        cancelButton.setOnMouseClicked(evt -> {
            if (evt.isSynthesized()) return;
            invokeStateInit();
            hide();
        });
        cancelButton.setOnTouchPressed(evt -> {
            invokeStateInit();
            hide();
        });

        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        popupAnchor.getChildren().addAll(passwordTextField, infoLabel, keyboardFlowPane, inButton, outButton, cancelButton);
        getContent().add(popupAnchor);

        // Adds functionality of hardware RFID reader, that "types" the read string on keyboard and presses Enter.
        popupAnchor.setOnKeyPressed(evt -> {
            KeyCode key = evt.getCode();
            // Only digit keys are buffered; letters and other keys are ignored. For example, a
            // reader typing 1, 2, 3 then Enter produces the lookup key "123".
            if (key.isDigitKey()) {
                keyboardPresses = keyboardPresses + evt.getText();
                System.out.println("keyboardPresses: " + keyboardPresses.length());
            }
            // Enter with an empty buffer does nothing, so a stray Enter never triggers a lookup.
            if (key.equals(KeyCode.ENTER) && !keyboardPresses.isEmpty()) {
                System.out.println("Trying login with card");
                System.out.println("tapping card");
                try {
                    // This local variable holds the lookup result. It is copied into the field
                    // only when a user is found, so a failed swipe leaves any earlier card user in
                    // place.
                    User userByCard = cashierController.userService.findByRfid(keyboardPresses);
                    if (userByCard != null) {
                        this.userByCard = userByCard;
                        invokeStateChipExists();

                    } else infoLabel.setText(cashierController.strings.getString("noEmployee"));
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                    infoLabel.setText(cashierController.strings.getString("errorEmployeeDataReading"));
                }
                // The buffer is cleared after every Enter, whether the card was found, not found
                // or the lookup threw. The next swipe therefore starts from nothing.
                keyboardPresses = "";
            }
        });
    }

    /**
     * Shows the popup owned by the controller's stage. It then focuses the anchor pane, the
     * popup's only content node, so reader keystrokes reach its key handler.
     */
    public void loadPopup() {
        show(cashierController.stage);
        getContent().get(0).requestFocus();
    }

    /**
     * Logs an attendance event for the user identified by card, or otherwise by the given password.
     *
     * @param password login via terminal user's password.
     * @param action type of action (in/out).
     */
    public void handleAttendanceAction(String password, ATTENDANCE_ACTION action) {
        // Card path: the password argument is ignored. After saving, invokeStateInit clears
        // userByCard, so the next entry needs a new swipe or a password.
        if (userByCard != null) {
            AttendanceLogItem newAttendanceEvent = new AttendanceLogItem();
            newAttendanceEvent.setAttendanceAction(action);
            newAttendanceEvent.setTimestamp(LocalDateTime.now());
            newAttendanceEvent.setUserId(userByCard.getId());
            cashierController.attendanceLogItemsService.save(newAttendanceEvent);
            invokeStateInit();
            hide();
            return;
        } else if (!password.isEmpty()) {
            try {
                User user = cashierController.userService.findByPassword(password);
                if (user == null) {
                    infoLabel.setText(cashierController.strings.getString("noEmployee"));
                } else {
                    AttendanceLogItem newAttendanceEvent = new AttendanceLogItem();
                    newAttendanceEvent.setAttendanceAction(action);
                    newAttendanceEvent.setTimestamp(LocalDateTime.now());
                    newAttendanceEvent.setUserId(user.getId());
                    cashierController.attendanceLogItemsService.save(newAttendanceEvent);
                    passwordTextField.setText("");
                    hide();
                }
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                infoLabel.setText(cashierController.strings.getString("errorEmployeeDataReading"));
            }
        } else infoLabel.setText(cashierController.strings.getString("emptyPassword"));
        // Focus is returned to the anchor pane after any message is shown, so a following card
        // swipe still reaches the key handler.
        getContent().get(0).requestFocus();
    }

    /**
     * Creates a basic number keyboard for the number pin field.
     *
     * @return A GridPane with virtual number keyboard.
     */
    private GridPane createNumberKeyboard() {
        // Lists the digits in display order, top-left to bottom-right. A digit's position in this
        // list determines its cell.
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7, 8, 9, 4, 5, 6, 1, 2, 3));

        GridPane gridPane = new GridPane();
        // Three columns and four rows: nine digits in the first three rows, with zero and
        // backspace in the fourth.
        for (int i = 0; i <= 2; i++) {
            ColumnConstraints column = new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10.0);
            column.setPrefWidth(100.0);
            gridPane.getColumnConstraints().add(column);
        }
        for (int i = 0; i <= 3; i++) {
            RowConstraints row = new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10.0);
            row.setPrefHeight(100.0);
            gridPane.getRowConstraints().add(row);
        }

        for (Integer i = 1; i <= 9; i++) {
            GrayButton button = createKeyboardButton(String.valueOf(i));
            int buttonIndex = buttonsOrder.indexOf(i);
            // Row is the index divided by three and column is the index modulo three. For example,
            // 5 is at index 4, so row 1, column 1; 1 is at index 6, so row 2, column 0.
            int rowNumber = (int) Math.floor((double) buttonIndex / 3);
            int columnNumber = (int) (buttonIndex % 3);
            gridPane.add(button, columnNumber, rowNumber);
        }

        GrayButton buttonZero = createKeyboardButton(String.valueOf(0));
        // Zero goes to the middle of the bottom row, and backspace to its right.
        gridPane.add(buttonZero, 1, 3);

        GrayButton buttonBackSpace = createKeyboardButton("x");
        // If the image cannot be loaded, the ImageView gets a null image and the backspace button
        // shows nothing, because its "x" label is never set as text.
        ImageView imageView = new ImageView(imageFactory.create("/resources/images/backspace_64.png").orElse(null));
        buttonBackSpace.setGraphic(imageView);
        gridPane.add(buttonBackSpace, 2, 3);

        return gridPane;
    }

    /**
     * Creates a number virtual keyboard button.
     *
     * @param label Contains the text displayed on the button.
     * @return A single button for virtual numbers keyboard.
     */
    private GrayButton createKeyboardButton(String label) {
        GrayButton button = new GrayButton();
        // The id carries the key's value, for example "keyboard_7" or "keyboard_x".
        // number_keyboard_clicked reads the value back from it.
        button.setId("keyboard_" + label);
        button.setFont(cashierController.subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        // Keys never take focus, so focus stays on the anchor pane where the reader's keystrokes
        // are handled.
        button.setFocusTraversable(false);
        button.setOnMouseClicked(evt -> { if (!evt.isSynthesized()) number_keyboard_clicked(evt); });
        button.setOnTouchPressed(this::number_keyboard_clicked);

        if (!label.equals("x")) {
            button.setText(label);
        }
        button.setMinWidth(70.0);
        button.setMinHeight(70.0);
        button.setMaxWidth(70);
        button.setMaxHeight(70);

        button.setPadding(LayoutUtils.getInsets(10.0, 30.0, 10.0, 30.0));
        GridPane.setMargin(button, LayoutUtils.getInsets(0.0, 0.0, 0.0, 33.0));

        return button;
    }

    /**
     * Handles the "clicks" on the virtual keyboard.
     *
     * @param e Event of button-press on virtual numbers keyboard.
     */
    private void number_keyboard_clicked(Event e) {
        GrayButton button = (GrayButton) e.getSource();
        String buttonId = button.getId();
        // Takes the part after the underscore. "keyboard_7" yields "7", which is appended to the
        // field; "keyboard_x" yields "x", which means backspace.
        String number = buttonId.split("_")[1];
        if (number.equals("x")) {
            // Backspace on an empty field does nothing; otherwise it removes exactly one trailing
            // character.
            if (!passwordTextField.getText().isEmpty()) {
                int toDelete = 1;
                passwordTextField.setText(passwordTextField.getText().substring(0, passwordTextField.getText().length() - toDelete));
            }
        } else {
            passwordTextField.setText(passwordTextField.getText() + number);
        }
    }

    /**
     * Resets the popup to its initial state and shows the password field and keyboard again.
     */
    private void invokeStateInit() {
        // The field is made visible again because invokeStateChipExists hides it.
        passwordTextField.setText("");
        passwordTextField.setVisible(true);
        keyboardFlowPane.setVisible(true);
        infoLabel.setText("");
        infoLabel.setStyle("-fx-font-size: 20px;-fx-text-fill : #001d3f;");

        userByCard = null;
    }

    /**
     * Sets the popup to state when the user has been identified by attendance terminal reader.
     */
    private void invokeStateChipExists() {
        // Only the field and pad are hidden; the arrival, exit and cancel buttons stay usable and
        // act on the stored card user. Must be called only after userByCard is set, since the name
        // is read from it.
        passwordTextField.setVisible(false);
        keyboardFlowPane.setVisible(false);
        StringBuilder userInfo = new StringBuilder();
        userInfo.append(userByCard.getFirstName()).append(" ").append(userByCard.getLastName());
        infoLabel.setText(userInfo.toString());
        infoLabel.setStyle("-fx-font-size: 40px;-fx-text-fill : #001d3f;");
    }

    /**
     * Spring calls this setter after the constructor, replacing the factory created there. The
     * keyboard is already built by then, so only images created later use the injected factory.
     */
    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }
}
