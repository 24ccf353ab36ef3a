/*
 * Builds a MonitoringData snapshot of the kiosk. It gathers the kiosk name, timestamp, logged-in
 * user and today's order counts, and one KioskStage per computer, filled with disk space and
 * reachability. The cashier computer is queried over SSH first, and its reachability decides
 * whether the remaining computers are queried or all marked unreachable. The kiosk name must be
 * set before setInfoAboutComputers runs, because every stage copies it from the data object.
 */
package cz.jalsanex.spagetka.service.monitoring;

import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;
import cz.jalsanex.spagetka.models.enums.ORDER_STATUS;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.computer_command_service.SshCommandExecutor;
import cz.jalsanex.spagetka.service.computer_command_service.model.CommandExecutorResult;
import cz.jalsanex.spagetka.service.monitoring.model.KioskStage;
import cz.jalsanex.spagetka.service.monitoring.model.MonitoringData;
import cz.jalsanex.spagetka.service.monitoring.service.CashierActiveConfigService;
import cz.jalsanex.spagetka.utils.appmetadata.AppMetadataUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitoringService {

    private static final Logger log = LoggerFactory.getLogger(MonitoringService.class);

    private final CashierActiveConfigService cashierActiveConfigService;
    private final OrderService orderService;
    private final SshCommandExecutor sshCommandExecutor;

    @Autowired
    public MonitoringService(CashierActiveConfigService cashierActiveConfigService, OrderService orderService, SshCommandExecutor sshCommandExecutor) {
        this.cashierActiveConfigService = cashierActiveConfigService;
        this.orderService = orderService;
        this.sshCommandExecutor = sshCommandExecutor;
    }

    /**
     * Vytvori instanci objektu obsahujici veskere monitojovaci data kiosku
     *
     * @return instance MonitoringData - objekt nikdy neni null, informace jsou naplnene podle dostupnosti pocitace a jeho dat
     */
    public MonitoringData createMonitoringData() {
        // The kiosk name goes in first because createKioskStage reads it back through
        // data.getKioskName() for every stage.
        MonitoringData data = new MonitoringData();
        data.setKioskName(cashierActiveConfigService.getKioskName());
        data.setTimestamp(System.currentTimeMillis());
        // The config service writes the login state and user id directly into the passed data
        // object.
        cashierActiveConfigService.serLoggedUserForKioskStage(data);
        data.setConfirmedOrdersQuantity(orderService.countAllOrdersByTodayAndOrdersStatusList(List.of(ORDER_STATUS.CONFIRMED)));
        // Pending is one count over two statuses, for example 3 waiting for pickup plus 2 waiting
        // for delivery gives 5. Confirmed orders are counted separately above.
        data.setPendingOrdersQuantity(orderService.countAllOrdersByTodayAndOrdersStatusList(List.of(ORDER_STATUS.WAITING_FOR_PICKUP, ORDER_STATUS.WAITING_FOR_DELIVERY)));
        setInfoAboutComputers(data);
        data.setVersion(AppMetadataUtil.getAppVersionNumber());
        log.debug(data.toString());
        return data;
    }

    /**
     * Turns one SSH command result into a stage. The stage name comes from the result's computer,
     * and the reachability and free space values are copied as they are.
     */
    private KioskStage createKioskStage(String kioskName, CommandExecutorResult commandExecutorResult) {
        KioskStage kioskStage = new KioskStage();
        kioskStage.setKioskName(kioskName);
        kioskStage.setKioskStageName(commandExecutorResult.getComputer().getName());
        kioskStage.setComputerIsReachable(commandExecutorResult.isComputerIsReachable());
        kioskStage.setFreeSpaceMB(commandExecutorResult.getFreeSpaceMB());
        kioskStage.setFreeSpaceInPercent(commandExecutorResult.getFreeSpaceInPercent());
        log.debug(kioskStage.toString());
        return kioskStage;
    }

    /**
     * Always adds the cashier stage first, then one stage for every other COMPUTER constant, in
     * enum declaration order. With CASHIER plus three other constants, the data ends up with four
     * stages in either branch.
     */
    private void setInfoAboutComputers(MonitoringData data) {
        CommandExecutorResult cashierCommandExecutorResult = sshCommandExecutor.getFreeSpaceInMBInformation(COMPUTER.CASHIER, COMPUTER_MANAGEMENT_ACTION.DISK_USAGE_SYNC_CMD);
        data.addKioskStage(createKioskStage(data.getKioskName(), cashierCommandExecutorResult));
        //pri "dobrem chodu" je dostupnost pokladniho pocitace true
        if (cashierCommandExecutorResult.isComputerIsReachable()) {
            // The other computers are queried only when the cashier answered, each with its own
            // SSH disk usage command.
            for (COMPUTER computer : COMPUTER.values()) {
               if(computer != COMPUTER.CASHIER) {
                   System.out.println(computer);
                   CommandExecutorResult commandExecutorResult = this.sshCommandExecutor.getFreeSpaceInMBInformation(computer, COMPUTER_MANAGEMENT_ACTION.DISK_USAGE_SYNC_CMD);
                   data.addKioskStage(createKioskStage(data.getKioskName(), commandExecutorResult));
               }
            }
        } else {
            log.warn("[COMPUTER] - cashier computer is not available - all remote computers will have value 'false' for field computerIsReachable");
            //kdyz je pokladni pocitac nedostupny, neni mozne zjistit dostupnost zbytku pocitacu - vsechny se oznaci jako nedostupne
            for (COMPUTER computer : COMPUTER.values()) {
                if(computer != COMPUTER.CASHIER) {
                    CommandExecutorResult commandExecutorResult = new CommandExecutorResult(computer, COMPUTER_MANAGEMENT_ACTION.DISK_USAGE_SYNC_CMD);
                    // Only reachability is set explicitly. The free space values are whatever the
                    // CommandExecutorResult constructor leaves in them.
                    commandExecutorResult.setComputerIsReachable(false);
                    data.addKioskStage(createKioskStage(data.getKioskName(), commandExecutorResult));
               }
            }
        }
    }
}
