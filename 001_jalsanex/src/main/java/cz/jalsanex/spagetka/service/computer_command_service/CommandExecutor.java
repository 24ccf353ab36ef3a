/*
 * Runs an external command with its error output merged into standard output and waits up to ten
 * seconds for it to exit. The finished process is returned so that callers can read its output and
 * exit code. A timeout, a failure to start or an interrupted wait each yield an empty Optional.
 */
package cz.jalsanex.spagetka.service.computer_command_service;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CommandExecutor {
    private static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);
    private final String logPrefix = "[COMMAND EXECUTOR]";

    public Optional<Process> executeCommand(String[] command) {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command)
                    .redirectErrorStream(true);

            Process process = processBuilder.start();

            // Add timeout to prevent hanging
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
            if (!finished) {
                // A command still running after ten seconds is killed and treated as failed, so
                // callers never get a live process.
                process.destroyForcibly();
                log.error("{} - [ERROR] - Failed to execute command: {} - {}",
                        logPrefix, String.join(" ", command),
                        "Command timed out or host unreachable");
                return Optional.empty();
            }

            log.debug("{} - Successfully started process: {}", logPrefix, String.join(" ", command));
            // The process has already exited here, so callers get an immediate answer from waitFor
            // and read output that is already complete.
            return Optional.of(process);
        } catch (IOException | InterruptedException e) {
            log.error("{} - [ERROR] - Failed to execute command: {}", logPrefix, String.join(" ", command), e);
            return Optional.empty();
        }
    }
}
