/*
 * Shows a fixed-size status popup over the cashier stage and, when loadPopup is called, runs the
 * partner data sync on a new background thread through a JavaFX Task. The background method calls
 * the sync service's steps in a fixed order. Before each step it posts a status message to the
 * shared description label through Platform.runLater, so the label is only touched on the FX
 * thread. The category, product and menu-option lists returned by the sync steps are passed to the
 * matching image-download steps later in the same run. Whether the task succeeds or throws, its
 * completion callbacks hide the popup.
 */
package cz.jalsanex.spagetka.controllers.popup.cashierController;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.DTO.ProductDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.factory.UserFactory;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.models.Product;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.PartnerDataSyncService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductVariantService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Popup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * With prototype scope Spring creates a fresh instance for each request of this bean instead of
 * sharing one.
 */
@Component
@Scope("prototype")
public class UpdatePopup extends Popup {
    private CashierController cashierController;
    /**
     * Status line written before each sync step and cleared by hidePopup.
     */
    private Label descriptionLabel;
    private List<Product> filteredProducts = new ArrayList<>();
    private CategoryService categoryService;
    private ProductService productService;
    private ResourceHelper resourceHelper;
    private ProductVariantService productVariantService;
    /**
     * Taken from the controller's active config once in the constructor, so this instance keeps
     * the client that was current at construction.
     */
    private final PartnerServerRestClient partnerServerRestClient;
    private final PartnerDataSyncService partnerDataSyncService;
    private UserFactory userFactory;



    /**
     * Popup for updating data from the server
     * @param cashierController to access the primary stage and other services
     */
    public UpdatePopup(CashierController cashierController) {
        this.cashierController = cashierController;
        this.partnerServerRestClient = cashierController.activeConfig.getPartnerServerRestClient();
        // These default instances are replaced by the @Autowired setters below when Spring injects
        // this bean, because setter injection runs after the constructor.
        this.resourceHelper = new ResourceHelper();
        this.userFactory = new UserFactory();
        // The sync service that does all the work in downloadDataFromPartnerServer comes from the
        // controller here, not from injection.
        this.partnerDataSyncService = cashierController.getPartnerDataSyncService();

        int popupWidth = 650;
        int popupHeight = 700;

        AnchorPane popupAnchor = new AnchorPane();

        Label labelTitle = new Label();
        labelTitle.setText("Aktualizace dat");
        AnchorPane.setTopAnchor(labelTitle, 15.0);
        AnchorPane.setLeftAnchor(labelTitle, 10.0);
        AnchorPane.setRightAnchor(labelTitle, 10.0);
        labelTitle.setAlignment(Pos.CENTER);
        labelTitle.setPadding(new Insets(20));
        labelTitle.setStyle("-fx-font-size: 40px;");

        this.descriptionLabel = new Label("");
        this.descriptionLabel.setMaxWidth(300);
        this.descriptionLabel.setAlignment(Pos.CENTER);
        this.descriptionLabel.setFont(cashierController.mainSceneButtonsFont);
        AnchorPane.setTopAnchor(this.descriptionLabel, 170.0);
        AnchorPane.setLeftAnchor(this.descriptionLabel, 10.0);
        AnchorPane.setRightAnchor(this.descriptionLabel, 10.0);

        // Equal min and max values pin the pane at 650 by 700, so status messages of different
        // lengths cannot resize the popup.
        popupAnchor.setMinWidth(popupWidth);
        popupAnchor.setMaxWidth(popupWidth);
        popupAnchor.setMinHeight(popupHeight);
        popupAnchor.setMaxHeight(popupHeight);
        popupAnchor.getStyleClass().add("login_anchor_pane");

        popupAnchor.getChildren().addAll(labelTitle, this.descriptionLabel);

        // The anchor pane becomes content item 0, which loadPopup looks up to take focus.
        this.getContent().add(popupAnchor);

    }

    /**
     * Show the popup and download data from the partner server in the background
     */
    public void loadPopup() {
        // Shown before the task starts so the user sees the status messages from the first step
        // onward.
        this.show(cashierController.stage);
        this.getContent().get(0).requestFocus();

        // call runs on the new thread, while JavaFX invokes failed and succeeded on the FX
        // application thread, so hidePopup can change the label directly.
        Task<Void> downloadTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                downloadDataFromPartnerServer();

                return null;
            }

            @Override
            protected void failed() {
                // An exception from any step stops the remaining steps; it is logged and the popup
                // still closes.
                ExceptionHandler.logException((Exception) this.getException());
                hidePopup();
            }

            @Override
            protected void succeeded() {
                hidePopup();
            }
        };
        Thread thread = new Thread(downloadTask);
        thread.start();
    }

    /**
     * Runs on the background thread, one step after another. Each runLater only queues the label
     * change, so the text may appear slightly after its step has begun. prepareDB comes first, and
     * the three image downloads come after the sync calls whose returned lists they consume.
     */
    private void downloadDataFromPartnerServer() {
        Platform.runLater(() -> {
            descriptionLabel.setText("Pripravuji databazi...");
        });
        partnerDataSyncService.prepareDB();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji kategorie...");
        });
        // Kept for downloadCategoryDTOResources further down; the product and menu-option lists
        // follow the same pattern.
        List<CategoryDTO> categoriesDTO = partnerDataSyncService.syncCategories();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji ingredience...");
        });
        partnerDataSyncService.syncIngredients();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji produkty...");
        });
        List<ProductDTO> productsDTO = partnerDataSyncService.syncProducts();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji prod. skupiny...");
        });
        partnerDataSyncService.syncProductGroups();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji menu...");
        });
        List<MenuOptionDTO> menuOptionsDTO = partnerDataSyncService.syncMenuOptions();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji informace o kiosku...");
        });
        KioskInfo kioskInfo = partnerDataSyncService.syncKioskInfo();
        // The kiosk info is stored into the controller's shared config directly from this
        // background thread, not through runLater.
        cashierController.activeConfig.setKioskInfo(kioskInfo);

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji uzivatele...");
        });
        partnerDataSyncService.syncUsers();

        Platform.runLater(() -> {
            descriptionLabel.setText("Aktualizuji alergeny...");
        });
        partnerDataSyncService.syncAllergens();

        Platform.runLater(() -> {
            descriptionLabel.setText("Stahuji obrazky kategorii...");
        });
        partnerDataSyncService.downloadCategoryDTOResources(categoriesDTO);

        Platform.runLater(() -> {
            descriptionLabel.setText("Stahuji obrazky produktu, variant a freeVariant...");
        });
        partnerDataSyncService.downloadProductDTOResources(productsDTO);

        Platform.runLater(() -> {
            descriptionLabel.setText("Stahuji obrazky menu...");
        });
        partnerDataSyncService.downloadMenuOptionDTOResources(menuOptionsDTO);

        Platform.runLater(() -> {
            descriptionLabel.setText("Synchronizuji obrazky...");
        });
        // Last step; the task's succeeded callback hides the popup once this returns.
        partnerDataSyncService.syncImagesToOrder();

    }

    /**
     * Clear the description and hide the popup
     */
    public void hidePopup() {

        // Cleared so the next showing of this popup does not start with the last step's message.
        descriptionLabel.setText("");
        this.hide();
    }

    /**
     * Set the category service
     * @param categoryService to be set
     */
    @Autowired
    public void setCategoryService(CategoryService categoryService) {
        this.categoryService = categoryService;
    }

    /**
     * Set the product service
     * @param productService to be set
     */
    @Autowired
    public void setProductService(ProductService productService) {
        this.productService = productService;
    }

    /**
     * Set the resource helper
     * @param resourceHelper to be set
     */
    @Autowired
    public void setResourceHelper(ResourceHelper resourceHelper) {
        // Replaces the helper created in the constructor.
        this.resourceHelper = resourceHelper;
    }

    /**
     * Set the product variant service
     * @param productVariantService to be set
     */
    @Autowired
    public void setProductVariantService(ProductVariantService productVariantService) {
        this.productVariantService = productVariantService;
    }

    /**
     * Set the user factory
     * @param userFactory to be set
     */
    @Autowired
    public void setUserFactory(UserFactory userFactory) {
        // Replaces the factory created in the constructor.
        this.userFactory = userFactory;
    }
}
