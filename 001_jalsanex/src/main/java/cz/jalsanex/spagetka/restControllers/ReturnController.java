/*
 * Provides the /returns endpoints that list, fetch, bulk create, replace and delete returns.
 * Return entities and ReturnDTO objects are converted through their constructors, and storage goes
 * through ReturnService. All handlers except delete hand the headers and a supplier to the
 * inherited processRequest, which wraps the supplier's value in the ResponseEntity. Delete does
 * its own isValidRequest check and throws 403 on failure. Unknown ids are caught by an existsById
 * check before fetching or deleting and answered with 404.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.ReturnDTO;
import cz.jalsanex.spagetka.models.Return;
import cz.jalsanex.spagetka.service.ReturnService;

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

@RestController
@RequestMapping("/returns")
@Tag(name = "Returns API", description = "Handles Returns operations")
public class ReturnController extends BaseRestController {

    /**
     * Field-injected by Spring; every handler below reads and writes returns only through it.
     */
    @Autowired
    public ReturnService returnService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Returns")
    public ResponseEntity<List<ReturnDTO>> getAll(@RequestHeader Map<String, String> headers) {
        // Uses the service's getAll, not findAll as the other controllers do. It maps each Return
        // to a ReturnDTO in the service's order, giving an unmodifiable, possibly empty, list.
        return processRequest(headers, () -> returnService.getAll().stream().map(ReturnDTO::new).toList());
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Return with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = ReturnDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Return with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<ReturnDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {

            // Existence is confirmed before findById, so a missing id becomes a 404 such as
            // "Return with ID: 9 not found!" rather than reaching the lookup.
            if (returnService.existsById(id)) {
                return new ReturnDTO(returnService.findById(id));
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Return with ID: " + id + " not found!");
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Returns",
            description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<ReturnDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<ReturnDTO> dtos) {
        return processRequest(headers, () -> {
            // Each DTO is converted with the Return constructor and the whole batch is stored in
            // one saveAll call. A failing conversion stops the request before saveAll.
            ArrayList<Return> categories = new ArrayList<>();
            for (ReturnDTO dto : dtos) {
                Return returnObject = new Return(dto);
                categories.add(returnObject);
            }
            returnService.saveAll(categories);
            // Echoes the submitted DTOs rather than the stored entities; an empty input list
            // yields an empty response.
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Return with specified ID",
            description = "Updates existing or creates a new Return in case none found with provided ID")
    public ResponseEntity<ReturnDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody ReturnDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // The path id replaces any id sent in the body, so the entity saved and the DTO
            // returned both carry the URL's id.
            newItem.setId(id);
            returnService.save(new Return(newItem));
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Return with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Return with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Header validation runs before the existence check, so a rejected request receives 403
        // without any lookup.
        if (isValidRequest(headers)) {
            // Checking first means an unknown id gets 404 here and deleteById is called only for
            // existing ids.
            if (returnService.existsById(id)) {
                returnService.deleteById(id);
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Return with ID: " + id + " not found!");
            }
        }
        else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
