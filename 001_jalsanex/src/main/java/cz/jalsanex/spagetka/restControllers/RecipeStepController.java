/*
 * Handles the /recipeSteps endpoints for listing, fetching, bulk creating, replacing and deleting
 * recipe steps. RecipeStep entities and RecipeStepDTO objects are mapped into each other through
 * their constructors, and storage goes through RecipeStepService. Every handler except delete
 * returns through the inherited processRequest, given the headers and a supplier whose value
 * becomes the response body. Delete validates the headers with isValidRequest and throws 403
 * itself. Fetch and delete confirm the id with existsById first and throw 404 when it is absent.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.RecipeStepDTO;
import cz.jalsanex.spagetka.models.RecipeStep;
import cz.jalsanex.spagetka.service.RecipeStepService;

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
@RequestMapping("/recipeSteps")
@Tag(name = "Recipe Steps API", description = "Handles Recipes Steps operations")
public class RecipeStepController extends BaseRestController {

    /**
     * Spring injects the service into this public field; no handler touches storage any other way.
     */
    @Autowired
    public RecipeStepService recipeStepService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Recipe Steps")
    public ResponseEntity<List<RecipeStepDTO>> getAll(@RequestHeader Map<String, String> headers) {
        // Converts every stored step to a DTO in the order findAll returns them. toList gives an
        // unmodifiable list, which is empty when no steps exist.
        return processRequest(headers, () -> recipeStepService.findAll().stream().map(RecipeStepDTO::new).toList());
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Recipe Step with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = RecipeStepDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Recipe Step with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<RecipeStepDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(headers, () -> {

            // A missing id never reaches findById. It is answered with a 404 naming the id, for
            // example "Recipe Step with ID: 5 not found!".
            if (recipeStepService.existsById(id)) {
                return new RecipeStepDTO(recipeStepService.findById(id));
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Recipe Step with ID: " + id + " not found!");
            }
        });
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Recipe Steps",
            description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<RecipeStepDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<RecipeStepDTO> dtos) {
        return processRequest(headers, () -> {
            // Every DTO is turned into an entity before the single saveAll call. An exception
            // while building one ends the request before anything is passed to the service.
            ArrayList<RecipeStep> categories = new ArrayList<>();
            for (RecipeStepDTO dto : dtos) {
                RecipeStep recipeStep = new RecipeStep(dto);
                categories.add(recipeStep);
            }
            recipeStepService.saveAll(categories);
            // The response is the request list itself, so an empty array in gives an empty array
            // out after an empty saveAll.
            return dtos;
        });
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Recipe Step with specified ID",
            description = "Updates existing or creates a new Recipe Step in case none found with provided ID")
    public ResponseEntity<RecipeStepDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody RecipeStepDTO newItem, @PathVariable String id) {
        return processRequest(headers, () -> {
            // Writing the path id into the DTO first lets the URL decide which step is replaced,
            // whatever id the body held.
            newItem.setId(id);
            recipeStepService.save(new RecipeStep(newItem));
            // The returned DTO is the request body as modified, so it carries the path id.
            return newItem;
        });
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Recipe Step with specified ID")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Recipe Step with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Headers are validated before the existence check, so a rejected request gets 403 even
        // for an id that does not exist.
        if (isValidRequest(headers)) {
            // The existence test comes first, so deleteById is called only for ids the service
            // reports as present.
            if (recipeStepService.existsById(id)) {
                recipeStepService.deleteById(id);
            }
            else {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Recipe Step with ID: " + id + " not found!");
            }
        }
        else {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
