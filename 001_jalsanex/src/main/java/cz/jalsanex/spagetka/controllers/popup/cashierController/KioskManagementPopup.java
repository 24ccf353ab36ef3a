/*
 * Builds a kiosk-management popup for the cashier screen. From it, staff can restart or shut down
 * any machine listed in COMPUTER, or run three escalating printer-recovery steps on the local
 * Linux host. The constructor builds every pane up front, mostly hidden, and hands the node
 * references to GraphicalComponentsKioskManagementPopup, which switches what is visible.
 * Per-computer buttons record a chosen ComputerButton and open a confirmation pane, and confirming
 * passes the action to SshCommandExecutor on a new thread. Recovery buttons run shell commands
 * through runCommand on a daemon worker and post results back to each printer's status label via
 * Platform.runLater. loadPopup must be called after construction to display the popup.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.controllers.popup.cashierController.kioskManagementPopup.ComputerButton;
import cz.jalsanex.spagetka.controllers.popup.cashierController.kioskManagementPopup.GraphicalComponentsKioskManagementPopup;
import cz.jalsanex.spagetka.models.config.LabelPrinterConfig;
import cz.jalsanex.spagetka.models.config.PrinterConfig;
import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;
import cz.jalsanex.spagetka.service.computer_command_service.CommandExecutor;
import cz.jalsanex.spagetka.service.computer_command_service.SshCommandExecutor;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.LayoutUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring's prototype scope gives each lookup a fresh popup, so every instance has its own node
 * tree, chosen button and recovery targets.
 */
@Component
@Scope("prototype")
public class KioskManagementPopup extends Popup {

    private static final Logger log = LoggerFactory.getLogger(KioskManagementPopup.class);
    /**
     * Supplies the resource bundle (strings), the owner stage used by loadPopup and the
     * activeConfig read lazily by the printer-name suppliers.
     */
    private final CashierController cashierController;
    private static final String FILE_PATH = "migration_pecin_4.txt"; // Path to your file
    private static final String DIVIDER = "----- Divider -----"; // Divider string
    private static BufferedWriter writer;
    /**
     * Assigned only at the end of the constructor, after all handlers are registered; this works
     * because the handler lambdas read the field when clicked, not when created.
     */
    private GraphicalComponentsKioskManagementPopup graphicalComponentsKioskManagementPopup;

    /**
     * Built directly with new rather than injected, so every popup owns its own executor instance.
     */
    private final SshCommandExecutor sshCommandExecutor;

    /**
     * Filled by configureRecoveryTargets; its order decides the top-to-bottom order of the printer
     * sections in the recovery pane.
     */
    private final List<PrinterTarget> recoveryTargets = new ArrayList<>();

    public KioskManagementPopup(CashierController cashierController) {
        this.sshCommandExecutor = new SshCommandExecutor(new CommandExecutor());

        this.cashierController = cashierController;
        // Must run before createPrinterRecoveryPane further down, because that method builds one
        // section per entry in recoveryTargets; moved later, the pane would show no printer
        // sections.
        configureRecoveryTargets();

        // Create a anchorpane
        int popupWidth = 700;
        int popupHeight = 650;
        // Root node of the popup: at most 700 wide and at least 650 high;
        // createConfirmationAnchorPane copies these two sizes, so they must be set before it is
        // called.
        AnchorPane popupAnchor = new AnchorPane();
        popupAnchor.getStyleClass().add("logout_anchor_pane");
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);

        // Create a title label
        Label labelTitle = new Label();
        labelTitle.setText(cashierController.strings.getString("kioskManagement"));
        AnchorPane.setTopAnchor(labelTitle, 30.0);
        AnchorPane.setLeftAnchor(labelTitle, 100.0);
        AnchorPane.setRightAnchor(labelTitle, 100.0);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 32px; -fx-text-fill: white;");

        // Create main tile pane
        TilePane mainTilePane = new TilePane();
        AnchorPane.setTopAnchor(mainTilePane, 150.0);
        AnchorPane.setLeftAnchor(mainTilePane, 0.0);
        AnchorPane.setRightAnchor(mainTilePane, 0.0);
        AnchorPane.setBottomAnchor(mainTilePane, 50.0);
        mainTilePane.setHgap(20);
        mainTilePane.setVgap(20);
        mainTilePane.setAlignment(Pos.TOP_CENTER);

        // Create a tile pane for restart
        TilePane subTilePaneForRestart = createTilePaneForButtons(COMPUTER_MANAGEMENT_ACTION.RESTART);

        // Create a tile pane for shutdown
        TilePane subTilePaneForShutdown = createTilePaneForButtons(COMPUTER_MANAGEMENT_ACTION.SHUTDOWN);

        // Create a anchorpane for confirmation
        AnchorPane confirmationAnchorPane = createConfirmationAnchorPane(popupAnchor);

        // Create button for reboot
        Button buttonReboot = new Button("Restartovat počítač");
        buttonReboot.setStyle("-fx-font-size: 24px");
        buttonReboot.setPadding(LayoutUtils.getInsets(15, 5, 15, 5));
        // Each main button routes through showAvailableComputersList with a fixed string key,
        // which hides everything and reveals the matching pane.
        buttonReboot.setOnMouseClicked(event -> {
            showAvailableComputersList("reboot");
        });
        mainTilePane.getChildren().add(buttonReboot);

        // Create button for shutdown
        Button buttonShutdown = new Button("Vypnout počítač");
        buttonShutdown.setStyle("-fx-font-size: 24px");
        buttonShutdown.setPadding(LayoutUtils.getInsets(15, 5, 15, 5));
        mainTilePane.getChildren().add(buttonShutdown);
        buttonShutdown.setOnMouseClicked(event -> {
            showAvailableComputersList("shutdown");
        });

        // Create button that opens the printer-recovery pane (local Linux only)
        Button buttonPrinterRecovery = new Button(
                cashierController.strings.getString("printerRecovery.mainButton"));
        buttonPrinterRecovery.setStyle("-fx-font-size: 24px");
        buttonPrinterRecovery.setPadding(LayoutUtils.getInsets(15, 5, 15, 5));
        buttonPrinterRecovery.setOnMouseClicked(event -> {
            showAvailableComputersList("printerRecovery");
        });
        mainTilePane.getChildren().add(buttonPrinterRecovery);

        // Also created hidden; it shares the top 50 and bottom 100 anchors of the computer panes,
        // so it fills the same area when shown.
        AnchorPane printerRecoveryPane = createPrinterRecoveryPane();

        // Create close button
        Button closeButton = new Button();
        closeButton.setText(cashierController.strings.getString("close"));
        closeButton.setStyle("-fx-font-size: 30px");
        closeButton.setPrefWidth(150);
        closeButton.setPrefHeight(75);
        AnchorPane.setBottomAnchor(closeButton, 20.0);
        AnchorPane.setLeftAnchor(closeButton, 20.0);
        AnchorPane.setRightAnchor(closeButton, 20.0);
        closeButton.setOnMouseClicked(event -> {
            graphicalComponentsKioskManagementPopup.closeButtonAction();
        });

        // Later children draw on top, so confirmationAnchorPane goes last: anchored to all four
        // edges, it covers the whole popup when visible.
        popupAnchor.getChildren().addAll(labelTitle, mainTilePane, closeButton, subTilePaneForRestart, subTilePaneForShutdown,
                printerRecoveryPane, confirmationAnchorPane);

        // popupAnchor becomes content index 0, which is the node loadPopup asks to take focus.
        this.getContent().addAll(popupAnchor);

        // Collects references to every pane and control so visibility changes happen in one place;
        // all handlers above go through this object.
        graphicalComponentsKioskManagementPopup = GraphicalComponentsKioskManagementPopup.builder()
                .kioskManagementPopup(this)
                .popupAnchor(popupAnchor)
                .labelTitle(labelTitle)
                .mainTilePane(mainTilePane)
                .subTilePaneForReboot(subTilePaneForRestart)
                .subTilePaneForShutdown(subTilePaneForShutdown)
                .printerRecoveryPane(printerRecoveryPane)
                .confirmationAnchorPane(confirmationAnchorPane)
                .closeButton(closeButton)
                .build();
    }


    // Method that show buttons for particular action
    private void showAvailableComputersList(String action) {
        // A key other than the three listed matches no case, so nothing is hidden or shown and the
        // current view stays.
        switch (action) {
            case "reboot":
                graphicalComponentsKioskManagementPopup.hideAllElements();
                graphicalComponentsKioskManagementPopup.showRestartButtons();
                break;
            case "shutdown":
                graphicalComponentsKioskManagementPopup.hideAllElements();
                graphicalComponentsKioskManagementPopup.showShutdownButtons();
                break;
            case "printerRecovery":
                graphicalComponentsKioskManagementPopup.hideAllElements();
                graphicalComponentsKioskManagementPopup.showPrinterRecoveryPane();
                break;
        }
    }

    /**
     * Shows the popup on the cashier stage and then resets it to the main buttons, so a reopened
     * instance does not start on a sub-pane or the confirmation.
     */
    public void loadPopup() {
        // Show the popup
        this.show(cashierController.stage);
        // Show main elements
        graphicalComponentsKioskManagementPopup.showMainButtons();
        // Give focus to the popup
        this.getContent().get(0).requestFocus();
    }

    // Method to create a button with the action
    private Button createButton(String label, COMPUTER computer, COMPUTER_MANAGEMENT_ACTION action) {
        // Create a button based on computer
        ComputerButton button = new ComputerButton(computer, action);
        button.setText(label);
        // Clicking does not run anything: it stores this button as the chosen one and fills the
        // confirmation label with a Czech question made from the upper-cased action translation
        // and the computer label. The command runs only when the yes button calls
        // computerButtonAction.
        button.setOnMouseClicked(event -> {
            // Hide close button
            graphicalComponentsKioskManagementPopup.hideCloseButton();
            // Show confirmation
            graphicalComponentsKioskManagementPopup.showConfirmationAnchorPane();
            // Set chosen computer button
            graphicalComponentsKioskManagementPopup.setChosenComputerButton(button);
            // Create text that will be shown on screen
            String text = "Jste si jisti, že chcete " + button.getAction().getCzechTranslation().toUpperCase() + " počítač " + "'" + button.getComputer().getLabel() + "'?";
            // Set this text to labelInConfirmationAnchorPane
            graphicalComponentsKioskManagementPopup.setTextForLabelInConfirmationAnchorPane(text);
        });

        return button;
    }

    // Method to create a tile pane with buttons for the given action
    private TilePane createTilePaneForButtons(COMPUTER_MANAGEMENT_ACTION action) {
        // Same anchors as the printer recovery pane (top 50, bottom 100), leaving room for the
        // close button below.
        TilePane tilepane = new TilePane();
        AnchorPane.setTopAnchor(tilepane, 50.0);
        AnchorPane.setLeftAnchor(tilepane, 0.0);
        AnchorPane.setRightAnchor(tilepane, 0.0);
        AnchorPane.setBottomAnchor(tilepane, 100.0);
        tilepane.setHgap(20);
        tilepane.setVgap(20);
        tilepane.setAlignment(Pos.TOP_CENTER);
        tilepane.setVisible(false);

        // Iterate through all computers from class computer
        for (COMPUTER computer : COMPUTER.values()) {
            // Concatenates the enum constant's string form, e.g. a computer label followed by the
            // action's toString, so each COMPUTER constant yields exactly one button in this pane.
            String label = computer.getLabel() + " " + action;
            Button buttonAction = createButton(label, computer, action);
            buttonAction.setStyle("-fx-font-size: 24px");
            buttonAction.setPadding(LayoutUtils.getInsets(15, 5, 15, 5));
            tilepane.getChildren().add(buttonAction);
        }

        return tilepane;
    }

    // ---------- Printer recovery (local Linux only) ----------

    /** One physical printer managed by this popup. Display names are hardcoded;
     *  only captions/statuses come from the resource bundle. */
    private static final class PrinterTarget {
        /**
         * Resource-bundle key for the section caption; createRecoverySectionFor looks it up with
         * getString, which throws MissingResourceException if the key is absent.
         */
        final String subtitleKey;        // string key, e.g. printerRecovery.subtitle.label
        final String defaultPrinterName; // hardcoded fallback CUPS printer queue name
        final String usbVid;             // USB vendor id (hex)
        final String usbPid;             // USB product id (hex)
        /**
         * Called again on every resolvePrinterName, so a printer name changed in activeConfig
         * after the popup was built is still picked up at click time.
         */
        final Supplier<String> configuredNameSupplier; // name from the active config, may be null
        /**
         * Not final: createRecoverySectionFor assigns it, and setStatus dereferences it. It is set
         * for every target because the constructor builds a section for each entry in
         * recoveryTargets.
         */
        Label statusLabel;

        PrinterTarget(String subtitleKey, String defaultPrinterName, String usbVid, String usbPid,
                      Supplier<String> configuredNameSupplier) {
            this.subtitleKey = subtitleKey;
            this.defaultPrinterName = defaultPrinterName;
            this.usbVid = usbVid;
            this.usbPid = usbPid;
            this.configuredNameSupplier = configuredNameSupplier;
        }

        // Name to use for the CUPS queue: the configured one if present, otherwise the default.
        String resolvePrinterName() {
            // Falls back to the default for a null or blank configured name and for any exception
            // from the supplier. For example, a configured name of "  " fails isBlank, so the
            // label printer resolves to "EML-300L"; a null activeConfig throws
            // NullPointerException inside the supplier, which is caught, with the same result.
            try {
                String configured = configuredNameSupplier.get();
                if (configured != null && !configured.isBlank()) {
                    return configured;
                }
            } catch (Exception ignored) {
                // config not available -> use default
            }
            return defaultPrinterName;
        }
    }

    /**
     * success is true only when the process exited with 0; exitCode is -1 when no real exit code
     * exists (non-Linux host, timeout or exception).
     */
    private static final class CommandResult {
        final boolean success;
        final int exitCode;
        final String output;

        CommandResult(boolean success, int exitCode, String output) {
            this.success = success;
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private void configureRecoveryTargets() {
        // Both queue names are resolved lazily (at click time) from the active config via the
        // Supplier, falling back to the given default when the config value is absent:
        //   - label printer   <- activeConfig.labelPrinterConfig.printerName
        //   - receipt printer <- activeConfig.printerConfig.printerName
        recoveryTargets.add(new PrinterTarget(
                "printerRecovery.subtitle.label", "EML-300L", "0483", "5742",
                () -> {
                    LabelPrinterConfig cfg = cashierController.activeConfig.getLabelPrinterConfig();
                    return cfg == null ? null : cfg.getPrinterName();
                }));
        recoveryTargets.add(new PrinterTarget(
                "printerRecovery.subtitle.receipt", "POS-80", "0483", "5743",
                () -> {
                    PrinterConfig cfg = cashierController.activeConfig.getPrinterConfig();
                    return cfg == null ? null : cfg.getPrinterName();
                }));
    }

    /**
     * Header, hint and one section per target are stacked in a VBox with 12 px spacing.
     */
    private AnchorPane createPrinterRecoveryPane() {
        ResourceBundle strings = cashierController.strings;
        AnchorPane pane = new AnchorPane();
        AnchorPane.setTopAnchor(pane, 50.0);
        AnchorPane.setLeftAnchor(pane, 0.0);
        AnchorPane.setRightAnchor(pane, 0.0);
        AnchorPane.setBottomAnchor(pane, 100.0);
        pane.setVisible(false);

        VBox content = new VBox(12);
        content.setAlignment(Pos.TOP_CENTER);
        AnchorPane.setTopAnchor(content, 10.0);
        AnchorPane.setLeftAnchor(content, 20.0);
        AnchorPane.setRightAnchor(content, 20.0);

        Label header = new Label(strings.getString("printerRecovery.title"));
        header.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: white;");
        Label hint = new Label(strings.getString("printerRecovery.hint"));
        hint.setStyle("-fx-font-size: 14px; -fx-text-fill: white;");
        hint.setWrapText(true);
        hint.setMaxWidth(Double.MAX_VALUE);
        hint.setAlignment(Pos.CENTER);
        content.getChildren().addAll(header, hint);

        // One section per target, in list order, each storing its own status label on the target.
        for (PrinterTarget target : recoveryTargets) {
            content.getChildren().add(createRecoverySectionFor(target));
        }

        pane.getChildren().add(content);
        return pane;
    }

    private VBox createRecoverySectionFor(PrinterTarget target) {
        ResourceBundle strings = cashierController.strings;
        Label subtitle = new Label(strings.getString(target.subtitleKey));
        subtitle.setStyle("-fx-font-size: 17px; -fx-font-weight: bold; -fx-text-fill: white;");

        HBox buttonsRow = new HBox(10);
        buttonsRow.setAlignment(Pos.CENTER);
        // Three buttons in escalating order: clear and re-enable the queue, restart CUPS, reset
        // the USB device. Each lambda captures this section's target.
        buttonsRow.getChildren().addAll(
                makeRecoveryButton(target, strings.getString("printerRecovery.step1"),
                        () -> recoverPrinterQueue(target)),
                makeRecoveryButton(target, strings.getString("printerRecovery.step2"),
                        () -> restartCupsService(target)),
                makeRecoveryButton(target, strings.getString("printerRecovery.step3"),
                        () -> resetPrinterUsb(target)));

        Label status = new Label("");
        status.setStyle("-fx-font-size: 14px; -fx-text-fill: white;");
        status.setWrapText(true);
        status.setMaxWidth(Double.MAX_VALUE);
        status.setMinHeight(40);
        status.setAlignment(Pos.CENTER);
        // Stored on the target so the background steps can report here through setStatus.
        target.statusLabel = status;

        VBox section = new VBox(6, subtitle, buttonsRow, status);
        section.setAlignment(Pos.CENTER);
        return section;
    }

    private Button makeRecoveryButton(PrinterTarget target, String text, Runnable action) {
        Button button = new Button(text);
        button.setStyle("-fx-font-size: 16px;");
        button.setPadding(LayoutUtils.getInsets(10, 10, 10, 10));
        button.setWrapText(true);
        button.setPrefWidth(200);
        button.setMinHeight(80);
        // Touch input also produces synthesized mouse clicks; ignoring those keeps one tap from
        // running the action twice, since the touch handler below already handles it.
        button.setOnMouseClicked(event -> { if (!event.isSynthesized()) runRecoveryAction(target, button, action); });
        // Also react to touch presses on the kiosk's touch screen.
        button.setOnTouchPressed(event -> runRecoveryAction(target, button, action));
        return button;
    }

    private void runRecoveryAction(PrinterTarget target, Button button, Runnable action) {
        // Only the pressed button is disabled, so the other steps for the same printer stay
        // clickable while this one runs.
        button.setDisable(true);
        setStatus(target, cashierController.strings.getString("printerRecovery.running"), null);
        // Commands can wait up to 15 s each in runCommand, so they run off the FX thread.
        // Re-enabling happens in finally, via runLater, even if the action throws. The daemon flag
        // keeps the thread from holding the JVM open.
        Thread t = new Thread(() -> {
            try {
                action.run();
            } finally {
                Platform.runLater(() -> button.setDisable(false));
            }
        }, "printer-recovery");
        t.setDaemon(true);
        t.start();
    }

    // Step 1: clear the stuck spool and re-enable the CUPS queue (no root needed).
    private void recoverPrinterQueue(PrinterTarget target) {
        String printer = target.resolvePrinterName();
        log.warn("PrinterRecovery start step=1 cancel+cupsenable target={} queue={}",
                target.defaultPrinterName, printer);
        // Both commands always run, so cupsenable is tried even when cancel fails; the step counts
        // as successful only when both exit with 0.
        CommandResult cancel = runCommand("cancel", "-a", printer);
        CommandResult enable = runCommand("cupsenable", printer);
        if (cancel.success && enable.success) {
            log.warn("PrinterRecovery ok step=1 target={} queue={}", target.defaultPrinterName, printer);
            setStatusOk(target, "printerRecovery.step1.ok", null);
        } else {
            log.warn("PrinterRecovery fail step=1 target={} queue={} cancelExit={} enableExit={} output={}",
                    target.defaultPrinterName, printer, cancel.exitCode, enable.exitCode,
                    joinOutputs(cancel, enable).trim());
            // joinOutputs puts a newline before each output, so the command text shows on the line
            // below the failure caption.
            setStatusError(target, "printerRecovery.step1.fail", joinOutputs(cancel, enable));
        }
    }

    // Step 2: restart the CUPS service (requires passwordless sudo for systemctl).
    private void restartCupsService(PrinterTarget target) {
        log.warn("PrinterRecovery start step=2 systemctl-restart-cups target={}", target.defaultPrinterName);
        // The -n flag makes sudo fail at once instead of prompting for a password, which gives a
        // non-zero exit and the step2 failure status rather than a hang.
        CommandResult result = runCommand("sudo", "-n", "systemctl", "restart", "cups");
        if (result.success) {
            log.warn("PrinterRecovery ok step=2 target={}", target.defaultPrinterName);
            setStatusOk(target, "printerRecovery.step2.ok", null);
        } else {
            log.warn("PrinterRecovery fail step=2 target={} exit={} output={}",
                    target.defaultPrinterName, result.exitCode, joinOutputs(result).trim());
            setStatusError(target, "printerRecovery.step2.fail", joinOutputs(result));
        }
    }

    // Step 3: reset the USB device via sysfs unbind/bind (requires root).
    private void resetPrinterUsb(PrinterTarget target) {
        // Walks every sysfs USB device that has an idVendor file and compares idVendor and
        // idProduct with the target's ids. Each match is unbound, given one second, then rebound,
        // and the loop continues, so several matching devices are all reset. It exits with 2 if
        // unbind fails, 3 if bind fails, 4 if nothing matched.
        String script =
                "found=0; " +
                        "for d in /sys/bus/usb/devices/*/; do " +
                        "  [ -f \"$d/idVendor\" ] || continue; " +
                        "  vid=$(cat \"$d/idVendor\"); " +
                        "  pid=$(cat \"$d/idProduct\"); " +
                        "  if [ \"$vid\" = \"" + target.usbVid + "\" ] && " +
                        "     [ \"$pid\" = \"" + target.usbPid + "\" ]; then " +
                        "    port=$(basename \"$d\"); " +
                        "    echo \"$port\" > /sys/bus/usb/drivers/usb/unbind || exit 2; " +
                        "    sleep 1; " +
                        "    echo \"$port\" > /sys/bus/usb/drivers/usb/bind || exit 3; " +
                        "    echo \"reset $port\"; " +
                        "    found=1; " +
                        "  fi; " +
                        "done; " +
                        "[ \"$found\" = \"1\" ] || exit 4";

        log.warn("PrinterRecovery start step=3 usb-unbind-rebind target={} vid={} pid={}",
                target.defaultPrinterName, target.usbVid, target.usbPid);
        // Exit 0 gives the ok caption and exit 4 gives the not-found caption with no detail. Any
        // other code, including 2, 3 and the -1 from a timeout or a non-Linux host, gives the
        // generic failure plus the output.
        CommandResult result = runCommand("sudo", "-n", "sh", "-c", script);
        if (result.success) {
            log.warn("PrinterRecovery ok step=3 target={} output={}", target.defaultPrinterName,
                    joinOutputs(result).trim());
            setStatusOk(target, "printerRecovery.step3.ok", null);
        } else if (result.exitCode == 4) {
            log.warn("PrinterRecovery fail step=3 target={} reason=usb-device-not-found vid={} pid={}",
                    target.defaultPrinterName, target.usbVid, target.usbPid);
            setStatusError(target, "printerRecovery.step3.notFound", null);
        } else {
            log.warn("PrinterRecovery fail step=3 target={} exit={} output={}",
                    target.defaultPrinterName, result.exitCode, joinOutputs(result).trim());
            setStatusError(target, "printerRecovery.step3.fail", joinOutputs(result));
        }
    }

    // Runs a command; on anything but Linux returns a "local-only" failure instead of executing.
    private CommandResult runCommand(String... args) {
        // Linux detection by substring of os.name: for example "Windows 11" contains none of nix,
        // nux or aix, so no process starts and every step shows its failure caption followed by
        // the Czech local-only message.
        String os = System.getProperty("os.name").toLowerCase();
        if (!(os.contains("nix") || os.contains("nux") || os.contains("aix"))) {
            return new CommandResult(false, -1, "Pouze na kiosku (Linux)");
        }
        try {
            ProcessBuilder pb = new ProcessBuilder(args);
            // Merging stderr into stdout lets the single reader thread capture error text, which
            // ends up in the status detail and logs.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            StringBuilder out = new StringBuilder();
            // Output is read on a separate thread, which keeps the child from blocking on a full
            // pipe. The 15-second wait therefore starts at once, even if the output stream stays open.
            Thread readerThread = new Thread(() -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line).append('\n');
                    }
                } catch (IOException ignored) {
                    // stream closed, e.g. after the process was destroyed
                }
            }, "printer-recovery-output");
            readerThread.setDaemon(true);
            readerThread.start();
            // On timeout the process is killed and the result is returned without joining the
            // reader; that thread ends once the stream closes.
            boolean finished = p.waitFor(15, TimeUnit.SECONDS);
            if (!finished) {
                p.destroyForcibly();
                return new CommandResult(false, -1, "Timeout 15s");
            }
            int exit = p.exitValue();
            // Joining after exit makes sure every line has been appended, and makes the reader's
            // writes to the shared StringBuilder visible, before out.toString runs.
            readerThread.join();
            return new CommandResult(exit == 0, exit, out.toString());
        } catch (Exception e) {
            ExceptionHandler.logException(e);
            return new CommandResult(false, -1,
                    e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    /**
     * Skips null results and blank outputs, trims each remaining output and prefixes it with a
     * newline. For example, cancel output " no jobs " and empty enable output give "\nno jobs".
     * Text longer than 300 characters is cut to 300 and "..." is appended.
     */
    private String joinOutputs(CommandResult... results) {
        StringBuilder sb = new StringBuilder();
        for (CommandResult r : results) {
            if (r != null && r.output != null) {
                String trimmed = r.output.trim();
                if (!trimmed.isEmpty()) {
                    sb.append('\n').append(trimmed);
                }
            }
        }
        String text = sb.toString();
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private void setStatusOk(PrinterTarget target, String stringKey, String detail) {
        setStatus(target, composeStatusText(stringKey, detail), "-fx-text-fill: #5be07f;");
    }

    private void setStatusError(PrinterTarget target, String stringKey, String detail) {
        setStatus(target, composeStatusText(stringKey, detail), "-fx-text-fill: #ff6b6b;");
    }

    /**
     * Detail is appended directly to the caption; a null or blank detail leaves the caption alone.
     */
    private String composeStatusText(String stringKey, String detail) {
        String text = cashierController.strings.getString(stringKey);
        return (detail == null || detail.isBlank()) ? text : text + detail;
    }

    /**
     * Called from worker threads, so the label update is posted to the FX thread. The whole style
     * is replaced each time, which is why the font size is set again; a null extraStyle resets the
     * text to white, as used for the running state.
     */
    private void setStatus(PrinterTarget target, String text, String extraStyle) {
        Platform.runLater(() -> {
            target.statusLabel.setText(text);
            String base = "-fx-font-size: 14px;";
            target.statusLabel.setStyle(extraStyle == null
                    ? base + " -fx-text-fill: white;"
                    : base + " " + extraStyle);
        });
    }

    // Method for creating anchorpane with background
    private AnchorPane createConfirmationAnchorPane(AnchorPane mainAnchorPane) {
        // Anchored to all four edges and added last to popupAnchor, so when visible it covers the
        // main content and its yes and no buttons catch input.
        AnchorPane anchorPane = new AnchorPane();
        anchorPane.setMaxWidth(mainAnchorPane.getMaxWidth());
        anchorPane.setMinHeight(mainAnchorPane.getMinHeight());
        anchorPane.getStyleClass().add("logout_anchor_pane");
        AnchorPane.setTopAnchor(anchorPane, 0.0);
        AnchorPane.setBottomAnchor(anchorPane, 0.0);
        AnchorPane.setRightAnchor(anchorPane, 0.0);
        AnchorPane.setLeftAnchor(anchorPane, 0.0);

        // Create a title label
        Label labelTitle = new Label();
        labelTitle.setText("Aru you sure you want to do it ?");
        AnchorPane.setTopAnchor(labelTitle, 50.0);
        AnchorPane.setLeftAnchor(labelTitle, 100.0);
        AnchorPane.setRightAnchor(labelTitle, 100.0);
        labelTitle.setWrapText(true);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 32px; -fx-text-fill: white;");

        // Create Y button
        Button yesButton = new Button();
        yesButton.setText("ANO");
        yesButton.setStyle("-fx-font-size: 32px");
        yesButton.setPrefWidth(200);
        yesButton.setPrefHeight(75);
        AnchorPane.setBottomAnchor(yesButton, 20.0);
        AnchorPane.setRightAnchor(yesButton, 20.0);
        // Confirms the action stored by the computer button's click handler.
        yesButton.setOnMouseClicked(event -> {
            computerButtonAction();
        });

        // Create N button
        Button noButton = new Button();
        noButton.setText("NE");
        noButton.setStyle("-fx-font-size: 32px");
        noButton.setPrefWidth(200);
        noButton.setPrefHeight(75);
        AnchorPane.setBottomAnchor(noButton, 20.0);
        AnchorPane.setLeftAnchor(noButton, 20.0);
        // Does the same as the main close button.
        noButton.setOnMouseClicked(event -> {
            graphicalComponentsKioskManagementPopup.closeButtonAction();
        });

        anchorPane.getChildren().setAll(labelTitle, yesButton, noButton);

        return anchorPane;
    }

    private void computerButtonAction() {
        // Reads the button stored by createButton's click handler; if none was stored, it only
        // logs an error and no command runs.
        graphicalComponentsKioskManagementPopup.closeButtonAction();
        // Let's execute command based on button
        ComputerButton chosenComputerButton = graphicalComponentsKioskManagementPopup.getChosenComputerButton();

        if (chosenComputerButton != null) {
            COMPUTER computer = chosenComputerButton.getComputer();
            COMPUTER_MANAGEMENT_ACTION action = chosenComputerButton.getAction();
            log.info("Executing action - {} for computer - {} with remote status - {}",
                    action.getCommand(), computer.getHostname(), computer.isRemote());

            // The SSH call runs on a new plain thread so the FX thread is not blocked; the
            // computer's own isRemote flag is passed to the executor.
            new Thread(() -> sshCommandExecutor.executeComputerAction(computer, action, computer.isRemote())).start();
        } else {
            log.error("chosenComputerButton is null");
        }
    }
}
