/*
 * Exposes REST endpoints under /menuOptions that convert MenuOptionDTO request and response bodies
 * to and from MenuOption entities, which are stored and read through MenuOptionService. The list,
 * lookup, create and replace endpoints pass the request headers and a lambda to the inherited
 * processRequest, and that lambda does the service work. deleteOne returns void, so it calls
 * isValidRequest itself. Lookup and delete log any failure, then map EntityNotFoundException to
 * 404 and every other exception to 500. Create and replace send back the DTOs the client posted,
 * not the entities that were saved.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.MenuOptionDTO;
import cz.jalsanex.spagetka.models.MenuOption;
import cz.jalsanex.spagetka.service.MenuOptionService;
import cz.jalsanex.spagetka.utils.ExceptionHandler;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.persistence.EntityNotFoundException;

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
@RequestMapping("/menuOptions")
@Tag(name = "Menu Options API", description = "Handles Menu Options operations")
public class MenuOptionController extends BaseRestController {

    /**
     * Injected by Spring. Every endpoint below reaches the stored menu options only through this
     * service.
     */
    @Autowired
    public MenuOptionService menuOptionService;

    @GetMapping()
    @ResponseBody
    @Operation(summary = "Returns all Menu Options")
    public ResponseEntity<List<MenuOptionDTO>> getAll(@RequestHeader Map<String, String> headers) {
        // Maps each MenuOption returned by findAll to a MenuOptionDTO, so an empty store gives an
        // empty list, not an error. The lookup sits inside the supplier, so it runs only when
        // processRequest invokes it.
        return processRequest(headers, () -> menuOptionService.findAll().stream().map(MenuOptionDTO::new).toList());
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Menu Option with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK", content = {
                    @Content(schema = @Schema(implementation = MenuOptionDTO.class))}),
            @ApiResponse(responseCode = "404", description = "Not Found - The Menu Option with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public ResponseEntity<MenuOptionDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {
            try {
                return new MenuOptionDTO(menuOptionService.findById(id));
            } catch (Exception e) {
                // Any failure in findById or in the MenuOptionDTO constructor lands here and is
                // logged. Only an exception whose class is exactly EntityNotFoundException becomes
                // 404, so a subclass of it is reported as 500.
                ExceptionHandler.logException(e);
                if (e.getClass().equals(EntityNotFoundException.class)){
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Menu Option with specified ID was not found");
                } else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while getting the Menu Option!");
                }
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Menu Options", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<MenuOptionDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<MenuOptionDTO> dtos) {
        return processRequest(headers, () -> {
            // Every DTO is converted before saveAll is called. If one MenuOption constructor
            // throws, saveAll is never reached for the batch. An empty body passes an empty list
            // to saveAll and returns an empty list.
            ArrayList<MenuOption> menuOptions = new ArrayList<>();
            for (MenuOptionDTO dto : dtos) {
                MenuOption menuOption = new MenuOption(dto);
                menuOptions.add(menuOption);
            }
            menuOptionService.saveAll(menuOptions);
            // Returns the request DTOs unchanged rather than the saved MenuOption objects, so
            // nothing saveAll sets on the entities appears in the response.
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Menu Option with specified ID", description = "Updates existing or creates a new Menu Option in case none found with provided ID")
    public ResponseEntity<MenuOptionDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody MenuOptionDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // The path id overrides any id in the body. PUT /menuOptions/7 with a body id of 3
            // saves the option under 7, and the body returned also carries 7.
            newItem.setId(id);
            menuOptionService.save(new MenuOption(newItem));
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Menu Option with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Menu Option with specified ID was not found", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution", content = {
                    @Content(schema = @Schema(implementation = ResponseStatusException.class))})
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Because the method returns void it does not use processRequest. It checks isValidRequest
        // directly and answers 403, with no message, when that check fails.
        if (isValidRequest(headers)) {
            try {
                menuOptionService.deleteById(id);
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                // Uses the same mapping as getOne. Exactly EntityNotFoundException gives 404, any
                // other exception gives 500, and the exception is logged first in both cases.
                if (e.getClass().equals(EntityNotFoundException.class)){
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Menu Option with specified ID was not found");
                } else {
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Exception while deleting the Menu Option!");
                }
            }
        } else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
