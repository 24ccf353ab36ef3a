/*
 * Serves create, read, replace and delete for categories under /categories, converting between
 * Category entities and CategoryDTO objects through CategoryService. The read and write handlers
 * wrap their work in a lambda. That lambda is passed with the request headers to processRequest,
 * inherited from BaseRestController, which receives the value the lambda returns. deleteOne
 * instead calls isValidRequest itself and answers 403 when it fails. Lookup and delete failures
 * are logged through ExceptionHandler. They become 404 when the thrown class is exactly
 * EntityNotFoundException and 500 otherwise.
 */
package cz.jalsanex.spagetka.restControllers;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.jalsanex.spagetka.DTO.CategoryDTO;
import cz.jalsanex.spagetka.models.Category;
import cz.jalsanex.spagetka.service.CategoryService;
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
@RequestMapping("/categories")
@Tag(name = "Categories API", description = "Handles Categories operations" )
public class CategoryController extends BaseRestController{

    /**
     * Injected by field; every handler delegates persistence and DTO-to-entity conversion to this
     * one service instance.
     */
    @Autowired
    private CategoryService categoryService;

    @GetMapping
    @ResponseBody
    @Operation(summary = "Returns all Categories")
    public ResponseEntity<List<CategoryDTO>> getAll(@RequestHeader Map<String, String> headers) {
        // Builds one DTO per entity through the CategoryDTO(Category) constructor; an empty table
        // yields an empty list, not an error.
        return processRequest(
                headers,
                () -> categoryService
                        .findAll()
                        .stream()
                        .map(CategoryDTO::new)
                        .toList()
        );
    }

    @GetMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Returns one Category with specified ID")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK",
                    content = @Content(
                            schema = @Schema(implementation = CategoryDTO.class)
                    )
            ),
            @ApiResponse(responseCode = "404", description = "Not Found - The Category with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            ),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public ResponseEntity<CategoryDTO> getOne(@RequestHeader Map<String, String> headers, @PathVariable int id) {
        return processRequest(
                headers,
                () -> {
                    try {
                        return new CategoryDTO(categoryService.findById(id));
                    } catch (Exception e) {
                        // Logged before translation, so the original cause stays in the log while
                        // the client only sees the status and a fixed message.
                        ExceptionHandler.logException(e);
                        // Compares the exact runtime class, so a subclass of
                        // EntityNotFoundException falls into the 500 branch rather than 404.
                        if(e.getClass().equals(EntityNotFoundException.class)){
                            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Category with specified ID was not found");
                        }else{
                            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR,"Exception while getting the category!");
                        }
                    }
                }
        );
    }

    @PostMapping
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    @ResponseBody
    @Operation(summary = "Save one or multiple new Categories", description = "Both Array and Single object instance can be provided")
    public ResponseEntity<List<CategoryDTO>> saveAll(@RequestHeader Map<String, String> headers, @RequestBody List<CategoryDTO> dtos) {
        return processRequest(
                headers,
                () -> {
                    // Every DTO is converted before saveAll is called, so if createFromDTO throws
                    // for any element, saveAll is never reached; the converted entities are then
                    // stored in one call.
                    ArrayList<Category> categories = new ArrayList<>();
                    for(CategoryDTO dto : dtos){
                        Category category = categoryService.createFromDTO(dto);
                        categories.add(category);
                    }
                    categoryService.saveAll(categories);
                    // Responds with the DTOs exactly as received, not with values read back from
                    // the saved entities.
                    return dtos;
                }
        );
    }

    @PutMapping("/{id}")
    @ResponseBody
    @Operation(summary = "Replace one Category with specified ID", description = "Updates existing or creates a new Category in case none found with provided ID")
    public ResponseEntity<CategoryDTO> replaceOne(@RequestHeader Map<String, String> headers, @RequestBody CategoryDTO newItem, @PathVariable int id) {
        return processRequest(
                headers,
                () -> {
                    // The path id overrides any id in the body, e.g. PUT /categories/7 with a body
                    // id of 3 stores the category under 7.
                    newItem.setId(id);
                    Category category = categoryService.createFromDTO(newItem);
                    categoryService.save(category);
                    // Echoes the request DTO, whose id now equals the path value.
                    return newItem;
                }
        );
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Deletes one Category with specified ID")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "404", description = "Not Found - The Category with specified ID was not found",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            ),
            @ApiResponse(responseCode = "500", description = "Internal Server Error - Exception occurred during execution",
                    content = @Content(
                            schema = @Schema(implementation = ResponseStatusException.class)
                    )
            )
    })
    public void deleteOne(@RequestHeader Map<String, String> headers, @PathVariable int id) {
        // Headers are checked before any lookup, so an invalid request gets 403 even for an id
        // that does not exist.
        if(isValidRequest(headers)){
            try{
                // There is no existence check here; a missing id yields 404 only if deleteById
                // itself throws EntityNotFoundException.
                categoryService.deleteById(id);
                return;
            } catch (Exception e) {
                ExceptionHandler.logException(e);
                // Same exact-class test as getOne; only the 500 message differs, naming the
                // delete.
                if(e.getClass().equals(EntityNotFoundException.class)){
                    throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The Category with specified ID was not found");
                }else{
                    throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR,"Exception while deleting the category!");
                }
            }
        }else{
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }
}
