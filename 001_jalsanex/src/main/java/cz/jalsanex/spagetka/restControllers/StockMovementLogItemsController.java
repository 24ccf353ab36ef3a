/*
 * REST endpoints under /stockMovementLogs that list, fetch, create, replace and delete stock
 * movement log items through StockMovementLogItemsService, mapping between StockMovementLogItemDTO
 * and StockMovementLogItem. The list endpoint accepts optional from and to strings and passes them
 * to a generic DateRangeHandler, together with the service's finder methods and the DTO
 * constructor. Every other read and write goes through the inherited processRequest with the
 * request headers. Delete checks the inherited isValidRequest directly and throws 403 or 404 as a
 * ResponseStatusException.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.StockMovementLogItemDTO;
import cz.jalsanex.spagetka.models.StockMovementLogItem;
import cz.jalsanex.spagetka.service.StockMovementLogItemsService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@Tag(name = "Stock Movement Logs API", description = "Handles Stock Movement Logs operations")
@RestController
@RequestMapping("/stockMovementLogs")
public class StockMovementLogItemsController extends BaseRestController
{
   /**
    * Injected by Spring through field injection. All of the method references below are bound to
    * this instance.
    */
   @Autowired
   public StockMovementLogItemsService stockMovementLogItemService;


   @GetMapping
   @ResponseBody
   @Operation(summary = "Returns all Stock Movement Log Items")
   public ResponseEntity<List<StockMovementLogItemDTO>> getAll(@RequestHeader Map<String, String> headers,
                                                               @RequestParam(required = false, name = "fromDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String fromDateTimeString ,
                                                               @RequestParam(required = false, name = "toDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String toDateTimeString)
   {
      // The handler receives four finders, named for the from-only, to-only, both-bounds and
      // unbounded cases, plus the DTO constructor for converting each result. Which finder runs
      // for which mix of missing bounds is decided inside the handler. A new handler is built on
      // every request.
      return processRequest(headers, () -> new DateRangeHandler<StockMovementLogItem, StockMovementLogItemDTO>()
              .handleDateRange(fromDateTimeString, toDateTimeString,
                      stockMovementLogItemService::findAllFromDateTime,
                      stockMovementLogItemService::findAllToDateTime,
                      stockMovementLogItemService::findAllInDateTimeFrame,
                      stockMovementLogItemService::findAll,
                      StockMovementLogItemDTO::new));
   }

   @GetMapping("/{id}")
   @ResponseBody
   @Operation(summary = "Returns one Stock Movement Log item with specified ID")
   @ApiResponses(value = {
           @ApiResponse(responseCode = "200",
                   description = "OK",
                   content = @Content(schema = @Schema(implementation = StockMovementLogItemDTO.class))),
           @ApiResponse(responseCode = "404",
                   description = "Not Found - The Stock Movement Log Item with specified ID was not found",
                   content = @Content(schema = @Schema(implementation = ResponseStatusException.class)))
   })
   public ResponseEntity<StockMovementLogItemDTO> getOne(@RequestHeader Map<String, String> headers,
                                                         @PathVariable String id)
   {
      return processRequest(headers, () -> {
         // The item is checked with existsById and then loaded with a second call. An unknown id
         // is turned into a 404 carrying the id in its message.
         if (stockMovementLogItemService.existsById(id))
         {
            return new StockMovementLogItemDTO(stockMovementLogItemService.findById(id));
         }
         else
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Stock Movement Log Item with ID: " + id + " not found!");
      });
   }

   @PostMapping
   @Operation(summary = "Save one or multiple new Stock Movement Log Items", description = "Both Array and Single object instance can be provided")
   @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
   @ResponseBody
   public ResponseEntity<List<StockMovementLogItemDTO>> saveAll(@RequestHeader Map<String, String> headers,
                                                                @RequestBody List<StockMovementLogItemDTO> dtos)
   {
      return processRequest(headers, () -> {
         // The DTOs are converted one by one in request order before anything is stored, so a
         // failed conversion saves none of them.
         ArrayList<StockMovementLogItem> categories = new ArrayList<>();
         for (StockMovementLogItemDTO dto : dtos)
         {
            StockMovementLogItem stockMovementLogItem = new StockMovementLogItem(dto);
            categories.add(stockMovementLogItem);
         }
         // The service persists all converted items with a single saveAll call.
         stockMovementLogItemService.saveAll(categories);
         // The response echoes the request DTOs unchanged, not the stored entities.
         return dtos;
      });
   }

   @PutMapping("/{id}")
   @ResponseBody
   @Operation(summary = "Replace one Stock Movement Log Item with specified ID", description = "Updates existing or creates a new Stock Movement Log Item in case none found with provided ID")
   public ResponseEntity<StockMovementLogItemDTO> replaceOne(@RequestHeader Map<String, String> headers,
                                                             @RequestBody StockMovementLogItemDTO newItem,
                                                             @PathVariable String id)
   {
      return processRequest(headers, () -> {
         // The id in the URL always wins over any id in the body.
         newItem.setId(id);
         // One save call covers both cases, replacing the entity stored under that id or creating
         // a new one.
         stockMovementLogItemService.save(new StockMovementLogItem(newItem));
         return newItem;
      });
   }

   @Operation(summary = "Deletes one Stock Movement Log item with specified ID")
   @ApiResponses(value = {
           @ApiResponse(responseCode = "200",
                   description = "OK"),
           @ApiResponse(responseCode = "404",
                   description = "Not Found - The Stock Movement Log Item with specified ID was not found",
                   content = @Content(schema = @Schema(implementation = ResponseStatusException.class)))
   })
   @DeleteMapping("/{id}")
   public void deleteOne(@RequestHeader Map<String, String> headers,
                         @PathVariable String id)
   {
      // Header validation comes before the existence check, so an invalid request is refused with
      // 403 without looking up the id.
      if( isValidRequest(headers) )
      {
         if (stockMovementLogItemService.existsById(id))
         {
            // On success the void handler returns an empty 200 response.
            stockMovementLogItemService.deleteById(id);
         }
         else
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Stock Movement Log Item with ID: " + id + " not found!");
      }
      else
      {
         throw new ResponseStatusException(HttpStatus.FORBIDDEN);
      }
   }
}
