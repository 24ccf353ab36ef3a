/*
 * Runs `df --sync` either locally or over ssh to a kiosk host built from the stage name, then
 * writes the available space of one filesystem and a reachability flag onto the given KioskStage.
 * The command's output is parsed before waiting for the process to exit, and any exception marks
 * the stage unreachable.
 */
package cz.jalsanex.spagetka.service.monitoring;

import cz.jalsanex.spagetka.service.monitoring.model.KioskStage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SshCommandExecutor {

    private static final Logger log = LoggerFactory.getLogger(SshCommandExecutor.class);
    private final String logPrefix = "[SSH COMMAND EXECUTOR]";
    private final String neededFilesystem = "/dev/mmcblk0p2";

    /**
     * Free-space fields are set only when a matching df line appears; otherwise they keep their
     * previous values.
     */
    public void setFreeSpaceInMBForStage(KioskStage kioskStage, boolean isRemote) {

        String[] command = buildCommand(kioskStage, isRemote);

        try {
            Process process = new ProcessBuilder(command).start();
            // Output is consumed before waitFor so the child cannot stall on a full pipe.
            parseDiskInfo(process, kioskStage);
            int exitCode = process.waitFor();
            handleExitCode(kioskStage, exitCode);

        } catch (Exception e) {
            log.error("{} - Error executing command for {}-{}: {}", logPrefix, kioskStage.getKioskName(), kioskStage.getKioskStageName(), e.getMessage());
            kioskStage.setComputerIsReachable(false);
        }
    }

    private String[] buildCommand(KioskStage kioskStage, boolean isRemote) {
        if (isRemote) {
            return new String[] { "ssh", "user@kiosk" + kioskStage.getKioskStageName() + ".local", "df --sync" };
        } else {
            return new String[] { "df", "--sync" };
        }
    }

    private void parseDiskInfo(Process process, KioskStage kioskStage) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(neededFilesystem)) {
                    log.debug(line);
                    // Runs of two or more spaces become one, so the split yields one element per
                    // column.
                    line = line.replaceAll("\\s{2,}", " ").trim();
                    // df columns: filesystem, 1K-blocks, used, available, use%, mount point
                    String[] elements = line.split(" ");

                    // Available space comes in 1K blocks, so 2048000 / 1024 gives 2000 MB,
                    // truncated; a non-numeric field throws and is caught as unreachable.
                    kioskStage.setFreeSpaceMB(Integer.parseInt(elements[3]) / 1024);
                    // Stores the use% column text as printed, such as "42%".
                    kioskStage.setFreeSpaceInPercent(elements[4]);
                    break;
                }
            }
        }
    }

    private void handleExitCode(KioskStage kioskStage, int exitCode) {
        // Any non-zero exit, including a failed ssh connection, counts as unreachable.
        boolean reachable = exitCode == 0;
        kioskStage.setComputerIsReachable(reachable);
        String status = reachable ? "available" : "not available";
        log.debug("{} - Computer {}-{} is {}", logPrefix, kioskStage.getKioskName(), kioskStage.getKioskStageName(), status);
        log.debug("{} - Command exited with code: {} for stage: {}-{}", logPrefix, exitCode, kioskStage.getKioskName(), kioskStage.getKioskStageName());
    }
}
