/*
 * Answers GET /healthcheck with 200 and the body OK while the application serves requests, with no
 * header check and no dependency calls.
 */
package cz.jalsanex.spagetka.restControllers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/healthcheck")
@Tag(name = "Healthcheck API", description = "Check Kiosk health" )
public class HealthcheckController {
    @GetMapping
    @Operation(summary = "Returns 'OK' if Kiosk is running")
    public ResponseEntity<String> healthcheck(){
        // Fixed response that touches no services, so it reports only that the web layer is up.
        return new ResponseEntity("OK", HttpStatus.OK);
    }
}
