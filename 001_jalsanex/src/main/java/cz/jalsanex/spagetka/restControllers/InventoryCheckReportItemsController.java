/*
 * Read-only endpoints for inventory check report items under /inventoryCheckReports, converting
 * each InventoryCheckReportItem into an InventoryCheckReportItemDTO. The list endpoint takes two
 * optional date-time strings. It passes them, together with four service lookups and the DTO
 * constructor, to DateRangeHandler.handleDateRange, and processRequest receives that call's
 * result. The single-item endpoint confirms that the id exists before loading it and reports an
 * unknown id as 404. Both endpoints run inside processRequest with the request headers.
 */
package cz.jalsanex.spagetka.restControllers;

import cz.jalsanex.spagetka.DTO.InventoryCheckReportItemDTO;
import cz.jalsanex.spagetka.models.InventoryCheckReportItem;
import cz.jalsanex.spagetka.service.InventoryCheckReportItemsService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/inventoryCheckReports")
@Tag(name = "InventoryCheckReportItems API", description = "Handles InventoryCheckReportItems operations" )
public class InventoryCheckReportItemsController extends BaseRestController {

    /**
     * Public, field-injected service that supplies every lookup used below.
     */
    @Autowired
    public InventoryCheckReportItemsService inventoryCheckReportItemsService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Inventory Check Report Items")
    public ResponseEntity<List<InventoryCheckReportItemDTO>> getAll(@RequestHeader Map<String, String> headers, @RequestParam(required = false, name = "fromDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String fromDateTimeString, @RequestParam(required = false, name = "toDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss")String toDateTimeString) {
        // A new handler typed to entity and DTO is built for each request. Its arguments are
        // positional, so the order of the two strings, the four method references and the
        // constructor reference must match handleDateRange's parameter list.
        return processRequest(
                headers,
                () -> new DateRangeHandler<InventoryCheckReportItem, InventoryCheckReportItemDTO>().handleDateRange(
                        fromDateTimeString,
                        toDateTimeString,
                        inventoryCheckReportItemsService::findAllNonZeroFromDateTime,
                        inventoryCheckReportItemsService::findAllNonZeroToDateTime,
                        inventoryCheckReportItemsService::findAllNonZeroInDateTimeFrame,
                        inventoryCheckReportItemsService::findAllNonZero,
                        InventoryCheckReportItemDTO::new)
        );
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Inventory Check Report Item with specified ID")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = InventoryCheckReportItemDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Inventory Check Report Item with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<InventoryCheckReportItemDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(
                headers,
                () -> {
                    // Existence is checked first, so an unknown id returns 404 with the id in the
                    // message, and findById is only called for ids that passed the check.
                    if(inventoryCheckReportItemsService.existsById(id)){
                        return new InventoryCheckReportItemDTO(inventoryCheckReportItemsService.findById(id));
                    }else{
                        throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Inventory Check Report Item with ID: " + id + " not found!");
                    }
                }
        );
    }


}
