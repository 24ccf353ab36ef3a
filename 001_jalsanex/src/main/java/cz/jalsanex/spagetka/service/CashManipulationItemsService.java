/*
 * Stores cash manipulation records and totals their amounts for a calendar day. Unlike the sibling
 * services, findAll returns DTOs rather than entities. Today's total delegates to the per-date
 * total, which queries the repository for the day's range and sums the amounts.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.DTO.CashManipulationItemDTO;
import cz.jalsanex.spagetka.models.CashManipulationItem;
import cz.jalsanex.spagetka.repository.CashManipulationItemsRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CashManipulationItemsService
{
   @Autowired
   CashManipulationItemsRepository cashManipulationItemsRepository;

   public List<CashManipulationItemDTO> findAll()
   {
      return cashManipulationItemsRepository.findAll().stream().map(CashManipulationItemDTO::new).toList();
   }

   public CashManipulationItem findById(String id)
   {
      // Optional.get throws NoSuchElementException for an unknown id.
      return cashManipulationItemsRepository.findById(id).get();
   }

   public void saveAll(List<CashManipulationItem> cashManipulationItems)
   {
      cashManipulationItemsRepository.saveAll(cashManipulationItems);
   }

   public void save(CashManipulationItem cashManipulationItem)
   {
      cashManipulationItemsRepository.save(cashManipulationItem);
   }

   public boolean existsById(String id)
   {
      return cashManipulationItemsRepository.existsById(id);
   }

   public void deleteById(String id)
   {
      cashManipulationItemsRepository.deleteById(id);
   }

   public Double getCashManipulationsForToday()
   {
      // Uses the system default clock and time zone to decide what day today is.
      return getCashManipulationsForDate(LocalDate.now());
   }

   public Double getCashManipulationsForDate(LocalDate day )
   {
      // For example, a day d gives start d 00:00:00 and end d 23:59:59.999999999.
      LocalDateTime start = day.atStartOfDay();
      // The range runs from the day's 00:00:00 to the last instant before the next midnight.
      LocalDateTime end = day.plusDays(1).atStartOfDay().minusNanos(1);
      List<CashManipulationItem> cashManipulations = cashManipulationItemsRepository.findCashManipulationsBetweenDates(start, end);

      // Adds up the amounts as they are stored. With no records the result is 0.0, never null.
      return cashManipulations.stream().mapToDouble(CashManipulationItem::getAmount).sum();
   }

}
