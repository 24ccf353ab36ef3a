/*
 * Spring Boot configuration source that CookApp.init runs, enabling scheduling, async and JPA
 * scanning under the kioskCook* hostname condition; its main launches CookApp rather than this
 * class.
 */
package cz.jalsanex.spagetka;

import cz.jalsanex.spagetka.utils.ConditionalOnHostname;

import javafx.application.Application;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@ConditionalOnHostname(anyOf = "kioskCook*")
@EnableScheduling
@EnableAsync
@EnableJpaRepositories({"cz.jalsanex.spagetka.repository", "cz.jalsanex.spagetka.service"})
@EntityScan({"cz.jalsanex.spagetka.models", "cz.jalsanex.spagetka.service"})
@ComponentScan({"cz.jalsanex.spagetka","cz.jalsanex.spagetka.models"})
public class CookStarter {

    public static void main(String[] args) {
    // Launching CookApp makes JavaFX call its init, which starts Spring with this class as source.
    Application.launch(CookApp.class, args);
}
}
