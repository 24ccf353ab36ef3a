/*
 * Base class for the loading screens, a prototype-scoped Spring component, so each lookup builds a
 * new instance. It holds injected services for its subclasses. Data, image and resource
 * synchronisation are delegated to PartnerDataSyncService, while kiosk info is fetched directly
 * through the partner server REST client.
 */
package cz.jalsanex.spagetka.controllers.loading;

import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.controllers.Controller;
import cz.jalsanex.spagetka.factory.ImageFactory;
import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.service.CategoryService;
import cz.jalsanex.spagetka.service.KioskInfoService;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.service.PartnerDataSyncService;
import cz.jalsanex.spagetka.service.ProductService;
import cz.jalsanex.spagetka.service.ProductsGroupService;
import cz.jalsanex.spagetka.utils.BugsnagSingleton;
import cz.jalsanex.spagetka.utils.ResourceHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BaseLoadingController extends Controller {
    @Autowired protected CategoryService categoryService;
    @Autowired protected MenuOptionService menuOptionService;
    @Autowired protected ProductService productService;
    @Autowired protected ProductsGroupService productsGroupService;
    @Autowired protected KioskInfoService kioskInfoService;
    /**
     * Unlike the other fields this one is not injected; configureBugsnag dereferences it, so it
     * must be assigned before that call.
     */
    protected BugsnagSingleton bugsnag;
    @Autowired protected ImageFactory imageFactory;
    @Autowired protected ResourceHelper resourceHelper;
    @Autowired protected PartnerServerRestClient partnerServerRestClient;
    @Autowired private PartnerDataSyncService partnerDataSyncService;



    protected void downloadDataFromPartnerServer(){
        partnerDataSyncService.syncAllDataForBaseLoading();
    }

    public void configureBugsnag(){
        // Uses the config inherited from Controller, so reports sent through the bugsnag field
        // carry the kiosk id and name under the "location" tab.
        bugsnag.addToTab("location", "kioskId", config.getCommon().getKioskInfo().getKioskId());
        bugsnag.addToTab("location", "kioskName", config.getCommon().getKioskName());
    }


    protected void syncImagesToOrder(){
        partnerDataSyncService.syncImagesToOrder();
    }

    /**
     * Retrieves the information relevant to kiosk from the Partner Server.
     * @return KioskInfo from partner server
     */
    protected KioskInfo downloadKioskInfo(){
        // Each call asks the server again; the response is wrapped in a new KioskInfo with no
        // caching here.
        return new KioskInfo(partnerServerRestClient.getInfo());
    }

    protected void downloadImages(){
        // Resources are downloaded based on the database entities, so the data sync should run
        // first for this to find anything.
        partnerDataSyncService.downloadResourcesUsingDbEntities();
    }
}
