/*
 * REST endpoints under /stockItems that list, fetch, create, replace and delete stock items
 * through StockItemService, converting between StockItemDTO and StockItem in both directions.
 * Every handler except delete passes the request headers and its work to the inherited
 * processRequest, which produces the response. Delete calls the inherited isValidRequest itself
 * and signals each outcome by throwing a ResponseStatusException. The controller holds no state of
 * its own beyond the injected service.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.StockItemDTO;
import cz.jalsanex.spagetka.models.StockItem;
import cz.jalsanex.spagetka.service.StockItemService;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@Tag(name = "Stock Items API", description = "Handles Stock Items operations")
@RestController
@RequestMapping("/stockItems")
public class StockItemController extends BaseRestController
{

   /**
    * Injected by Spring after construction, so it is null inside any code run from the
    * constructor.
    */
   @Autowired
   public StockItemService stockItemService;

   @ResponseBody
   @GetMapping
   @Operation(summary = "Returns all Stock Items")
   public ResponseEntity<List<StockItemDTO>> getAll(
        @RequestHeader Map<String, String> headers)
   {
      // Passes 0 as the threshold to the service's quantity filter, so items whose quantity is
      // zero or below are left out of the list.
      return processRequest(headers, () ->
              stockItemService.findAllWIthQuantityGreaterThan(0d)
              .stream()
              .map(StockItemDTO::new)
              .toList());
   }

   @Operation(summary = "Returns one Stock Item with specified ID")
   @ApiResponses(value = {
           @ApiResponse(responseCode = "200",
                   description = "OK",
                   content = @Content(schema = @Schema(implementation = StockItemDTO.class))),
           @ApiResponse(responseCode = "404",
                   description = "Not Found - The Stock Item with specified ID was not found",
                   content = @Content(schema = @Schema(implementation = ResponseStatusException.class)))
   })
   @GetMapping("/{id}")
   @ResponseBody
   public ResponseEntity<StockItemDTO> getOne(
        @RequestHeader Map<String, String> headers,
        @PathVariable String id)
   {
      // The existence check and the load are two separate service calls. A missing id becomes a
      // 404 thrown from inside the lambda, so it reaches processRequest as an exception rather
      // than as a value.
      return processRequest(headers, () -> {
         if (stockItemService.existsById(id))
         {
            return new StockItemDTO(stockItemService.findById(id));
         }
         else
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Stock Item with ID: " + id + " not found!");
      });
   }

   @PostMapping
   @Operation(summary = "Save one or multiple new Stock Items", description = "Both Array and Single object instance can be provided")
   @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
   @ResponseBody
   public ResponseEntity<List<StockItemDTO>> saveAll(@RequestHeader Map<String, String> headers,
                                  @RequestBody List<StockItemDTO> dtos)
   {
      return processRequest(headers, () -> {
         // Each DTO is converted in request order. An empty body list saves nothing and returns an
         // empty list.
         ArrayList<StockItem> categories = new ArrayList<>();
         for (StockItemDTO dto : dtos)
         {
            StockItem stockItem = new StockItem(dto);
            categories.add(stockItem);
         }
         // The whole converted list goes to the service in one saveAll call, after every
         // conversion has succeeded.
         stockItemService.saveAll(categories);
         // Returns the DTOs exactly as they arrived, not values read back after the save.
         return dtos;
      });
   }

   @PutMapping("/{id}")
   @ResponseBody
   @Operation(summary = "Replace one Stock Item with specified ID", description = "Updates existing or creates a new Stock Item in case none found with provided ID")
   public ResponseEntity<StockItemDTO> replaceOne(
        @RequestHeader Map<String, String> headers,
        @RequestBody StockItemDTO newItem,
        @PathVariable String id)
   {
      return processRequest(headers, () -> {
         // The path id overwrites any id in the body, so the saved entity always carries the id
         // from the URL.
         newItem.setId(id);
         stockItemService.save(new StockItem(newItem));
         return newItem;
      });
   }

   @Operation(summary = "Deletes one Stock item with specified ID")
   @ApiResponses(value = {
           @ApiResponse(responseCode = "200",
                   description = "OK"),
           @ApiResponse(responseCode = "404",
                   description = "Not Found - The Stock Item with specified ID was not found",
                   content = @Content(schema = @Schema(implementation = ResponseStatusException.class)))
   })
   @DeleteMapping("/{id}")
   public void deleteOne(
        @RequestHeader Map<String, String> headers,
        @PathVariable String id)
   {
      // The validity check runs first, so a request that fails it gets 403 even when the id does
      // not exist.
      if( isValidRequest(headers) )
      {
         if (stockItemService.existsById(id))
         {
            // A void handler with no exception thrown answers with an empty body and Spring's
            // default 200 status.
            stockItemService.deleteById(id);
         }
         else
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Stock Item with ID: " + id + " not found!");
      }
      else
      {
         throw new ResponseStatusException(HttpStatus.FORBIDDEN);
      }
   }
}
