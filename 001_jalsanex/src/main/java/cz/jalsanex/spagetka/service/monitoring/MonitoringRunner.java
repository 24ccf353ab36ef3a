/*
 * Periodically collects a monitoring snapshot of this kiosk and pushes it to the partner server.
 * Each scheduled run checks partner web availability, asks MonitoringService to build the data,
 * maps it with MonitoringDataMapper and hands the DTO to PartnerServerRestClient. The bean is
 * registered under the ConditionalOnHostname condition with the pattern "kioskCashier*". The two
 * collaborators it calls besides the service arrive through setter injection, so they are only set
 * after construction.
 */
package cz.jalsanex.spagetka.service.monitoring;

import cz.jalsanex.spagetka.DTO.monitoring.MonitoringDataDto;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.service.internet.InternetConnectivityService;
import cz.jalsanex.spagetka.service.mapper.MonitoringDataMapper;
import cz.jalsanex.spagetka.service.monitoring.model.MonitoringData;
import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import java.util.Objects;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@ConditionalOnHostname(anyOf = "kioskCashier*")
@Data
public class MonitoringRunner {

    private static final Logger log = LoggerFactory.getLogger(MonitoringRunner.class);

    /**
     * Constructor-injected and final, so it is present before any setter or init runs.
     */
    private final MonitoringService monitoringService;
    private final RestTemplate restTemplate = new RestTemplate();
    private PartnerServerRestClient partnerServerRestClient;


    /**
     * Injected from the same property that drives the scheduling rate below; init fails startup if
     * it is absent.
     */
    @Value("${spagetka.monitoring.monitoringInterval}")
    private Integer monitoringInterval;

    private InternetConnectivityService internetConnectivityService;


    @Autowired
    public MonitoringRunner(MonitoringService monitoringService) {
        this.monitoringService = monitoringService;
    }


    /**
     * Runs after setter injection completes, so the null checks see the injected client and
     * interval. A missing one stops the bean from being created rather than failing later inside a
     * scheduled run.
     */
    @PostConstruct
    private void init() {
        Objects.requireNonNull(partnerServerRestClient, "PartnerServerRestClient must not be null");
        Objects.requireNonNull(monitoringInterval, "monitoringInterval must not be null");
    }


    @Scheduled(fixedRateString = "${spagetka.monitoring.monitoringInterval}")
    @Async
    public void scheduledMonitoringRunner() {
        if (internetConnectivityService.isPartnerWebAvailable()) {
            log.info("Monitoring data is started");
            MonitoringData data = monitoringService.createMonitoringData();
            // createMonitoringData is documented to never return null, so this branch only logs an
            // error and skips the send.
            if (data != null) {
                log.info("Sending monitoring data to PW");
                MonitoringDataDto monitoringDataDto = MonitoringDataMapper.toDto(data);
                partnerServerRestClient.sendMonitoringData(monitoringDataDto);
            } else {
                log.error("Monitoring data is null. Client gets null. Fix it");
            }
        } else {
            log.info("[MONITORING RUNNER] - Monitoring is not running - no connection to Partner Web or no internet");
        }
    }


    /**
     * Setter injection. Unlike the client, this field is not checked in init, so it must be wired
     * before the first scheduled run.
     */
    @Autowired
    public void setInternetConnectivityService(InternetConnectivityService internetConnectivityService) {
        this.internetConnectivityService = internetConnectivityService;
    }

    @Autowired
    public void setPartnerServerRestClient(PartnerServerRestClient partnerServerRestClient) {
        this.partnerServerRestClient = partnerServerRestClient;
    }

}
