/*
 * Serves /orders endpoints that convert OrderDTO bodies to Order entities and back, with storage
 * and creation handled by OrderService. Listing takes two optional date-time bounds and passes
 * them, together with four OrderService lookups, to a new DateRangeHandler that returns the orders
 * as DTOs. POST and PUT first write a pretty-printed JSON copy of the bound request body to a
 * timestamped file, and only then hand the work to the inherited processRequest. A failure while
 * writing that copy is logged and does not stop the request. Lookup and delete log errors, map
 * EntityNotFoundException to 404 and map other exceptions to 500.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.jalsanex.spagetka.DTO.OrderDTO;
import cz.jalsanex.spagetka.models.Order;
import cz.jalsanex.spagetka.service.OrderService;
import cz.jalsanex.spagetka.service.ReceiptService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;
import cz.jalsanex.spagetka.utils.FormatUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.persistence.EntityNotFoundException;
import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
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
@RequestMapping("/orders")
@Tag(name = "Orders API", description = "Handles Orders operations")
public class OrderController extends BaseRestController {

    /**
     * Injected by Spring. All order reads, creation and deletion in this controller go through
     * this service.
     */
    @Autowired
    public OrderService orderService;

    @Autowired
    public ReceiptService receiptService;


    @GetMapping()
    @ResponseBody
    @Operation(summary = "Returns all Orders")
    public ResponseEntity<List<OrderDTO>> getAll(@RequestHeader Map<String, String> headers,
                                                 @RequestParam(required = false, name = "fromDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String fromDateTimeString,
                                                 @RequestParam(required = false, name = "toDateTime") @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String toDateTimeString) {
        // Both parameters are optional, so either string is null when its parameter is absent. The
        // expected pattern puts the day first and a literal T before the time. The handler
        // receives the from-only, to-only, both-bounds and unbounded lookups plus OrderDTO::new;
        // any parsing of the strings and the choice of lookup happen inside DateRangeHandler. A
        // fresh handler is built for each call.
        return processRequest(headers, () -> new DateRangeHandler<Order, OrderDTO>().handleDateRange(
                fromDateTimeString,
                toDateTimeString,
                orderService::findAllFromDateTime,
                orderService::findAllToDateTime,
                orderService::findAllInDateTimeFrame,
                orderService::findAll,
                OrderDTO::new));
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Order with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                    @Content(schema = @Schema(implementation = OrderDTO.class))}),
            @ApiResponse(responseCode = "404", description = "Not Found - The Order with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public ResponseEntity<OrderDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {
            try {
                // Only the exact class EntityNotFoundException (findById's answer to an unknown id)
                // maps to 404. Any other exception, including a subclass, becomes 500, and the
                // exception is logged first in both cases.
                return new OrderDTO(orderService.findById(id));
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                if (e.getClass().equals(EntityNotFoundException.class)){
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Order with specified ID was not found");
                } else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while getting the order!");
                }
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Orders", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<OrderDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<OrderDTO> dtos, HttpServletRequest request) {
        System.out.println("[WOLT-DEBUG] Order 2 received");

        try {
            System.out.println("[WOLT-DEBUG] Creating file");
            // A new ObjectMapper serialises the DTO list after binding, so the file holds the body
            // as read into OrderDTO, not the raw bytes the client sent. The file name is
            // orders_POST_ followed by the current time from FormatUtils.formatDateTimeWithSeconds
            // and then .json.
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonString = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(dtos);
            saveRequestBodyToFile(jsonString,"orders_POST_" + FormatUtils.formatDateTimeWithSeconds(LocalDateTime.now()) + ".json");
            System.out.println("[WOLT-DEBUG] Created file");
        } catch (Exception e) {
            System.out.println("[WOLT-DEBUG] Handling exception");
            ExceptionHandler.logException(e);
        }
        return processRequest(headers, () -> {
            System.out.println("[WOLT-DEBUG] Processing request");
            // Every DTO becomes an Order before createAll runs, and the false flag is passed
            // through as it is. The response is built from the orders that createAll returns, not
            // from the request DTOs.
            List<Order> updatedOrders = orderService.createAll(dtos.stream().map(Order::new).toList(), false);
            System.out.println("[WOLT-DEBUG] Created orders - returning");
            return updatedOrders.stream().map(OrderDTO::new).toList();
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Order with specified ID", description = "Updates existing or creates a new Order in case none found with provided ID")
    public ResponseEntity<OrderDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody OrderDTO newItem, @PathVariable String id, HttpServletRequest request) {
        System.out.println("Order 3 received");
        try {
            // Makes the same file copy as saveAll, with an orders_PUT_ prefix. Errors are logged
            // and the request still goes ahead.
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonString = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(newItem);
            saveRequestBodyToFile(jsonString,"orders_PUT_" + FormatUtils.formatDateTimeWithSeconds(LocalDateTime.now()) + ".json");
        } catch (Exception e) {
            ExceptionHandler.logException(e);
        }
        return processRequest(headers, () -> {
            // The path id replaces any id in the body before the DTO is converted. The order goes
            // through createNew with false, not a plain save. Only the order number of the
            // returned order is copied back, so the response is the request body plus that number,
            // and no other field of the returned order appears in it.
            newItem.setId(id);
            Order orderWithNumber = orderService.createNew(new Order(newItem), false);
            newItem.setOrderNumber(orderWithNumber.getOrderNumber());
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Order with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Order with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Because the method returns void, the header check happens here through isValidRequest,
        // with 403 when it fails. Otherwise, errors from deleteById are logged, then exactly
        // EntityNotFoundException gives 404 and anything else gives 500.
        if (isValidRequest(headers)) {
            try {
                orderService.deleteById(id);
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                if (e.getClass().equals(EntityNotFoundException.class)){
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Order with specified ID was not found");
                } else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while deleting the order!");
                }
            }
        } else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
