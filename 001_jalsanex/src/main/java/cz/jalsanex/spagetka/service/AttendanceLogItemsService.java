/*
 * Stores attendance log items and forwards each newly saved item to a partner server on a separate
 * thread. The date-range finders all narrow down to one repository query between two timestamps.
 * Open ends are filled with the current time or with a fixed constant start.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.AttendanceLogItemDTO;
import cz.jalsanex.spagetka.PartnerServerRestClient;
import cz.jalsanex.spagetka.models.AttendanceLogItem;
import cz.jalsanex.spagetka.repository.AttendanceLogItemsRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttendanceLogItemsService
{
   @Autowired
   AttendanceLogItemsRepository attendanceLogItemsRepository;

   /**
    * Set only by the autowired constructor. The no-argument constructor leaves it unset.
    */
   private PartnerServerRestClient partnerServerRestClient;

   public AttendanceLogItemsService()
   {
   }

   @Autowired
   public AttendanceLogItemsService(PartnerServerRestClient partnerServerRestClient)
   {
      this.partnerServerRestClient = partnerServerRestClient;
   }

   public List<AttendanceLogItem> findAll()
   {
      return attendanceLogItemsRepository.findAll();
   }

   public AttendanceLogItem findById(String id)
   {
      // Optional.get throws NoSuchElementException when no item has this id.
      return attendanceLogItemsRepository.findById(id).get();
   }

   public void saveAll(List<AttendanceLogItem> attendanceLogItems)
   {
      // Persisting comes first, and only then is the partner send started.
      attendanceLogItemsRepository.saveAll(attendanceLogItems);

      // The send runs on a fresh thread, so the caller does not wait for it and any failure there
      // never reaches the caller. The DTOs are built inside that thread.
      new Thread(() -> partnerServerRestClient.sendAttendanceLogItems(
              attendanceLogItems.stream()
                      .map(AttendanceLogItemDTO::new)
                      .toList()))
              .start();
   }

   public void save(AttendanceLogItem attendanceLogItem)
   {
      attendanceLogItemsRepository.save(attendanceLogItem);

      new Thread(() -> partnerServerRestClient.sendAttendanceLogItem(
              new AttendanceLogItemDTO(attendanceLogItem)))
              .start();
   }

   public boolean existsById(String id)
   {
      return attendanceLogItemsRepository.existsById(id);
   }

   public void deleteById(String id)
   {
      attendanceLogItemsRepository.deleteById(id);
   }

   public List<AttendanceLogItem> findAllFromDateTime( LocalDateTime fromDateTime )
   {
      // The upper bound is the current time at the moment of the call.
      return findAllInDateTimeFrame(fromDateTime, LocalDateTime.now());
   }

   public List<AttendanceLogItem> findAllToDateTime( LocalDateTime toDateTime )
   {
      // The lower bound is a fixed constant parsed on every call.
      return findAllInDateTimeFrame(
              LocalDateTime.parse("2024-01-01T00:00:00"),
              toDateTime);
   }

   public List<AttendanceLogItem> findAllInDateTimeFrame (LocalDateTime fromDateTime, LocalDateTime toDateTime)
   {
      // Whether each bound is inclusive depends on the repository query.
      return attendanceLogItemsRepository.findAttendanceItemsBetweenDateTimes(
              fromDateTime,
              toDateTime);
   }
}
