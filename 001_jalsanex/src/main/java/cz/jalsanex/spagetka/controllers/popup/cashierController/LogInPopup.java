/*
 * Shows a fixed-size login popup for the cashier screen, offering two routes to a user: a card
 * reader that types digits as key presses ending with Enter, and an on-screen numeric keypad that
 * fills a password field for the sign-in button. The card route looks up a user by RFID and the
 * keypad route by password, both through the controller's user service. On a match the popup hides
 * itself and hands the user to the controller's userLogIn; otherwise a red label shows an error
 * text. Callers open it with loadPopup, which also focuses the root pane so card-reader keys reach
 * its handler.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.models.gui.buttons.GrayButton;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.LinkedList;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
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

@Component
@Scope("prototype")

public class LogInPopup extends Popup {

    /**
     * Supplies localized strings, the owner stage, the user service and the keypad font, and
     * receives the logged-in user.
     */
    private CashierController cashierController;

    /**
     * Assigned in the constructor; both login paths write error text here and hidePopup clears it.
     */
    private Label invalidDataLabel;
    /**
     * Filled only by the keypad buttons, read by the sign-in button and emptied by hidePopup.
     */
    private TextField passwordTextField=new TextField("");

    /**
     * Digits collected from card-reader key presses, kept across key events until the next Enter
     * with content.
     */
    private String keyboardPresses="";

    /**
     * Spring setter injection runs after the constructor, so createNumberKeyboard, called from the
     * constructor, always uses this default instance to load the backspace icon.
     */
    private ImageFactory imageFactory=new ImageFactory(new ResourceHelper());

    @Autowired
    public void setImageFactory(ImageFactory imageFactory) {
        this.imageFactory = imageFactory;
    }

    /**
     * Builds the whole layout at construction, so the controller's strings and font must already
     * be available here.
     */
    public LogInPopup(CashierController cashierController){
        this.cashierController=cashierController;
        int popupWidth=650;
        int popupHeight=700;


        AnchorPane popupAnchor=new AnchorPane();
        // Card reader input: digits are collected until Enter, then looked up as an RFID
        popupAnchor.setOnKeyPressed(event -> {
            // Digit keys append to the buffer (for example 1, 2, 3 then Enter looks up "123");
            // other keys are ignored, and an Enter with an empty buffer does nothing.
            KeyCode code=event.getCode();
            if (code.isDigitKey()){
                keyboardPresses+=event.getText();
                System.out.println("Card digit read");
            }
            if (code==KeyCode.ENTER&&!keyboardPresses.isEmpty()){
                System.out.println("Trying card login");
                try {
                    User user=cashierController.userService.findByRfid(keyboardPresses);
                    if (user!=null){
                        // Hiding first also clears the password field and error label before the
                        // controller switches user.
                        LogInPopup.this.hidePopup();
                        cashierController.userLogIn(user);
                    }
                    else {
                        invalidDataLabel.setText("Neplatná karta");
                    }
                } catch (Exception e) {
                    ExceptionHandler.logException(e);
                    invalidDataLabel.setText("Neplatná karta");
                }
                // Reset after every attempt, successful or not, so the next card read starts from
                // an empty buffer.
                keyboardPresses="";
            }
        });
        Label labelTitle=new Label();
        labelTitle.setText(cashierController.strings.getString("login"));
        AnchorPane.setTopAnchor(labelTitle,15d);
        AnchorPane.setLeftAnchor(labelTitle,100d);
        AnchorPane.setRightAnchor(labelTitle,100d);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 40px;");



        invalidDataLabel=new Label("");
        invalidDataLabel.setMaxWidth(300);
        invalidDataLabel.setAlignment(Pos.CENTER);
        invalidDataLabel.setStyle("-fx-font-size: 22px; -fx-text-fill: red;");
        AnchorPane.setTopAnchor(invalidDataLabel,170d);
        AnchorPane.setLeftAnchor(invalidDataLabel,150d);
        AnchorPane.setRightAnchor(invalidDataLabel,150d);

        passwordTextField.setPromptText(cashierController.strings.getString("password"));
        passwordTextField.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(passwordTextField,120d);
        AnchorPane.setLeftAnchor(passwordTextField,100d);
        AnchorPane.setRightAnchor(passwordTextField,100d);
        // Kept out of focus traversal so keyboard focus stays on the root pane that reads the card
        // reader.
        passwordTextField.setFocusTraversable(false);
        passwordTextField.getStyleClass().add("login_text_field");
        passwordTextField.getProperties().put("vkType", "none");

        FlowPane keyboardFlowPane=new FlowPane();
        keyboardFlowPane.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(keyboardFlowPane,180d);
        AnchorPane.setLeftAnchor(keyboardFlowPane,100d);
        AnchorPane.setRightAnchor(keyboardFlowPane,100d);

        GridPane keyboardGridPane = createNumberKeyboard();
        keyboardFlowPane.getChildren().add(keyboardGridPane);


        Button cancelButton=new Button(cashierController.strings.getString("cancel"));
        cancelButton.setMinSize(160,40);
        AnchorPane.setBottomAnchor(cancelButton,15d);
        AnchorPane.setLeftAnchor(cancelButton,100d);
        cancelButton.getStyleClass().add("login_button");

        Button okButton=new Button(cashierController.strings.getString("signIn"));
        okButton.setMinSize(160,40);
        AnchorPane.setBottomAnchor(okButton,15d);
        AnchorPane.setRightAnchor(okButton,100d);
        okButton.getStyleClass().add("login_button");

        // Synthesized mouse clicks are skipped because touches are already handled by the touch
        // handler, so one tap fires the action once.
        okButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) okButtonAction(passwordTextField.getText()); });
        okButton.setOnTouchPressed(event -> okButtonAction(passwordTextField.getText()));

        cancelButton.setOnMouseClicked(event -> { if (!event.isSynthesized()) hidePopup(); });
        cancelButton.setOnTouchPressed(event -> hidePopup());



        // Min and max are equal, fixing the pane at 650 by 700.
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        popupAnchor.getChildren().addAll(labelTitle,passwordTextField,keyboardFlowPane,invalidDataLabel,cancelButton,okButton);





        getContent().add(popupAnchor);


    }

    /**
     * The root pane is the only content node; focusing it after showing lets the card-reader key
     * handler receive input.
     */
    public void loadPopup(){
        show(cashierController.stage);
        getContent().get(0).requestFocus();
    }

    /**
     * An empty password shows a prompt without a lookup; a failed lookup or any exception from it
     * shows the invalid-password text and leaves the typed password in place.
     */
    public void okButtonAction(String password){
        if (!password.isEmpty()){
            try {
                User user=cashierController.userService.findByPassword(password);
                if(user!=null){
                    LogInPopup.this.hidePopup();
                    cashierController.userLogIn(user);
                }
                else {
                    invalidDataLabel.setText("Neplatné heslo");
                }

            } catch (Exception e) {
                ExceptionHandler.logException(e);
                invalidDataLabel.setText("Neplatné heslo");
            }
        }
        else {
            invalidDataLabel.setText("Prosím zadejte heslo");
        }
    }

    /**
     * Clears the field and message so the next showing starts blank.
     */
    public void hidePopup(){
        passwordTextField.setText("");
        invalidDataLabel.setText("");
        hide();
    }

    /**
     * Digits 1 to 9 are placed by their position in buttonsOrder: row is index / 3 and column is
     * index % 3, so 7 (index 0) lands at row 0, column 0 and 1 (index 6) at row 2, column 0. Row 3
     * holds 0 in the middle column and backspace on the right, with its left cell empty.
     */
    private GridPane createNumberKeyboard(){
        List<Integer> buttonsOrder = new LinkedList<>(List.of(7,8,9,4,5,6,1,2,3));
        GridPane gridPane=new GridPane();

        for (int i=0;i<=2;i++){
            ColumnConstraints column=new ColumnConstraints();
            column.setHgrow(Priority.SOMETIMES);
            column.setMinWidth(10);
            column.setPrefWidth(100);
            gridPane.getColumnConstraints().add(column);
        }

        for (int i=0;i<=3;i++){
            RowConstraints row=new RowConstraints();
            row.setVgrow(Priority.SOMETIMES);
            row.setMinHeight(10);
            row.setPrefHeight(100);
            gridPane.getRowConstraints().add(row);
        }

        for(Integer i=1;i<=9;i++){
            GrayButton button = createKeyboardButton(String.valueOf(i));
            int buttonIndex = buttonsOrder.indexOf(i);
            int rowNumber=(int)Math.floor((buttonIndex/3d));
            int columnNumber = buttonIndex%3;
            gridPane.add(button,columnNumber,rowNumber);
        }


        GrayButton buttonZero = createKeyboardButton(String.valueOf(0));
        gridPane.add(buttonZero, 1,3);
        // Gets the id keyboard_x, which the click handler treats as delete; it shows only the
        // icon, no text.
        GrayButton buttonBackSpace = createKeyboardButton("x");
        buttonBackSpace.setGraphic(new ImageView(imageFactory.create("/resources/images/backspace_64.png").get()));
        gridPane.add(buttonBackSpace, 2,3);

        return gridPane;

    }

    /**
     * The label is stored after the underscore in the button id, which number_keyboard_clicked
     * parses back to decide what to type.
     */
    private GrayButton createKeyboardButton(String label){

        GrayButton button=new GrayButton();
        button.setId("keyboard_"+label);
        button.setFont(cashierController.subtitleFont);
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.CENTER);
        button.setFocusTraversable(false);
        button.setOnMouseClicked(event -> { if (!event.isSynthesized()) number_keyboard_clicked(event); });
        button.setOnTouchPressed(event -> number_keyboard_clicked(event));

        if (!label.equals("x")){
            button.setText(label);
        }


        button.setMinWidth(70);
        button.setMinHeight(70);
        button.setMaxWidth(70);
        button.setMaxHeight(70);
        button.setPadding(LayoutUtils.getInsets(10,30,10,30));
        // Each button is fixed at 70 by 70 and offset 33 from the left edge of its cell.
        GridPane.setMargin(button, LayoutUtils.getInsets(0,0,0,33));

        return button;
    }

    /**
     * Takes the part after the underscore: keyboard_5 appends "5", keyboard_x removes the last
     * character, and backspace on an empty field does nothing.
     */
    private void number_keyboard_clicked(Event e) {
        String buttonId=((GrayButton)(e.getSource())).getId();
        String number=buttonId.split("_")[1];
        if (number.equals("x")) {
            if (!passwordTextField.getText().isEmpty()) {
                int toDelete = 1;
                passwordTextField.setText(passwordTextField.getText().substring(0, passwordTextField.getText().length() - toDelete));
            }
        }
        else {
            passwordTextField.setText(passwordTextField.getText() + number);
        }
    }
};
