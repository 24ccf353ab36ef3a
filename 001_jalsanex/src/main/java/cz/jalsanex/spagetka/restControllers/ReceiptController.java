/*
 * Serves /receipts endpoints that list, fetch, create, replace and delete receipts. It converts
 * between ReceiptDTO and the Receipt entity and stores data through ReceiptService. Listing
 * accepts optional from and to bounds and leaves the choice among the service's date-range queries
 * to DateRangeHandler. The read and write handlers return through the inherited processRequest
 * with the headers and a supplier, while delete checks isValidRequest directly. Fetch and delete
 * confirm the id with existsById first and report an unknown one as 404, with the id in the
 * message.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.ReceiptDTO;
import cz.jalsanex.spagetka.models.Receipt;
import cz.jalsanex.spagetka.service.ReceiptService;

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

@RestController
@RequestMapping("/receipts")
@Tag(name = "Receipts API", description = "Handles Receipts operations")
public class ReceiptController extends BaseRestController {

    /**
     * Spring injects this public field. It is the only path the handlers use to query or persist
     * receipts.
     */
    @Autowired
    public ReceiptService receiptService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Receipts")
    public ResponseEntity<List<ReceiptDTO>> getAll(@RequestHeader Map<String, String> headers,
                                                   @RequestParam(required = false, name = "fromDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String fromDateTimeString,
                                                   @RequestParam(required = false, name = "toDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String toDateTimeString) {

        // Both query parameters are optional, so either string may be null. The handler receives
        // both strings, four service queries and ReceiptDTO::new to convert each Receipt. Which
        // query runs for which mix of present and absent bounds is decided inside
        // DateRangeHandler.
        return processRequest(headers, () -> new DateRangeHandler<Receipt, ReceiptDTO>().handleDateRange(fromDateTimeString,
                toDateTimeString,
                receiptService::findAllFromDateTime,
                receiptService::findAllToDateTime,
                receiptService::findAllInDateTimeFrame,
                receiptService::findAll,
                ReceiptDTO::new));
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Receipt with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = ReceiptDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Receipt with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<ReceiptDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {

            // Checking existence first turns a missing id into a 404 here. For example, GET
            // /receipts/42 with no such receipt answers "Receipt with ID: 42 not found!". A found
            // id costs a second lookup in findById.
            if (receiptService.existsById(id)) {
                return new ReceiptDTO(receiptService.findById(id));
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Receipt with ID: " + id + " not found!");
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Receipts",
            description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<ReceiptDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<ReceiptDTO> dtos) {
        return processRequest(headers, () -> {
            // Entities come straight from the Receipt constructor, not from a service factory. All
            // are built before the single saveAll, so a constructor exception stops the request
            // before any receipt is passed to the service.
            ArrayList<Receipt> receipts = new ArrayList<>();
            for (ReceiptDTO dto : dtos) {
                Receipt receipt = new Receipt(dto);
                receipts.add(receipt);
            }
            receiptService.saveAll(receipts);
            // Returns the request's own DTO list, not the stored entities converted back. An empty
            // array produces an empty response.
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Receipt with specified ID",
            description = "Updates existing or creates a new Receipts in case none found with provided ID")
    public ResponseEntity<ReceiptDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody ReceiptDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // The path id overrides any id in the body before the entity is built, so the saved
            // receipt and the echoed DTO both carry the URL's id.
            newItem.setId(id);
            receiptService.save(new Receipt(newItem));
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Receipt with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Receipt with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Invalid headers are answered with 403 before any lookup, so the existence check runs
        // only for accepted requests.
        if (isValidRequest(headers)) {
            // Existence is checked up front, so an unknown id gets 404 here instead of being
            // passed to deleteById.
            if (receiptService.existsById(id)) {
                receiptService.deleteById(id);
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Receipt with ID: " + id + " not found!");
            }
        }
        else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
