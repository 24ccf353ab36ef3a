/*
 * Polls the partner server at a configured rate for promos, on hosts matched by the hostname
 * condition. When the set of promo URLs differs from the last accepted response, it publishes a
 * NewPromoEvent listing promos to install and to delete. currentPromosList is the baseline for
 * each comparison. It is replaced only after the event is published.
 */
package cz.jalsanex.spagetka.service.screensaver;

import cz.jalsanex.spagetka.DTO.promos.PromoBody;
import cz.jalsanex.spagetka.DTO.promos.PromoDTO;
import cz.jalsanex.spagetka.DTO.promos.PromoResponse;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.event.NewPromoEvent;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnHostname(anyOf = "kioskOrder*")
public class PromoManager {
    private static final Logger log = LoggerFactory.getLogger(PromoManager.class);
    private PartnerServerRestClient partnerServerRestClient;
    /**
     * Volatile and starts empty, so the first non-empty response is treated entirely as installs.
     */
    private volatile List<PromoResponse> currentPromosList = Collections.emptyList();
    private ApplicationEventPublisher publisher;

    @Scheduled(fixedRateString = "${spagetka.promos.timeInterval}")
    public void checkPromos() {
        if (!partnerServerRestClient.isPartnerWebAvailable()) {
            log.debug("[CHECK PROMOS] - Partner Web is not available for installing promos");
            return;
        }

        log.info("[CHECK PROMOS] - checking PW for promos");
        List<PromoResponse> promosResponseList = partnerServerRestClient.requestPromos(new PromoBody(false, false));
        log.info("[CHECK PROMOS] - response from PW - {}", promosResponseList);

        // An empty response returns before comparison. The baseline and installed promos are kept
        // rather than all deleted.
        if (promosResponseList.isEmpty()) {
            log.info("[PROMO RESPONSE] - a response from Partner Web is empty - no promos");
            return;
        }

        if (!areListsEqual(currentPromosList, promosResponseList)) {
            log.info("[CHECK PROMOS] - new promos detected, publishing event");

            // Set difference by PromoDTO equality. With current {A,B} and new {B,C}, the install
            // list is [C] and the delete list is [A].
            Set<PromoDTO> newPromos = promosResponseList.stream()
                    .map(r -> new PromoDTO(r.getUrl()))
                    .collect(Collectors.toSet());

            Set<PromoDTO> currentPromos = currentPromosList.stream()
                    .map(r -> new PromoDTO(r.getUrl()))
                    .collect(Collectors.toSet());

            // False marks an update rather than an init, so the resources manager queues it
            // instead of reloading.
            NewPromoEvent event = new NewPromoEvent(this, false);
            event.setInstallList(newPromos.stream()
                    .filter(p -> !currentPromos.contains(p))
                    .toList());
            event.setDeleteList(currentPromos.stream()
                    .filter(p -> !newPromos.contains(p))
                    .toList());

            publisher.publishEvent(event);
            // Copied so the stored baseline is a separate list from the response object.
            currentPromosList = new ArrayList<>(promosResponseList);
        } else {
            log.info("[CHECK PROMOS] - no new promos");
        }
    }

    /**
     * Compares URLs only and ignores order. Because sizes are checked first, a list with a
     * duplicate URL is unequal to one with the same URLs listed once.
     */
    private boolean areListsEqual(List<PromoResponse> list1, List<PromoResponse> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        Set<String> set1 = list1.stream()
                .map(PromoResponse::getUrl)
                .collect(Collectors.toSet());

        Set<String> set2 = list2.stream()
                .map(PromoResponse::getUrl)
                .collect(Collectors.toSet());

        return set1.equals(set2);
    }

    @Autowired
    public void setPartnerServerRestClient(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

    @Autowired
    public void setPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }
}
