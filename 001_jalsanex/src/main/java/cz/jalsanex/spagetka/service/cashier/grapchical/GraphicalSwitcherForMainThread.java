/*
 * Passes refresh requests onto the JavaFX application thread, letting at most one of two views
 * refresh: the cashier order section or the order management flow pane. Two atomic flags gate the
 * two render methods, and each enable or disable call sets both flags at once, so turning one view
 * on turns the other off; disableAll clears both. The view targets come in through setters and
 * must be set before their flag is turned on, because the queued lambda uses the field without a
 * null check. The state lives in one shared instance.
 */
package cz.jalsanex.spagetka.service.cashier.grapchical;

import cz.jalsanex.spagetka.controllers.layout.orderManagementController.OrderFlowPaneForOrderManagement;
import cz.jalsanex.spagetka.controllers.popup.cashierController.OrderCashierSectionViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphicalSwitcherForMainThread {
    private static final Logger log = LoggerFactory.getLogger(GraphicalSwitcherForMainThread.class);
    private static final GraphicalSwitcherForMainThread INSTANCE = new GraphicalSwitcherForMainThread();
    /**
     * Atomic flags make a change from one thread visible to a render call running on another, such
     * as a scheduler thread.
     */
    private AtomicBoolean renderOrderCashierSection = new AtomicBoolean(false);
    private AtomicBoolean renderOrdersInOrderManagement = new AtomicBoolean(false);
    private OrderCashierSectionViewModel orderCashierSectionViewModel;
    private OrderFlowPaneForOrderManagement orderFlowPaneForOrderManagement;

    public static GraphicalSwitcherForMainThread getInstance() {
        return INSTANCE;
    }

    private GraphicalSwitcherForMainThread() {
    }

    /**
     * Does nothing while this view is switched off; otherwise it queues the refresh with
     * Platform.runLater, because JavaFX nodes may only be changed on the application thread.
     */
    public void renderOrderCashierSection() {
        if (this.renderOrderCashierSection.get()) {
            log.debug("LOAD NEW ORDERS IN ORDER VBOX");
            Platform.runLater(() -> {
                // The field is read when the lambda runs, not when it is queued, so a setter call
                // in between changes which view model gets refreshed.
                orderCashierSectionViewModel.refreshOrderSection();
            });
        }
    }

    public void enableOrderCashierSection() {
        this.renderOrderCashierSection.set(true);
        this.renderOrdersInOrderManagement.set(false);
    }

    /**
     * Switching the cashier section off turns order management on rather than leaving both off;
     * use disableAll to stop both.
     */
    public void disableOrderCashierSection() {
        this.renderOrderCashierSection.set(false);
        this.renderOrdersInOrderManagement.set(true);
    }

    public void renderOrdersInOrderManagement() {
        if (this.renderOrdersInOrderManagement.get()) {
            log.debug("REFRESHING ORDER FLOW PANE");
            Platform.runLater(() -> {
                orderFlowPaneForOrderManagement.refresh();
            });
        }
    }

    public void enableOrdersInOrderManagement() {
        this.renderOrdersInOrderManagement.set(true);
        this.renderOrderCashierSection.set(false);
    }

    /**
     * Mirrors disableOrderCashierSection: switching order management off turns the cashier section
     * back on.
     */
    public void disableOrdersInOrderManagement() {
        this.renderOrdersInOrderManagement.set(false);
        this.renderOrderCashierSection.set(true);
    }

    public void disableAll(){
        this.renderOrdersInOrderManagement.set(false);
        this.renderOrderCashierSection.set(false);
    }

    public void setOrderCashierSectionViewModel(final OrderCashierSectionViewModel orderCashierSectionViewModel) {
        this.orderCashierSectionViewModel = orderCashierSectionViewModel;
    }

    public void setOrderFlowPaneForOrderManagement(final OrderFlowPaneForOrderManagement orderFlowPaneForOrderManagement) {
        this.orderFlowPaneForOrderManagement = orderFlowPaneForOrderManagement;
    }
}
