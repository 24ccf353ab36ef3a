/*
 * Runs management actions on configured computers, locally or over ssh, by building an argument
 * array and passing it to CommandExecutor. getFreeSpaceInMBInformation also reads the command
 * output for the line that names a known disk device and stores its free space. It marks the
 * computer reachable only when the command exits with code 0. executeComputerAction runs the
 * command and only logs the outcome, returning nothing.
 */
package cz.jalsanex.spagetka.service.computer_command_service;

import cz.jalsanex.spagetka.models.enums.COMPUTER;
import cz.jalsanex.spagetka.models.enums.COMPUTER_MANAGEMENT_ACTION;
import cz.jalsanex.spagetka.service.computer_command_service.model.CommandExecutorResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SshCommandExecutor {
    private static final Logger log = LoggerFactory.getLogger(SshCommandExecutor.class);
    private static final String LOG_PREFIX = "[SSH COMMAND EXECUTOR]";
    private static final String LOG_ERROR_PREFIX = LOG_PREFIX + "-[ERROR]";
    /**
     * The output line that contains either of these device names is the one that carries the disk
     * figures.
     */
    private static final String AARCH_FILESYSTEM = "/dev/mmcblk0p2";
    private static final String UBUNTU_FILESYSTEM = "/dev/sdc";

    private final CommandExecutor commandExecutor;

    @Autowired
    public SshCommandExecutor(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    /**
     * Get disk space information from a computer
     */
    public CommandExecutorResult getFreeSpaceInMBInformation(COMPUTER computer,
                                                             COMPUTER_MANAGEMENT_ACTION action) {
        // The result starts with only the computer and action; every path below sets the reachable
        // flag before returning.
        CommandExecutorResult result = new CommandExecutorResult(computer, action);
        String[] command = buildCommand(computer, action);


        try {
            Optional<Process> processOptional = commandExecutor.executeCommand(command);

            if (processOptional.isEmpty()) {
                log.error("{} - Process is null for computer: {}. Command: {}",
                        LOG_ERROR_PREFIX, result.getComputer().getName(), Arrays.toString(command));
                result.setComputerIsReachable(false);
                return result;
            }

            Process process = processOptional.get();
            // Output is parsed first; CommandExecutor already waited for the exit, so the waitFor
            // below returns the exit code immediately.
            parseDiskInfo(process, result);

            int exitCode = process.waitFor();
            // Any non-zero code, whether ssh failed to connect or the command itself failed, marks
            // the computer unreachable, even if disk figures were already stored.
            result.setComputerIsReachable(exitCode == 0);
            logExitCode(result.getComputer().getName(), exitCode, command);

        } catch (Exception e) {
            log.error("{} - Error executing command for computer: {}: {}",
                    LOG_ERROR_PREFIX, result.getComputer().getName(), e.getMessage());
            result.setComputerIsReachable(false);
        }

        return result;
    }

    /**
     * Execute action on a computer
     */
    public void executeComputerAction(COMPUTER computer,
                                      COMPUTER_MANAGEMENT_ACTION action,
                                      boolean isRemote) {
        log.info("{} - [EXECUTE COMPUTER ACTION] - Computer: {} | Action: {} | IsRemote: {}",
                LOG_PREFIX, computer.getHostname(), action.getCommand(), isRemote);

        String[] command = buildCommand(computer, action);

        try {
            Optional<Process> processOptional = commandExecutor.executeCommand(command);

            if (processOptional.isEmpty()) {
                log.error("{} - [EXECUTE COMPUTER ACTION] - Process is null. Command: {}",
                        LOG_PREFIX, command);
                return;
            }

            Process process = processOptional.get();
            int exitCode = process.waitFor();
            logExitCode(computer.getHostname(), exitCode, command);

        } catch (Exception e) {
            log.error("{} - [EXECUTE COMPUTER ACTION] - Error executing command for {}: {}",
                    LOG_PREFIX, computer.getHostname(), e.getMessage());
        }
    }

    /**
     * Build SSH or local command based on computer configuration
     */
    public String[] buildCommand(COMPUTER computer, COMPUTER_MANAGEMENT_ACTION action) {

        if (computer.isRemote()) {
            // Remote actions pass the whole command as one string for the remote shell to split,
            // while local actions run the array form directly without a shell.
            return new String[]{"ssh", computer.getSshRemoteAddress(), action.getCommandRemoteFormat()};
        } else {
            return action.getCommandAsArray();
        }
    }

    /**
     * Parse disk information from process output
     */
    private void parseDiskInfo(Process process, CommandExecutorResult result) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {

            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first matching line is used; the break stops reading the rest of the
                // output.
                if (line.contains(AARCH_FILESYSTEM) || line.contains(UBUNTU_FILESYSTEM)) {
                    log.debug(line);

                    // Runs of two or more spaces become one space before splitting, so the column
                    // gaps give single separators. For example, "/dev/sdc   500000  440000  60000
                    // 88%  /" splits into six elements, with element 3 "60000" and element 4
                    // "88%".
                    String[] elements = line
                            .replaceAll("\\s{2,}", " ")
                            .trim()
                            .split(" ");

                    // Column 3 is divided by 1024 with truncation, so 60000 gives 58; column 4 is
                    // stored as text with its percent sign, such as "88%".
                    result.setFreeSpaceMB((int) (Long.parseLong(elements[3]) / 1024));
                    result.setFreeSpaceInPercent(elements[4]);
                    break;
                }
            }
        }
    }

    /**
     * Log exit code and availability status
     */
    private void logExitCode(String computerName, int exitCode, String[] command) {
        // Uses the same exit-code rule as reachability: 0 is available and anything else is not
        // available.
        String status = exitCode == 0 ? "available" : "not available";
        log.debug("{} - Computer {} is {}", LOG_PREFIX, computerName, status);
        log.debug("{} - Exit code: {} | Command: {}", LOG_PREFIX, exitCode, Arrays.toString(command));
    }
}
