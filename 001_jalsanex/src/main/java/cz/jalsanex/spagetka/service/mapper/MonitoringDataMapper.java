/*
 * Converts the monitoring model into its transfer objects by copying each field. The kiosk stage
 * overload is reused for every element of the stage list, so one call maps the whole snapshot, and
 * a null input at either level yields null.
 */
package cz.jalsanex.spagetka.service.mapper;

import cz.jalsanex.spagetka.DTO.monitoring.KioskStageDto;
import cz.jalsanex.spagetka.DTO.monitoring.MonitoringDataDto;
import cz.jalsanex.spagetka.service.monitoring.model.KioskStage;
import cz.jalsanex.spagetka.service.monitoring.model.MonitoringData;

import java.util.List;
import java.util.stream.Collectors;

public class MonitoringDataMapper {

    /**
     * Copies the scalar fields one by one, then rebuilds the stage list by sending each stage
     * through the KioskStage overload below.
     */
    public static MonitoringDataDto toDto(MonitoringData data) {
        if (data == null) {
            return null;
        }
        MonitoringDataDto dto = new MonitoringDataDto();
        dto.setKioskName(data.getKioskName());
        dto.setTimestamp(data.getTimestamp());
        dto.setVersion(data.getVersion());
        dto.setUserLoggedIn(data.isUserLoggedIn());
        dto.setUserId(data.getUserId());
        dto.setConfirmedOrdersQuantity(data.getConfirmedOrdersQuantity());
        dto.setPendingOrdersQuantity(data.getPendingOrdersQuantity());
        // The stream keeps the source order, so the DTO's stages follow the cashier-first order in
        // which MonitoringService adds them, and a null element becomes a null entry.
        List<KioskStageDto> kioskStageDtos = data.getKioskStageList().stream()
                .map(MonitoringDataMapper::toDto)
                .collect(Collectors.toList());
        dto.setKioskStageList(kioskStageDtos);
        return dto;
    }

    /**
     * Copies the five stage fields into a new DTO.
     */
    public static KioskStageDto toDto(KioskStage stage) {
        if (stage == null) {
            return null;
        }
        KioskStageDto dto = new KioskStageDto();
        dto.setKioskStageName(stage.getKioskStageName());
        dto.setKioskName(stage.getKioskName());
        dto.setFreeSpaceMB(stage.getFreeSpaceMB());
        dto.setFreeSpaceInPercent(stage.getFreeSpaceInPercent());
        dto.setComputerIsReachable(stage.isComputerIsReachable());
        return dto;
    }
}
