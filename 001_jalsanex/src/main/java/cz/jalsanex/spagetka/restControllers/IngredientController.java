/*
 * Serves create, read, replace and delete for ingredients under /ingredients with String ids,
 * turning Ingredient entities into IngredientDTO objects and back through IngredientService.
 * Handlers pass a lambda and the request headers to processRequest from BaseRestController.
 * deleteOne checks the headers with isValidRequest directly and answers 403 on failure. Missing
 * ids are detected up front with existsById and reported as 404 with the id in the message, rather
 * than by catching exceptions from the service.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.IngredientDTO;
import cz.jalsanex.spagetka.models.Ingredient;
import cz.jalsanex.spagetka.service.IngredientService;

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
@RequestMapping("/ingredients")
@Tag(name = "Ingredients API", description = "Handles Ingredients operations" )
public class IngredientController extends BaseRestController {

    /**
     * Public and field-injected; all handlers go through this single service instance.
     */
    @Autowired
    public IngredientService ingredientService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Ingredients")
    public ResponseEntity<List<IngredientDTO>> getAll(@RequestHeader Map<String, String> headers) {
        return processRequest(
                headers,
                () -> ingredientService.findAll().stream().map(IngredientDTO::new).toList()
        );
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Ingredient with specified ID")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = IngredientDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Ingredient with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<IngredientDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        return processRequest(
                headers,
                () -> {
                    // Two service calls: existence is checked first, so findById is only reached
                    // for an id that passed the check, and the 404 is raised here.
                    if(ingredientService.existsById(id)){
                        return new IngredientDTO(ingredientService.findById(id));
                    }else{
                        // The message embeds the raw path value, e.g. id abc gives "Ingredient
                        // with ID: abc not found!".
                        throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Ingredient with ID: " + id + " not found!");
                    }
                }
        );
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Ingredients", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<IngredientDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<IngredientDTO> dtos) {
        return processRequest(
                headers,
                () -> {
                    // Every DTO is converted before the single saveAll call, so if createFromDto
                    // fails on any element, saveAll is not reached.
                    ArrayList<Ingredient> categories = new ArrayList<>();
                    for(IngredientDTO dto : dtos){
                        Ingredient ingredient = ingredientService.createFromDto(dto);
                        categories.add(ingredient);
                    }
                    ingredientService.saveAll(categories);
                    // Responds with the incoming DTOs, not with data read back after saving.
                    return dtos;
                }
        );
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Ingredient with specified ID", description = "Updates existing or creates a new Ingredient in case none found with provided ID")
    public ResponseEntity<IngredientDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody IngredientDTO newItem, @PathVariable String id) {
        return processRequest(
                headers,
                () -> {
                    // The path id wins over any id in the body, e.g. PUT /ingredients/x1 with a
                    // body id of y2 saves under x1.
                    newItem.setId(id);
                    Ingredient ingredient = ingredientService.createFromDto(newItem);
                    ingredientService.save(ingredient);
                    return newItem;
                }
        );
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Ingredient with specified ID")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Ingredient with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable String id) {
        // Headers are validated before existsById, so a rejected request never reaches the
        // service.
        if(isValidRequest(headers)){
            // An unknown id gets 404 without deleteById ever being called.
            if(ingredientService.existsById(id)){
                ingredientService.deleteById(id);
                return;
            }else{
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Ingredient with ID: " + id + " not found!");
            }

        }else{
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
