/*
 * Spring service over the kiosk info repository: saves, listing, lookup and deletion by string id,
 * plus fetching the newest record. Each single-record read or delete throws
 * EntityNotFoundException when nothing matches, instead of returning null.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.KioskInfo;
import cz.jalsanex.spagetka.repository.KioskInfoRepository;

import jakarta.persistence.EntityNotFoundException;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KioskInfoService {

    @Autowired
    private KioskInfoRepository kioskInfoRepository;

    public void saveAll(List<KioskInfo> kioskInfo) {
        kioskInfoRepository.saveAll(kioskInfo);
    }

    public List<KioskInfo> findAll() {
        return kioskInfoRepository.findAll();
    }

    public KioskInfo findById(String id) {
        if (kioskInfoRepository.findById(id).isPresent()) {
            return kioskInfoRepository.findById(id).get();
        } else {
            throw new EntityNotFoundException("[KioskInfoService] - KioskInfo with ID: " + id + "was not found. (E-154)");
        }
    }

    public void save(KioskInfo kioskInfo) {
        kioskInfoRepository.save(kioskInfo);
    }

    /**
     * Presence is checked before deleting, so an unknown id throws.
     */
    public void deleteById(String id) {
        if (kioskInfoRepository.findById(id).isPresent()) {
            kioskInfoRepository.deleteById(id);
        } else {
            throw new EntityNotFoundException("[KioskInfoService] - KioskInfo with ID: " + id + "was not found. (E-154)");
        }
    }

    /**
     * Takes the single record with the greatest id under descending sort, so it is the newest only
     * as long as ids grow with insertion; an empty table throws.
     */
    public KioskInfo findLatest() {
        Optional<KioskInfo> optional = kioskInfoRepository.findTopByOrderByIdDesc();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            throw new EntityNotFoundException("[KioskInfoService] - Latest KioskInfo was not found. (E-154)");
        }
    }
}
