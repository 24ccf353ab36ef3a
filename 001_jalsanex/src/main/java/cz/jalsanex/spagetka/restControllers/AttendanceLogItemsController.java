/*
 * Exposes REST endpoints under /attendanceLogs to list, fetch, create, replace and delete
 * attendance log items, converting between AttendanceLogItemDTO on the wire and AttendanceLogItem
 * entities passed to AttendanceLogItemsService. Every handler first checks the x-api-key header
 * through the inherited BaseRestController check. Four of them wrap their work in processRequest,
 * which answers a bad key with an empty 403, while deleteOne checks the key itself and throws.
 * Listing hands date filtering to DateRangeHandler, which calls exactly one of four service
 * queries depending on which bounds were supplied.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.AttendanceLogItemDTO;
import cz.jalsanex.spagetka.models.AttendanceLogItem;
import cz.jalsanex.spagetka.service.AttendanceLogItemsService;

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
@RequestMapping("/attendanceLogs")
@Tag(name = "AttendanceLogItems API", description = "Handles AttendanceLogItems operations")
public class AttendanceLogItemsController extends BaseRestController {

    /**
     * Injected by Spring into this public field; every handler here goes through it.
     */
    @Autowired
    public AttendanceLogItemsService attendanceLogItemService;

    /**
     * The bounds arrive as plain strings and are parsed later by FormatUtils.parseDateTime inside
     * DateRangeHandler. For example, only fromDateTime given calls findAllFromDateTime, both given
     * calls findAllInDateTimeFrame, and neither calls findAll.
     */
    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Attendance Log Items")
    public ResponseEntity<List<AttendanceLogItemDTO>> getAll(
            @RequestHeader Map<String, String> headers,
            @RequestParam(required = false, name = "fromDateTime")
            @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String fromDateTimeString,
            @RequestParam(required = false, name = "toDateTime")
            @DateTimeFormat(pattern = "dd.MM.yyyy'T'HH:mm:ss") String toDateTimeString) {
        // The method references supply the four queries and the DTO constructor; the handler runs
        // inside the supplier, so no query runs unless the key check passes.
        return processRequest(headers, () -> new DateRangeHandler<AttendanceLogItem, AttendanceLogItemDTO>()
                .handleDateRange(
                        fromDateTimeString,
                        toDateTimeString,
                        attendanceLogItemService::findAllFromDateTime,
                        attendanceLogItemService::findAllToDateTime,
                        attendanceLogItemService::findAllInDateTimeFrame,
                        attendanceLogItemService::findAll,
                        AttendanceLogItemDTO::new
                ));
    }

    /**
     * Answers 200 with the DTO, 404 through ResponseStatusException when the id is unknown, or an
     * empty 403 from processRequest when the key is wrong.
     */
    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Attendance Log Item with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                    @Content(schema = @Schema(implementation = AttendanceLogItemDTO.class))}),
            @ApiResponse(responseCode = "404", description = "Not Found - The Attendance Log Item with specified ID was not found", content =
            @Content(schema = @Schema(implementation = ResponseStatusException.class)))
    })
    public ResponseEntity<AttendanceLogItemDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {
            // Existence is checked before findById, so a missing id produces a 404 carrying the id
            // in its message.
            if (!attendanceLogItemService.existsById(id)) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Attendance Log Item with ID: " + id + " not found!");
            }
            return new AttendanceLogItemDTO(attendanceLogItemService.findById(id));
        });
    }

    /**
     * Converts each DTO to an entity, saves all of them in one service call, and returns the
     * incoming DTOs rather than the saved entities. An empty list gives an empty save and returns
     * an empty array.
     */
    @PostMapping
    @JsonFormat(with = {JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY})
    @ResponseBody
    @Operation(summary = "Save one or multiple new Attendance Log Items", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<AttendanceLogItemDTO>> saveAll(
            @RequestHeader Map<String, String> headers,
            @RequestBody List<AttendanceLogItemDTO> dtos
    ) {
        return processRequest(headers, () -> {
            // Collects the converted entities so the service receives them as a single batch.
            var categories = new ArrayList<AttendanceLogItem>();
            for (AttendanceLogItemDTO dto : dtos) {
                AttendanceLogItem attendanceLogItem = new AttendanceLogItem(dto);
                categories.add(attendanceLogItem);
            }
            // Saving happens only after every DTO has converted, so a failing conversion stops the
            // request before anything is saved.
            attendanceLogItemService.saveAll(categories);
            // Echoes the request DTOs unchanged, so fields set only during save do not appear in
            // the reply.
            return dtos;
        });
    }

    /**
     * The path id always wins over any id in the body, so PUT /attendanceLogs/abc writes item abc.
     * Whether this creates or updates is left to the service save.
     */
    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Attendance Log Item with specified ID",
               description = "Updates existing or creates a new Attendance Log Item in case none found with provided ID")
    public ResponseEntity<AttendanceLogItemDTO> replaceOne(
            @RequestHeader Map<String, String> headers,
            @RequestBody AttendanceLogItemDTO newItem,
            @PathVariable String id) {
        return processRequest(headers, () -> {
            // Set before the entity is built, so the entity is built from a DTO that already
            // carries the path id.
            newItem.setId(id);
            attendanceLogItemService.save(new AttendanceLogItem(newItem));
            // Returns the request DTO with its id overwritten, not a reloaded entity.
            return newItem;
        });
    }

    /**
     * Returns void, so it cannot use processRequest, which returns a ResponseEntity; it throws for
     * errors and answers 200 with no body on success.
     */
    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Attendance Log Item with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK", content = {}),
            @ApiResponse(responseCode = "404", description = "Not Found - The Attendance Log Item with specified ID was not found", content =
            @Content(schema = @Schema(implementation = ResponseStatusException.class)))
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // The key is checked before existence, so a caller with a bad key gets 403 whether or not
        // the id exists.
        if (!isValidRequest(headers)) throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        if (!attendanceLogItemService.existsById(id)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Attendance Log Item with ID: " + id + " not found!");
        }
        // Runs only after the existence check, so an unknown id is reported as 404 rather than
        // passed to deleteById.
        attendanceLogItemService.deleteById(id);
    }

}
