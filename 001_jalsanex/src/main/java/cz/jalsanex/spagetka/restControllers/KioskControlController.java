/*
 * Exposes one control endpoint that makes the kiosk pull all data from the partner server through
 * PartnerDataSyncService. After injection, init reads the REST client config and decrypts its API
 * key into apiKey. updateData compares the x-api-key header with that value before running the
 * sync. It returns 403 on a mismatch, 200 on success and 500 with a short text on any exception.
 */
package cz.jalsanex.spagetka.restControllers;

import cz.jalsanex.spagetka.controllers.CashierController;
import cz.jalsanex.spagetka.models.config.Config;
import cz.jalsanex.spagetka.models.config.RestClientConfig;
import cz.jalsanex.spagetka.service.AllergenService;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.IngredientService;
import cz.jalsanex.spagetka.service.KioskInfoService;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.PartnerDataSyncService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.service.RecipeStepService;
import cz.jalsanex.spagetka.service.UserService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.PasswordDecryptor;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Not a BaseRestController: updateData checks the x-api-key header against apiKey itself.
 */
@RestController
@RequestMapping("/control")
@Tag(name = "Kiosk Control API", description = "Handles Kiosk Control operations" )
public class KioskControlController {

    @Autowired
    public Config config;
    /**
     * Set only in init; holds the REST client section of the common config.
     */
    private RestClientConfig clientConfig;
    /**
     * Starts empty; updateData rejects every request while it stays empty.
     */
    private String apiKey = "";

    @Autowired
    private CategoryService categoryService;
    @Autowired
    private IngredientService ingredientService;
    @Autowired
    private MenuOptionService menuOptionService;
    @Autowired
    private ProductService productService;
    @Autowired
    private ProductsGroupService productsGroupService;
    @Autowired
    private RecipeStepService recipeStepService;
    @Autowired
    private UserService userService;
    @Autowired
    private AllergenService allergenService;
    @Autowired
    private KioskInfoService kioskInfoService;
    @Autowired
    private PartnerDataSyncService partnerDataSyncService;

    @Autowired
    private CashierController cashierController;

    /**
     * Runs once after field injection, so config is already available; an exception thrown here
     * fails creation of this bean.
     */
    @PostConstruct
    public void init(){
        clientConfig = config.getCommon().getRestClientConfig();
        apiKey = PasswordDecryptor.decryptPassword(clientConfig.getEncAPIKey());
    }

    @GetMapping("/updateData")
    @ResponseBody
    @Operation(summary = "Forces kiosk to update all data from Partner server")
    public ResponseEntity<String> updateData(@RequestHeader Map<String, String> headers) {
        // The empty-key test comes first, so an unset key never matches. A missing header gives
        // null, which apiKey.equals rejects, so the answer is 403.
        if (apiKey.isEmpty() || !apiKey.equals(headers.get("x-api-key"))) return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        try {
            // Runs synchronously, so the response is sent only after the whole sync finishes or
            // fails; any exception is logged and reported as 500 without details.
            partnerDataSyncService.syncAllDataForBaseLoading();
            return ResponseEntity.ok().body("Update finished.");
        }catch (Exception e){
            ExceptionHandler.logException(e);
            return ResponseEntity.internalServerError().body("Update failed.");
        }
    }
}
